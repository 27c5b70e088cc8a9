/*
 * Holds the built-in warm options loaded from XML by init. It looks an option up by its AS code
 * and returns a new "Unknown Warm" when the code is not found. Lookups need init to have run.
 */
package com.bellazo.ikettle.entity.helper;

import android.content.Context;

import com.bellazo.ikettle.entity.WorkWarm;
import com.bellazo.ikettle.entity.xml.InnerWarms;

import java.util.List;

public class WorkWarmHelper {
	public final static int NoWarm_CODE = 10;  //不加热辅助代码
	public final static int Split_Warm_CODE = 14;  //分段加热辅助代码

	private static List<WorkWarm> warms;

	public static void init(Context cx) {
		//加载内置的加热辅助数据
		InnerWarms xml = InnerWarms.loadXml(cx);
		warms = xml.getWarms();
		
	}

	/**
	 * 获取加热辅助的集合
	 */
	public static List<WorkWarm> getWarms(){
		return warms;
	}

	/**
	 * 获取加热辅助对象
	 * @return  没有，则返回一个未知加热辅助
	 */
	public static WorkWarm getWorkWarm(int AS){
		WorkWarm res = null;
		// Returns the first option whose AS matches.
		for (WorkWarm warm : warms) {
			if (warm.getAS() == AS) {
				res = warm;
				break;
			}
		}
		// The fallback is not added to warms, so each miss creates a new instance.
		if (res == null) {
			res = new WorkWarm();
			res.setAS(AS);
			res.setName("Unknown Warm");
		}
		return res;
	}
	
	/** 
	 * 获取不加热辅助
	 */
	public static WorkWarm getNoWarm(){
		return getWorkWarm(NoWarm_CODE);
	}
	
}
