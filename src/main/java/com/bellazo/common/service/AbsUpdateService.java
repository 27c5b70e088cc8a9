package com.bellazo.common.service;

import android.content.Context;

/**
 * Base of a version check: start keeps the params and runs checkVersion, whose answer is routed to
 * onNewest, onWithout or onFailure.
 */
public abstract class AbsUpdateService {

	public interface CheckVersionListener {
		void onWithNewest(String downUrl);

		void onWithoutNewest();

		void onCheckFailure(Exception e);
	}

	protected Object[] params;

	public void start(Context cx, Object... params) {
		this.params = params;
		checkVersion(cx, new CheckVersionListener() {
			@Override
			public void onWithNewest(String downUrl) {
				onNewest(downUrl);
			}

			@Override
			public void onWithoutNewest() {
				onWithout();
			}

			@Override
			public void onCheckFailure(Exception e) {
				onFailure(e);
			}
		});
	}

	public abstract void checkVersion(Context cx, CheckVersionListener listener);

	protected abstract void download(String downUrl);

	protected abstract void onNewest(String downUrl);

	protected abstract void onWithout();

	protected abstract void onFailure(Exception e);
}
