/*
 * Singleton receiver that listens for system connectivity-change broadcasts and, on each one,
 * works out whether Wi-Fi, mobile data or neither is connected and posts the result as an event.
 * The constructor registers the receiver with the application context, so the first getInstance
 * call starts listening and dispose stops it. checkConnectivty can also be called directly to post
 * the current mode on demand.
 */
package com.bellazo.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.bellazo.common.Const;
import com.bellazo.common.api.NetworkApi;
import com.bellazo.common.event.ConnectivtyModeChangedEvent;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.utils.EventUtils;

public class ConnectivtyService extends BroadcastReceiver implements
		IDispose, IInitialize {
	private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	final static String TAG = "app";
	
	
	private static ConnectivtyService instance;

	public static synchronized ConnectivtyService getInstance() {
		if (instance == null) {
			instance = new ConnectivtyService();
		}
		return instance;
	}
	
	private Context cx;
	private ConnectivityManager cm;

	private ConnectivtyService() {
		cx = Const.AppContext;
		cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registering here means Const.AppContext must be set before the first getInstance call.
		cx.registerReceiver(this, new IntentFilter(CONNECTIVITY_CHANGE));
	}

	public void init(Object... params) {

	}

	@Override
	public void dispose() {
		// The instance stays cached afterwards but gets no more broadcasts; getInstance will not
		// register it again.
		cx.unregisterReceiver(this);
	}

	// 收到系统的网络状态改变通知
	@Override
	public void onReceive(Context context, Intent intent) {
		checkConnectivty();
	}

	/**
	 * 检测网络连接状态
	 * 
	 */
	public void checkConnectivty() {
		// Starts as Broken, so an exception or no connected network still posts Broken.
		ConnectivtyMode mode = ConnectivtyMode.Broken;
		try {
			boolean useWifi = false;
			boolean useMobile = false;
			// 获取wifi网络连接的信息
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null) {
				// 获取网络连接状态
				State wifiState = netInfo.getState();
				// state.CONNECTED状态代表已联网，反之未联网
				if (wifiState == State.CONNECTED) {
					useWifi = true;
				} else {
					useWifi = false;
				}
			}
			// 获取GPRS网络连接的信息
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null) {
				// 获取网络连接状态
				State mobileState = netInfo.getState();
				if (mobileState == State.CONNECTED) {
					useMobile = true;
				} else {
					useMobile = false;
				}
			}
			// Wi-Fi wins: with Wi-Fi and mobile both CONNECTED the mode is Wifi.
			if (useWifi) {
				mode = ConnectivtyMode.Wifi;
				String gateIP = NetworkApi.getGatewayIpAddress(cx);
				String localIP = NetworkApi.getLocalWifiIpAddress(cx);
				Log.d(TAG, String.format("[wifi] Gate:%s Local:%s", gateIP, localIP));
			} else if (useMobile) {
				mode = ConnectivtyMode.Mobil;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so every call posts an event, even when the check throws.
			Log.i(TAG, "NetMode post：" + mode.toString());
			ConnectivtyModeChangedEvent event = new ConnectivtyModeChangedEvent(mode);
			EventUtils.postEvent(event);
		}
	}
}
