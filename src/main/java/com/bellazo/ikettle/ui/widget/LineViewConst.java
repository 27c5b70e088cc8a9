/*
 * Default label width: half the screen width in pixels, set at class load.
 */
package com.bellazo.ikettle.ui.widget;

import com.bellazo.common.api.DisplayApi;

public class LineViewConst {

	public static final int LineTitle_MaxLength = DisplayApi.getScreenWidthPixels() / 2;
}
