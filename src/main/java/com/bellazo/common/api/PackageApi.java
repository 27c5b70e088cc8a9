/*
 * Reads this app's own version data from the package manager and hands an APK to the system
 * installer.
 */
package com.bellazo.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageApi {
	/**
	 * 获取本程序版本号
	 */
	public static int getVersionCode(Context cx) {
		// Stays 0 (and versionName stays null in getVersionName) when the lookup of the own
		// package fails.
		int versionCode = 0;
		PackageManager pm = cx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(cx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * 获取本程序版本名称
	 */
	public static String getVersionName(Context cx) {
		PackageManager pm = cx.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(cx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * 安装Apk
	 * @param uri apk路径
	 */ 
	public static void installApk(Context cx, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because cx may be a non-activity context, and starting an activity from one
		// without a new task fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type routes the intent to the installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		cx.startActivity(intent);
	}
}
