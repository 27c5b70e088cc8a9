package com.bellazo.common.service;

public enum ConnectivtyMode {
	/**
	 * wifi连接
	 */
	Wifi,
	/**
	 * 移动网络连接
	 */
	Mobil,

	/**
	 * 断开
	 */
	Broken,

	/**
	 * 未知
	 */
	Unknown
}
