/*
 * Preference key names for the app, built on PreferenceApi. SettingDefault is still empty.
 */
package com.bellazo.ikettle;

import com.bellazo.common.api.PreferenceApi;

public class AppSetting extends PreferenceApi {
	public static class SettingKey {
		public static final String IsFirst        = "IsFirst";
		public static final String FeedbackContact= "FeedbackContact";
		public static final String LastChatTime  = "LastChatTime";
	}

	public static class SettingDefault {
	}

}
