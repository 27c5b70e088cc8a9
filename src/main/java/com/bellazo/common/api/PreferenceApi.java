/*
 * Reads and writes single values in the app's default SharedPreferences, fetched again on each
 * call through Const.AppContext, which must be set first. Writes use apply, so they reach memory
 * at once and disk later.
 */
package com.bellazo.common.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bellazo.common.Const;

/**
 * Static access to the app's default preferences, reached through Const.AppContext.
 */
public class PreferenceApi {

	protected static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(Const.AppContext);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static void setString(String key, String value) {
		// Removing the key rather than storing null means a later getString returns the caller's
		// default.
		if (value == null)
			getPreferences().edit().remove(key).apply();
		else
			getPreferences().edit().putString(key, value).apply();
	}

	public static boolean getBool(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBool(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}
}
