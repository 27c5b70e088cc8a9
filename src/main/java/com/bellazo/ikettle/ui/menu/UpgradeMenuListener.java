/*
 * Menu handler for version updates: it toggles the menu, which closes it when the click came from
 * the open menu, and then starts AppUpdateService with the given context.
 */
package com.bellazo.ikettle.ui.menu;

import android.content.Context;

import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.IMenuListener;
import com.bellazo.ikettle.service.AppUpdateService;

/**
 * 版本更新菜单处理器
 */
public class UpgradeMenuListener implements IMenuListener {
	public UpgradeMenuListener() {

	}

	@Override
	public void onMenuClick(Context cx, String menuKey) {
		UIManager.getInstance().toggleMenu();
		AppUpdateService.getInstance().start(cx);
	}
}
