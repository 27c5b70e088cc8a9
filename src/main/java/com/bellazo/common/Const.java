/*
 * Process-wide holders: App.globalSetting fills the context, device identity and storage paths at
 * start, while the server address and ports are resolved once, when the class loads.
 */
package com.bellazo.common;

import android.content.Context;

public class Const {
	protected static final int DEVICE_TCP_PORT = 10000;
	protected static final String SERVER_HOST = "control.vendor.example";
	protected static final int SERVER_REST_PORT = 8080;
	protected static final int SERVER_TCP_PORT = 10004;

	/**
	 * Null until App.globalSetting runs; DisplayApi and ToastApi read it without a null check.
	 */
	public static Context AppContext = null;

	public static App App = null;

	public static String MAC = null;
	public static String IMEI = null;
	public static String PhoneNum = null;

	public static String SdCardPath = null; // sd目录
	public static String CachePath = null; // 缓存目录
	public static String ImageCachePath = null;// 缓存图片

	/**
	 * Read once at class load, so setting server.host after Const is first touched leaves SIP
	 * unchanged.
	 */
	public static String SIP = getServerIp();
	public static int SP_REST = getRestPort();
	public static int SP_TCP = getTcpPort();
	public static int DP_TCP = getDeviceTcpPort();

	/**
	 * The system property "server.host" points the app at another server, e.g. 127.0.0.1 in a run.
	 */
	protected static String getServerIp() {
		return System.getProperty("server.host", SERVER_HOST);
	}

	protected static int getRestPort() {
		return SERVER_REST_PORT;
	}

	protected static int getTcpPort() {
		return SERVER_TCP_PORT;
	}

	protected static int getDeviceTcpPort() {
		return DEVICE_TCP_PORT;
	}
}
