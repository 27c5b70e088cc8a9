/*
 * Holds a warm setting made of a code, as, and a display name, which XStream maps to a "warm" XML
 * element. Equality uses only as, and isNoWarm compares it with WorkWarmHelper.NoWarm_CODE.
 */
package com.bellazo.ikettle.entity;

import com.bellazo.ikettle.entity.helper.WorkWarmHelper;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("warm")
public class WorkWarm implements Cloneable, Serializable
{
	@XStreamAlias("AS")
	@XStreamAsAttribute
	private int as;
	@XStreamAlias("name")
	@XStreamAsAttribute
	private String name;

	public int getAS()
	{
		return as;
	}

	public String getName()
	{
		return name;
	}

	public void setAS(int value)
	{
		as = value;
	}

	public void setName(String value)
	{
		name = value;
	}

	public boolean isNoWarm()
	{
		return as == WorkWarmHelper.NoWarm_CODE;
	}

	/**
	 * Names are ignored, so two settings with the same as code are equal; objects of other types
	 * use Object.equals.
	 */
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof WorkWarm)
		{
			WorkWarm state = (WorkWarm) obj;
			ret = state.as == this.as;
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
	 * Shallow field copy; returns null if Object.clone throws.
	 */
	@Override
	protected Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}
}
