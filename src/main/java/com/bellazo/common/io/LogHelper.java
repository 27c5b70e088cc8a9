/*
 * Static wrappers over Android Log under the tag io, prefixing each message with the source's
 * toString; e also prints the stack trace, w does not.
 */
package com.bellazo.common.io;

import android.util.Log;

public class LogHelper {
	public static void e(Object source, Exception ex) {
		String s = (ex != null ? ex.getMessage() : "未知异常");
		Log.e("io", String.format("%s: %s", getSrc(source), s));
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	public static void w(Object source, Exception ex) {
		String s = (ex != null ? ex.getMessage() : "未知异常");
		Log.w("io", String.format("%s: %s", getSrc(source), s));
	}

	public static void i(Object source, String info) {
		Log.i("io", String.format("%s: %s", getSrc(source), info));
	}
	public static void i(String info) {
		Log.i("io", info);
	}

	/**
	 * source must not be null, or toString throws NullPointerException.
	 */
	private static String getSrc(Object source) {
		return source.toString();
	}
}
