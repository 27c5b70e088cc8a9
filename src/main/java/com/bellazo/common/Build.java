/*
 * Build-wide flags: the two final ones are constants folded into callers, while IsDebugCloud can
 * change at run time.
 */
package com.bellazo.common;

public class Build {
	// 设定是否打开调试/版本输出模式
	public final static boolean IsDebug = false;

	// 设定是否在调试模式下上传错误日志
	public final static boolean IsDebugCrashReport = false;

	// 是否采用调试模式
	public static boolean IsDebugCloud = false;
}
