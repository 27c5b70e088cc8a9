/*
 * Contract for a disposable, uniquely keyed device that reports whether it is virtual, its type,
 * connection params, auth state, connection, channel and Wi-Fi SSID.
 */
package com.bellazo.common.device;

import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.interfaces.IUniqueEntity;
import com.bellazo.common.io.channel.IChannel;

public interface IDevice extends IUniqueEntity,IDispose
{
	/**是否为虚拟设备*/
	boolean isVirtual();
	
	/**设备类型*/
	IDeviceType getDeviceType();
	
	/**设备信息(用于连接目标设备)*/
	IDeviceParams getDeviceParams();
	
	/**获取验证状态*/
	AuthState getAuthState();
	
	/**是否连接*/
	boolean isConnected();
	
	/**通道类型*/
	ChannelType getChannelType();
	
	/**获取链接对象*/
	IChannel getChannel();
	
	/**设备所在Wi-Fi的SSID*/
	String getSSID();
	
}
