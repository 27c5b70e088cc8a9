/*
 * Singleton that starts device discovery when the network mode changes or a discovery request
 * arrives. The onEvent handlers receive connectivity, request and completion events. A mode change
 * resubmits every device known to DeviceManager, and a request for one device is dropped if that
 * device is already in the pending set. Each batch replaces the pending set and runs on a new
 * low-priority thread through RequestRunnabler with the current mode; a completion event empties
 * the set.
 */
package com.bellazo.common.emw;

import android.util.Log;

import com.bellazo.common.api.WifiApi;
import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.emw.discover.DiscoverSender;
import com.bellazo.common.emw.discover.RequestRunnabler;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;
import com.bellazo.common.emw.discover.event.DiscoverRequestEvent;
import com.bellazo.common.event.ConnectivtyModeChangedEvent;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.service.ConnectivtyMode;
import com.bellazo.common.service.ConnectivtyService;
import com.bellazo.common.service.DisposeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备发现服务
 * 
 * 
 */

public class DiscoverService extends DisposeService implements IInitialize {

	public static final String TAG = "discover";

	/** 实例化操作对象 */
	private static DiscoverService instance = new DiscoverService();

	/** 网络连接模式 */
	private ConnectivtyMode netMode = ConnectivtyMode.Unknown;

	private String lastSsid;

	/**
	 * Devices of the batch last handed to a worker thread, used to drop repeated single-device
	 * requests until a completion event clears it.
	 */
	protected Set<IDevice> devices = Collections.synchronizedSet(new HashSet<IDevice>());

	public static synchronized DiscoverService getInstance() {
		return instance;
	}

	/** 私有的构造函数 */
	private DiscoverService() {
	}

	@Override
	public void init(Object... params) {
		// Initialisation only triggers a connectivity check; discovery itself starts from the
		// events handled below.
		ConnectivtyService.getInstance().checkConnectivty();
	}

	/**
	 * 网络改变事件
	 */
	public void onEvent(ConnectivtyModeChangedEvent event) {
		onConnectivtyModeChanged(event.getMode());
	}

	/**
	 * 请求发现设备
	 */
	public void onEvent(DiscoverRequestEvent event) {
		IDevice dc = event.getDevice();
		Log.i(TAG, String.format("Discover Request: %s", dc != null ? dc.toString() : "new device"));
		// A request without a device means a search for new devices, handled by DiscoverSender
		// instead of a worker thread.
		if (dc != null) {
			processRequest(dc);
		} else {
			DiscoverSender.getInstance().start();
		}
	}

	public void onEvent(DiscoverCompletedEvent event) {
		devices.clear();
	}

	private void onConnectivtyModeChanged(ConnectivtyMode mode) {
		// WiFi环境下无法获取SSID时视为网络断开
		if (mode.equals(ConnectivtyMode.Wifi)) {
			String curSsid = WifiApi.getCurrentSsid();
			// Example: under Wifi a null SSID switches to Broken, the same SSID as last time does
			// nothing, and a different SSID resubmits all devices.
			if (curSsid == null) {
				switchNetMode(ConnectivtyMode.Broken);
			} else if(!curSsid.equals(this.lastSsid)) {
				switchNetMode(mode);
			}
			lastSsid = curSsid;
		} else {
			// Clearing the SSID makes the next Wifi event count as a change whatever its SSID.
			this.lastSsid = null;
			// 如果发生网络环境切换则重新处理所有设备
			if (!netMode.equals(mode)) {
				switchNetMode(mode);
			}
		}
	}

	/**
	 * 切换网络环境
	 * 
	 * @param mode
	 */
	private void switchNetMode(ConnectivtyMode mode) {
		// Set before processRequest so the worker thread receives the new mode.
		netMode = mode;
		List<IDevice> devices = DeviceManager.getInstance().getAllDevices();
		processRequest(devices);
		Log.i(TAG, String.format("NetMode Changed: %s", netMode.toString()));
	}

	/**
	 * 处理设备发现请求
	 */
	private void processRequest(IDevice device) {
		// Only single-device requests are checked for duplicates; a mode switch always resubmits
		// the whole list.
		if (devices.contains(device)) {
			Log.i(TAG, "重复的请求：" + device.getKey());
		} else {
			List<IDevice> devices = new ArrayList<IDevice>();
			devices.add(device);
			processRequest(devices);
		}
	}

	/**
	 * 处理设备发现请求
	 */
	private void processRequest(List<IDevice> devices) {
		if (devices == null || devices.size() == 0) {
			return;
		}
		// The new batch replaces the pending set rather than adding to it, so devices from an
		// earlier batch no longer count as duplicates.
		this.devices.clear();
		this.devices.addAll(devices);
		// The worker receives the caller's list and the mode as it stands at this moment.
		Thread thProcess = new Thread(new RequestRunnabler(netMode, devices));
		thProcess.setPriority(Thread.MIN_PRIORITY);
		thProcess.setName("DiscoveManager DiscoverRequestThread");
		thProcess.start();
	}
}
