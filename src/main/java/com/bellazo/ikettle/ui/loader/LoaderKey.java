/*
 * String keys for the three loaders: the sliding menu, the customised edition and the wizard.
 */
package com.bellazo.ikettle.ui.loader;

public class LoaderKey {

	/**
	 * 滑动菜单
	 */
	public static final String Sliding = "Sliding";
	
	/**
	 * 定制
	 */
	public static final String User = "User";
	
	/**
	 * 向导
	 */
	public static final String Wizard = "Wizard";
}
