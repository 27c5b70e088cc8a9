/*
 * Customised-edition loader that behaves exactly as WizardLoader and adds nothing.
 */
package com.bellazo.ikettle.ui.loader;

/**
 * 定制版
 */
public class UserLoader extends WizardLoader  {
	
	public UserLoader() {
		super();
	}
}
