/*
 * Build switches for this app, added to the shared Build class. All of them are compile-time
 * constants except one, which can be changed at runtime.
 */
package com.bellazo.ikettle;

import com.bellazo.common.Build;

public class AppBuild extends Build {
	//true-"开启"app鉴权
	 public static final boolean ENABLE_AUTH=true;
	 public static final boolean ENABLE_VIRTUAL=true;
	//true-"开启"后台强制app更新
	 public static final boolean	ENABLE_APP_FORCE_UPDATE	= false;
	//true-"开启"后台强制ota更新
	 public static final boolean	ENABLE_OTA_FORCE_UPDATE	= false;
	//true-"开启"内网最高版本
	public static final boolean   ENABLE_INNER = true;
	public static final boolean IsSimulate        = false;     //模拟模式
	/**
	 * This is not final, so code can set it at runtime. It starts as false.
	 */
	public static       boolean IsDebugWithoutSubcribe;             //是否为不订阅的调试模式
}
