/*
 * Keeps one form's stack of pages in step with its activity's fragment back stack and tells the
 * layout loader, the pages and the event bus of each change. showPage pushes the page the loader's
 * switchContent returns; popBack and returnHome pop both stacks but never below the first page.
 * Each change inactivates the top page first, then alters the stacks, then queues activation of
 * the new top page on the main thread.
 */
package com.bellazo.common.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bellazo.common.ui.abs.ILayoutLoader;
import com.bellazo.common.ui.abs.IPage;
import com.bellazo.common.ui.event.MenuToggledEvent;
import com.bellazo.common.ui.event.PageChangedEvent;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;

import java.util.LinkedList;

/**
 * The page stack of one form. The page left is inactivated at once; the page shown is activated
 * (loader first, then the page, then PageChangedEvent) once its fragment transaction has run.
 */
public class FormManager {

	private String formKey;
	private FragmentActivity activity;
	private ILayoutLoader loader;
	private String homeKey;
	private LinkedList<IPage> pages = new LinkedList<IPage>();

	FormManager(String formKey, FragmentActivity activity, ILayoutLoader loader, String homeKey) {
		this.formKey = formKey;
		this.activity = activity;
		this.loader = loader;
		this.homeKey = homeKey;
	}

	public String getFormKey() {
		return formKey;
	}

	FragmentActivity getActivity() {
		return activity;
	}

	ILayoutLoader getLoader() {
		return loader;
	}

	public boolean isHome() {
		return !pages.isEmpty() && isHomePage(pages.getLast().getPageKey());
	}

	public boolean isHomePage(String pageKey) {
		return homeKey != null && homeKey.equals(pageKey);
	}

	IPage getPage(String pageKey) {
		// Searched from the top, so with duplicate keys the most recently shown page is returned.
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i).getPageKey().equals(pageKey))
				return pages.get(i);
		}
		return null;
	}

	public boolean toggleMenu() {
		boolean shown = loader.toggleMenu();
		EventUtils.postEvent(new MenuToggledEvent(shown));
		return shown;
	}

	void showPage(String pageKey, Bundle args) {
		inactivateCurrent();
		pages.add(loader.switchContent(pageKey, args));
		activateCurrent();
	}

	void popBack() {
		if (pages.size() > 1) {
			inactivateCurrent();
			pages.removeLast();
			activity.getSupportFragmentManager().popBackStack();
			activateCurrent();
		}
	}

	void returnHome() {
		if (pages.size() > 1) {
			inactivateCurrent();
			while (pages.size() > 1)
				pages.removeLast();
			FragmentManager fm = activity.getSupportFragmentManager();
			// popBackStack with flags 0 pops every entry above the first one and keeps that entry,
			// matching the page list cut back to its first page.
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
			activateCurrent();
		}
	}

	private void inactivateCurrent() {
		if (!pages.isEmpty()) {
			IPage page = pages.getLast();
			page.onPageInActivated();
			loader.onPageInActivated(page.getPageKey());
		}
	}

	/**
	 * Queued, so the page's view exists and the back stack is current when the loader reads it.
	 */
	private void activateCurrent() {
		final IPage page = pages.getLast();
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Skipped if a later change replaced the top page meanwhile or the activity is
				// finishing, so only the current top page is activated.
				if (pages.isEmpty() || pages.getLast() != page || activity.isFinishing())
					return;
				activity.getSupportFragmentManager().executePendingTransactions();
				loader.onPageActivated(page.getPageKey());
				page.onPageActivated();
				EventUtils.postEvent(new PageChangedEvent(page.getPageKey()));
			}
		});
	}
}
