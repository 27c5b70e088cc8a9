package com.bellazo.common.api;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyApi {

	/**
	 * The device id, or null where there is no phone or the platform refuses it.
	 */
	public static String getIMEI(Context cx) {
		try {
			return getManager(cx).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The line's phone number, or null where there is none or the platform refuses it.
	 */
	public static String getPhoneNumber(Context cx) {
		try {
			return getManager(cx).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	private static TelephonyManager getManager(Context cx) {
		return (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
