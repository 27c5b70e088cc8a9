/*
 * Screen-size lookups and unit conversions; the size getters read the context stored in Const, so
 * they work only after App setup.
 */
package com.bellazo.common.api;

import android.content.Context;

import com.bellazo.common.Const;

public class DisplayApi {
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidthPixels() {
		return Const.AppContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeightPixels() {
		return Const.AppContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 根据屏幕的DPI转换dip到px
	 */
	public static int dip2px(Context cx, float dpValue) {
		final float scale = cx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value: at density 1.5, 11 dp gives
		// 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据屏幕的DPI转换px到dip
	 */
	public static int px2dip(Context cx, float pxValue) {
		final float scale = cx.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static float px2pt(float pxValue) {
		// pt and px convert by a fixed 1.3 factor and its inverse, e.g. 13 px gives 10 pt.
		return pxValue / 1.3f;
	}
	
	public static float pt2px(float ptValue){
		return ptValue * 1.3f;
	}

	public static float pt2sp(float ptValue) {
		return ptValue * 2.22f;
	}

	public static float sp2pt(float spValue) {
		return spValue / 2.22f;
	}
}
