/*
 * Process-wide registry of devices keyed by getKey, driven by registration, unregistration and
 * selection events. Registering one device stores it and posts a DeviceChannelChangedEvent, which
 * the device itself handles to pick its channel. Unregistering removes and disposes the device,
 * then announces the new collection and a selection. The current device changes only in
 * onEvent(DeviceSelectedEvent), which receives what selectCurrent posts.
 */
package com.bellazo.common.device;

import com.bellazo.common.device.event.DeviceChannelChangedEvent;
import com.bellazo.common.device.event.DeviceCollectionChangedEvent;
import com.bellazo.common.device.event.DeviceSelectedEvent;
import com.bellazo.common.device.event.RegistDeviceEvent;
import com.bellazo.common.device.event.RegistDevicesEvent;
import com.bellazo.common.device.event.UnregistDeviceEvent;
import com.bellazo.common.device.event.UnregistDevicesEvent;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.io.IOManager;
import com.bellazo.common.service.DisposeService;
import com.bellazo.common.utils.EventUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 @note 1.设备唯一性是通过Device.getKey()进行判定的,由上层的用户自己保证.
 @note 2.设备Channel更新由设备自己监听DeviceChannelChangedEvent
 @note 3.主要实现:1.维护设备集合,2.维护当前设备
 
 */
public class DeviceManager extends DisposeService implements IInitialize
{
	/**
	 * Created eagerly; getInstance just returns it.
	 */
	private static DeviceManager instance = new DeviceManager();

	public static synchronized DeviceManager getInstance()
	{
		return instance;
	}
	
	@Override
	public void init(Object... params)
	{
		IOManager.getInstance().init();
	}

	private DeviceManager()
	{
		
	}
	
	public IDevice getCurrent()
	{
		return curDevice;
	}
	
	//设备
	private IDevice curDevice; 
	//设备类型映射
	private Map<Object,IDeviceType> devTypes = Collections.synchronizedMap(new HashMap<Object,IDeviceType>());
	//设备映射
	private Map<Object,IDevice> devices = Collections.synchronizedMap(new HashMap<Object,IDevice>());
	
	public void onEvent(DeviceSelectedEvent e){
		this.curDevice = e.getDevice();
	}

	/**注册单个设备*/
	public void onEvent(RegistDeviceEvent e)
	{
		IDevice device = e.getDevice();
		IDeviceParams devParams = e.getDeviceParams();
		this.addDevice(device,devParams);
	}

	/**注册多个设备*/
	public void onEvent(RegistDevicesEvent e)
	{
		List<IDevice> list = e.getDevices();
		if (list != null && list.size() != 0)
		{
			for (IDevice d : list)
			{
				// Bulk registration only stores the devices, and a device with an existing key
				// replaces the earlier one; unlike addDevice, it posts no channel event and no
				// selection.
				this.devices.put(d.getKey(), d);
			}
		}
	}
	
	/**反注册单个设备*/
	public void onEvent(UnregistDeviceEvent e)
	{
		IDevice device = e.getDevice();
		this.removeDevice(device);
	}
	
	/**反注册多个设备*/
	public void onEvent(UnregistDevicesEvent e)
	{
		List<IDevice> list = e.getDevices();
		if (list != null && list.size() != 0)
		{
			for (IDevice d : list)
			{
				// selectCurrent runs once for each removed device, so a bulk removal posts a
				// collection event and a selection event per device.
				removeDevice(d);
			}
		}
	}

	public List<IDeviceType> getAllTypes()
	{
		return new ArrayList<IDeviceType>(this.devTypes.values());
	}

	public List<IDevice> getAllDevices()
	{
		// A new list, so callers can change it without touching the registry.
		return new ArrayList<IDevice>(this.devices.values());
	}
	public IDeviceType getDeviceType(Object devTypeKey) {
		return devTypes.get(devTypeKey);
	}
	
	public IDevice getDevice(Object devKey)
	{
		return this.devices.get(devKey);
	}

	public List<IDevice> getDevices(IDeviceType devType)
	{
		List<IDevice> res = new ArrayList<IDevice>();
		List<IDevice> list = getAllDevices();
		for (IDevice dev : list)
		{
			// Matches by equal type keys, not by IDeviceType identity.
			if (dev.getDeviceType().getKey().equals(devType.getKey()))
			{
				res.add(dev);
			}
		}
		return res;
	}
	
	private void selectCurrent(IDevice device) {
		List<IDevice> list = getAllDevices();
		EventUtils.postEvent(new DeviceCollectionChangedEvent(list));
		IDevice dev = device;
		// With no device given, the current one is kept if still set, otherwise the first of the
		// snapshot, whose HashMap order is undefined; an empty registry selects null.
		if (device == null && !list.isEmpty())
		{
			if (curDevice != null)
			{
				dev = curDevice;
			}
			if (dev == null)
			{
				dev =list.get(0);
			}
		}
		EventUtils.postEvent(new DeviceSelectedEvent(dev));
	}
	
	private void addDevice(IDevice device, IDeviceParams devParams)
	{
		if (device != null)
		{
			devices.put(device.getKey(), device);
			ChannelType type = devParams != null? ChannelType.Local:ChannelType.Cloud;
			//有参数时走本地通道, 否则走云端通道
			DeviceChannelChangedEvent dcc = new DeviceChannelChangedEvent(device,type,devParams);
			// The device's own handler applies this only if it is disconnected and the type
			// differs from its current one.
			EventUtils.postEvent(dcc);
		}
	}
	
	private void removeDevice(IDevice device)
	{
		if (device != null)
		{
			devices.remove(device.getKey());
			// For an AbsDevice, dispose also posts UnregistChannelEvent and stops its reconnect
			// and update tasks.
			device.dispose();
			if (curDevice == device)
			{
				// Clearing this first makes selectCurrent fall back to the first remaining device
				// instead of reselecting the removed one.
				curDevice = null;
			}
			selectCurrent(null);
		}
	}
	
}
