/*
 * Event carrying a page key, given at construction and read through getPageKey.
 */
package com.bellazo.common.ui.event;

public class PageChangedEvent {

	String pageKey;
	public PageChangedEvent(String key)
	{
		pageKey = key;
	}
	public String getPageKey() {
		return pageKey;
	}
}
