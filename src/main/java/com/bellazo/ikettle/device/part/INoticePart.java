/*
 * Callbacks through which device changes are announced: connectivity, live work data, notices,
 * warm setting, default mode and auth state. Parameters match the payloads of the Ket event
 * classes.
 */
package com.bellazo.ikettle.device.part;

import com.bellazo.common.device.AuthState;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.WorkWarm;

public interface INoticePart extends IPart {
	// 设备连接状态变化
	void onDeviceConnectivtyChangedEvent(boolean connected);
	// 设备实时工作数据变更
	void onDeviceActualityEvent(int CT, int FT, WorkMode workMode, WorkWarm workWarm);
	// 设备发出的通告
	void onDeviceNotifyEvent(int ec, WorkMode workMode);
	// 设备保温时间变更
	void onDeviceWarmEvent(WorkWarm workWarm);
	// 设备默认工作模式变更
	void onDevicePreferenceChangedEvent(WorkMode workMode);
	// 设备鉴权状态变更
	void onDeviceAuthEvent(AuthState authState);
}
