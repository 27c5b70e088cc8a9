package com.bellazo.common.ui.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.config.UIConfig;

/**
 * Base of the loaders: keeps the activity's fragment manager and adds configured pages.
 */
public abstract class AbsLoader implements ILayoutLoader {

	protected FragmentManager fm;

	protected FragmentActivity activity;

	@Override
	public void layout(FragmentActivity main) {
		this.activity = main;
		this.fm = main.getSupportFragmentManager();
	}

	@Override
	public void onPageActivated(String pageKey) {
	}

	@Override
	public void onPageInActivated(String pageKey) {
	}

	/**
	 * Makes the page class configured for the key, gives it its key, title and arguments, and adds
	 * it on top of the container as one back-stack entry.
	 */
	protected IPage addFragment(int containerId, String pageKey, Bundle args) {
		UIConfig.PageInfo info = UIManager.getInstance().getPageInfo(pageKey);
		Fragment page;
		try {
			page = (Fragment) Class.forName(info.className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("page " + pageKey, e);
		}
		page.setArguments(args);
		IPage res = (IPage) page;
		res.setPageKey(pageKey);
		res.setPageTitle(info.getTitle(activity));
		fm.beginTransaction().add(containerId, page).addToBackStack(pageKey).commitAllowingStateLoss();
		return res;
	}
}
