/*
 * Holds a work state made of a code, ms, and a display name, which XStream maps to a "state" XML
 * element. Identity rests on the code alone: equals compares ms, and isFreeState and isTimingState
 * compare it with WorkStateHelper constants.
 */
package com.bellazo.ikettle.entity;

import com.bellazo.ikettle.entity.helper.WorkStateHelper;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("state")
public class WorkState implements Cloneable, Serializable
{
	@XStreamAlias("MS")
	@XStreamAsAttribute
	private int ms;
	@XStreamAlias("name")
	@XStreamAsAttribute
	private String name;

	public int getMS()
	{
		return ms;
	}

	public String getName()
	{
		return name;
	}

	public void setMS(int value)
	{
		ms = value;
	}

	public void setName(String value)
	{
		name = value;
	}

	public boolean isFreeState()
	{
		return ms == WorkStateHelper.MS_Free;
	}
	
	public boolean isTimingState()
	{
		return ms == WorkStateHelper.MS_Timing;
	}

	/**
	 * Two states are equal when their ms codes match, whatever their names; objects of other types
	 * fall back to Object.equals.
	 */
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof WorkState)
		{
			WorkState state = (WorkState) obj;
			ret = state.ms == this.ms;
		}
		else
		{
			ret = super.equals(obj);
		}
		return ret;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Shallow copy; WorkMode.clone uses it to give each cloned mode its own state.
	 */
	@Override
	protected Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return o;
	}
}
