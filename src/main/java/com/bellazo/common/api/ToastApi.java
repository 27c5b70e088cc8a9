/*
 * Shows toasts through the context stored in Const, either directly on a thread that has a looper
 * or by spawning a short-lived looper thread. Both paths end in show(String, int), which drops
 * empty messages and shows nothing when MiscApi.isBackground reports the app in the background.
 */
package com.bellazo.common.api;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bellazo.common.Const;

public class ToastApi {
	public static void showLongInThread(String msg) {
		showInThread(msg, Toast.LENGTH_LONG);
	}

	public static void showLongInThread(int resId) {
		showInThread(resId, Toast.LENGTH_LONG);
	}

	public static void showShortInThread(String msg) {
		showInThread(msg, Toast.LENGTH_SHORT);
	}

	public static void showShortInThread(int resId) {
		showInThread(resId, Toast.LENGTH_SHORT);
	}

	public static void showInThread(int resId, final int duration) {
		String msg = Const.AppContext.getString(resId);
		showInThread(msg, duration);
	}

	public static void showInThread(final String msg, final int duration) {
		new Thread() {
			@Override
			public void run() {
				// A toast needs a looper on the calling thread, so this thread makes its own.
				Looper.prepare();

				ToastApi.show(msg, duration);
				// The looper quits once the toast has had its time (3.5 s at the longest), so the
				// thread ends.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				}, 5000);

				// Blocks here until the delayed quit fires, keeping the toast's handler alive in
				// the meantime.
				Looper.loop();
			}
		}.start();
	}

	public static void showToast(int resId) {
		show(resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(int resId) {
		show(resId, Toast.LENGTH_LONG);
	}

	public static void showLongToast(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	public static void show(int resId, final int duration) {
		String msg = Const.AppContext.getString(resId);
		show(msg, duration);
	}

	public static void show(final String msg, final int duration) {
		if (!MiscApi.isBackground(Const.AppContext)) {
			// Null or empty text shows nothing.
			if (msg != null && msg.length() > 0) {
				Toast.makeText(Const.AppContext, msg, duration)
						.show();
			}
		}
	}
}
