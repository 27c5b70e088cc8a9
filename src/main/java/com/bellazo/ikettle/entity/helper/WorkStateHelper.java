/*
 * Holds the built-in work states loaded from XML by init. It looks a state up by its MS code and
 * falls back to a new "Unknown State" when the code is not found. init must run first, because
 * lookups loop over the loaded list.
 */
package com.bellazo.ikettle.entity.helper;

import android.content.Context;

import com.bellazo.ikettle.entity.WorkState;
import com.bellazo.ikettle.entity.xml.InnerStates;

import java.util.List;

public class WorkStateHelper {
	public final static int MS_Free = 10;  //自由状态
	public final static int MS_Heating = 11;
	public final static int MS_Purifying = 12;
	public final static int MS_Cooling = 13;
	public final static int MS_KeepingWarm = 14;
	public final static int MS_Timing = 15;  //等待状态
	public final static int MS_VolChecking = 16;
	

	private static List<WorkState> states;

	public static void init(Context cx) {
		//加载内置的工作状态数据
		InnerStates xml = InnerStates.loadXml(cx);
		states = xml.getState();
		
	}

	/**
	 * 获取工作状态集合
	 */
	public static List<WorkState> getStates(){
		return states;
	}

	/**
	 * 获取工作状态对象
	 * @return  没有，则返回一个未知状态
	 */
	public static WorkState getWorkState(int MS){
		WorkState res = null;
		// Returns the first state whose MS matches.
		for (WorkState warm : states) {
			if (warm.getMS() == MS) {
				res = warm;
				break;
			}
		}
		// The fallback is a new object that is not added to the list, so each miss returns a
		// separate instance.
		if (res == null) {
			res = new WorkState();
			res.setMS(MS);
			res.setName("Unknown State");
		}
		return res;
	}
	
	/** 
	 * 获取自由状态
	 */
	public static WorkState getFreeState(){
		return getWorkState(MS_Free);
	}

	public static WorkState getClockState(){
		return getWorkState(MS_Timing);
	}
	
}
