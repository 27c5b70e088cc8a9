/*
 * Initialises the helpers in order: warms, states, work modes, then devices.
 */
package com.bellazo.ikettle.entity.helper;

import android.content.Context;

public class EntitiesHelper {

	/**
	 * 初始化电器工作实体的helper
	 */
	public static void init(Context cx) {
		WorkWarmHelper.init(cx);
		WorkStateHelper.init(cx);
		WorkModeHelper.init(cx);
		DeviceHelper.init(cx);
	}
}
