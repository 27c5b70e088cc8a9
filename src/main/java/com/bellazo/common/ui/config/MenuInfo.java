/*
 * Turns one menu element of the configuration into display values and a click handler. getName and
 * getIconResId look their resource up on every call, and getMenuListener builds its listener on
 * the first call and keeps it for later calls.
 */
package com.bellazo.common.ui.config;

import android.content.Context;

import com.bellazo.common.Const;
import com.bellazo.common.api.ResourcesApi;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.IMenuListener;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * One side-menu entry of ui_config: key, name and icon (resource names) and an optional listener
 * class. Without a listener the entry opens the page of its key.
 */
@XStreamAlias("menu")
public class MenuInfo {

	@XStreamAsAttribute
	String key;
	@XStreamAsAttribute
	String name;
	@XStreamAsAttribute
	String icon;
	@XStreamAsAttribute
	String listener;

	/**
	 * Transient, so XStream skips it when reading the XML; only getMenuListener fills it.
	 */
	transient IMenuListener menuListener;

	public String getKey() {
		return key;
	}

	public String getName() {
		int resId = ResourcesApi.getResIdByString(Const.AppContext, name);
		// An id above zero gives the localized string; otherwise the name itself is shown, so
		// plain text also works as a name.
		return resId > 0 ? Const.AppContext.getString(resId) : name;
	}

	public int getIconResId(Context cx) {
		return ResourcesApi.getResIdByString(cx, icon);
	}

	public IMenuListener getMenuListener() {
		if (menuListener == null) {
			if (listener != null) {
				try {
					// The listener class needs an accessible no-argument constructor; any failure
					// to load or build it comes out as an unchecked exception on that first call.
					menuListener = (IMenuListener) Class.forName(listener).newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				menuListener = new IMenuListener() {
					@Override
					public void onMenuClick(Context context, String menuKey) {
						// Posted to the main thread, so the page opens on the form on top once the
						// click handling has returned.
						UIManager.getInstance().postPage(menuKey);
					}
				};
			}
		}
		return menuListener;
	}
}
