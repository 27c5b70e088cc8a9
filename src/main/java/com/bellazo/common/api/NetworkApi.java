/*
 * Static helpers that query the Wi-Fi manager, the connectivity manager and Java network
 * interfaces for addresses and link state. Wi-Fi addresses arrive as packed ints and pass through
 * int2IP; getBroadcastAddress follows the Wi-Fi IP to its interface to read a subnet broadcast.
 * Failures mostly end in null, false, an empty list or the all-hosts broadcast default rather than
 * an exception.
 */
package com.bellazo.common.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class NetworkApi {
	/**
	 * 获取局域网IP地址
	 */
	public static String getLocalWifiIpAddress(Context cx) {
		WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// Null when the manager reports no connection info; otherwise the packed address goes
		// through int2IP.
		return wi != null ? int2IP(wi.getIpAddress()) : null;
	}

	/**
	 * 获取本机MAC地址
	 */
	public static String getLocalMacAddress(Context cx) {
		WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi != null ? wi.getMacAddress() : null;
	}

	/**
	 * 获取网关IP地址
	 */
	public static String getGatewayIpAddress(Context cx) {
		WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		int gatwayVal = wm.getDhcpInfo().gateway;
		return int2IP(gatwayVal);
	}

	/**
	 * 获得本机子网广播地址
	 */
	public static String getBroadcastAddress(Context cx) {
		// Returned unchanged if any step below fails, including when no interface matches the IP.
		String broadcastAddr = "255.255.255.255";
		try {
			String localIp = getLocalWifiIpAddress(cx);
			InetAddress address = InetAddress.getByName(localIp);
			NetworkInterface netInterface = NetworkInterface.getByInetAddress(address);
			if (!netInterface.isLoopback() && netInterface.isUp()) {
				List<InterfaceAddress> interfaceAddresses = netInterface.getInterfaceAddresses();
				// Later entries overwrite earlier ones, so the last address with a broadcast wins;
				// IPv6 entries report no broadcast and are passed over.
				for (InterfaceAddress interfaceAddress : interfaceAddresses) {
					if (interfaceAddress.getBroadcast() != null) {
						broadcastAddr = interfaceAddress.getBroadcast().getHostAddress(); // ipv4广播地址
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return broadcastAddr;
	}

	/**
	 * 获取连接的SSID
	 */
	public static String getSSID(Context cx) {
		WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi != null ? wi.getSSID() : null;
	}

	/*
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					// True as soon as any listed network is connected, whatever its type.
					if (netinfo[i].isConnected()) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/*
	 * 获取本机的网络接口
	 */
	public static List<NetworkInterface> getNetworkInterfaces() {
		List<NetworkInterface> list = new ArrayList<NetworkInterface>();
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();
				list.add(ni);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * The lowest byte becomes the first octet: 0x0101A8C0 yields 192.168.1.1.
	 */
	private static String int2IP(int i) {
		String ip = String.format(Locale.US, "%d.%d.%d.%d",
				(i & 0xff),
				(i >> 8 & 0xff),
				(i >> 16 & 0xff),
				(i >> 24 & 0xff));

		return ip;
	}
}
