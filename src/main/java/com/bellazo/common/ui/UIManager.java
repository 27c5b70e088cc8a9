package com.bellazo.common.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bellazo.common.Const;
import com.bellazo.common.ui.abs.ILayoutLoader;
import com.bellazo.common.ui.abs.IPage;
import com.bellazo.common.ui.config.MenuInfo;
import com.bellazo.common.ui.config.UIConfig;
import com.bellazo.common.utils.AsyncUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the UI configuration and one FormManager per attached activity that has a loader.
 * Navigation (postPage, popBack, returnHome) acts on the form on top and always runs on the main
 * thread, queued behind the current message.
 */
public class UIManager {

	private static UIManager instance;

	public static synchronized UIManager getInstance() {
		if (instance == null)
			instance = new UIManager();
		return instance;
	}

	private UIConfig config;
	private Map<String, FormManager> forms = new HashMap<String, FormManager>();
	private String topFormKey;

	private UIManager() {
	}

	/**
	 * Reads the configuration once; later calls, from any thread, return at once.
	 */
	public synchronized void init(int xmlResId) {
		if (config == null)
			config = UIConfig.loadXml(Const.AppContext, xmlResId);
	}

	UIConfig getConfig() {
		return config;
	}

	public UIConfig.PageInfo getPageInfo(String pageKey) {
		return config.getPage(pageKey);
	}

	/**
	 * Makes the form current, lays out its loader and shows its home page. A form without a
	 * loader gets no FormManager.
	 */
	public void attachActivity(String formKey, FragmentActivity activity) {
		topFormKey = formKey;
		UIConfig.FormInfo info = config.getForm(formKey);
		if (info == null || info.loader == null)
			return;
		ILayoutLoader loader;
		try {
			loader = (ILayoutLoader) Class.forName(config.getLoaderClass(info.loader)).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		FormManager fm = new FormManager(formKey, activity, loader, info.home);
		forms.put(formKey, fm);
		loader.layout(activity);
		fm.showPage(info.home, null);
	}

	/**
	 * Drops the form unless a newer activity has taken its key.
	 */
	public void detachActivity(String formKey) {
		FormManager fm = forms.get(formKey);
		if (fm != null && (fm.getActivity().isFinishing() || fm.getActivity().isDestroyed()))
			forms.remove(formKey);
	}

	public void setTopActivity(String formKey) {
		topFormKey = formKey;
	}

	public FormManager getFormManager(String formKey) {
		return forms.get(formKey);
	}

	/**
	 * The manager of the main form (main="true" in the configuration), whichever form is on top.
	 */
	public FormManager getMain() {
		for (FormManager fm : forms.values()) {
			UIConfig.FormInfo info = config.getForm(fm.getFormKey());
			if (info.main)
				return fm;
		}
		return null;
	}

	public ILayoutLoader getLoader() {
		FormManager fm = forms.get(topFormKey);
		return fm != null ? fm.getLoader() : null;
	}

	/**
	 * The live page of that key, looked up in the form on top first.
	 */
	public IPage getPage(String pageKey) {
		FormManager top = forms.get(topFormKey);
		IPage page = top != null ? top.getPage(pageKey) : null;
		for (FormManager fm : forms.values()) {
			if (page == null)
				page = fm.getPage(pageKey);
		}
		return page;
	}

	public List<MenuInfo> getMenus() {
		return config.getMenus();
	}

	public void postPage(String pageKey) {
		postPage(pageKey, null);
	}

	public void postPage(final String pageKey, final Bundle args) {
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				FormManager fm = forms.get(topFormKey);
				if (fm != null)
					fm.showPage(pageKey, args);
			}
		});
	}

	public UIManager popBack() {
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				FormManager fm = forms.get(topFormKey);
				if (fm != null)
					fm.popBack();
			}
		});
		return this;
	}

	public void returnHome() {
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				FormManager fm = forms.get(topFormKey);
				if (fm != null)
					fm.returnHome();
			}
		});
	}

	public boolean toggleMenu() {
		FormManager fm = forms.get(topFormKey);
		return fm != null && fm.toggleMenu();
	}
}
