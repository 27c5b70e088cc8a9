package com.bellazo.common.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class MiscApi {

	/**
	 * True when this app's process is not in the foreground.
	 */
	public static boolean isBackground(Context cx) {
		ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (cx.getPackageName().equals(info.processName))
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * Hides the soft keyboard if the activity's focused view has it open.
	 */
	public static void autoHideSoftInput(FragmentActivity activity) {
		if (activity == null)
			return;
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * The activities that can receive a shared image.
	 */
	public static List<ResolveInfo> getShareTargets(Context cx) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		return cx.getPackageManager().queryIntentActivities(intent, 0);
	}
}
