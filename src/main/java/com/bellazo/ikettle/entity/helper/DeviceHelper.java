/*
 * Keeps an in-memory list of the stored Device records and turns each one into a kettle object. A
 * record whose guid equals VirtualKettle.GUID becomes a VirtualKettle, and any other record
 * becomes a Kettle. These objects are announced through EventUtils so that they are registered and
 * selected. Adding and removing devices changes the database, the cached list and the
 * registrations together, and then re-sends the user's device binding through AuthManager.
 * addDevice, removeDevice, removeAllDevice and getDeviceById read the cached list directly, so
 * init or getDevices must have loaded it first.
 */
package com.bellazo.ikettle.entity.helper;

import android.content.Context;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.DeviceSelectedEvent;
import com.bellazo.common.device.event.RegistDeviceEvent;
import com.bellazo.common.device.event.RegistDevicesEvent;
import com.bellazo.common.device.event.UnregistDeviceEvent;
import com.bellazo.common.device.event.UnregistDevicesEvent;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.dao.collection.DeviceDao;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.Kettle;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.Device;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceHelper {
	/**
	 * One DAO instance is shared by every static method and is fetched when the class loads.
	 */
	private static DeviceDao dao = DaoFactory.getInstance().getDeviceDao();
	/**
	 * Stays null until init or getDevices runs; getDevices hands out this same list object, so
	 * callers see later adds and removes.
	 */
	private static List<Device> devices;

	public static void init(Context cx) {
		VirtualKettle.clear();  //先清空虚拟设备
		
		// Each call replaces the cache with a fresh query, so calling init again drops any list
		// reference taken earlier.
		devices = dao.queryAll();
		// An empty table posts no registration and no selection event.
		if (devices != null && devices.size() > 0) {
			//准备设备集合
			List<IDevice> list = new ArrayList<IDevice>();
			for (Device pojo : devices) {
				//　构建设备类
				IKettle ket;
				// The virtual kettle's guid selects VirtualKettle instead of Kettle.
				if (pojo.getGuid().equals(VirtualKettle.GUID)) {
					ket = new VirtualKettle(pojo);
				} else {
					ket = new Kettle(pojo);
				}
				// The kettles keep the query's order, so the first stored record is the one
				// selected below.
				list.add(ket); 
			}
			
			//注册到设备管理器
			EventUtils.postEvent(new RegistDevicesEvent(list));
			
			//选择第一个设备
			EventUtils.postEvent(new DeviceSelectedEvent(list.get(0)));
		}

		
	}

	// 获取Device数目
	public static int getCount() {
		// Reads only the cache and never queries, so it returns 0 before the list is loaded.
		return devices == null ? 0 : devices.size();
	}

	// 获取全部Device
	public static List<Device> getDevices() {
		if (devices == null)
			devices = dao.queryAll();
		return devices;
	}

	// 按Id获取Device
	public static Device getDeviceById(long id) {
		for (Device device : devices) {
			if (device.getId() == id)
				return device;
		}
		return null;
	}

	// 按唯一键获取Device
	public static Device getDevice(String guid) {
		if (devices != null) {
			for (Device device : devices) {
				// A null guid matches nothing, so the method returns null.
				if (device.getGuid().equals(guid))
					return device;
			}
		}
		return null;
	}

	// 添加Device
	public static void addDevice(Device device) {
		addDevice(device, null);
	}
	
	/**
	 * Works in this order: persist, cache, build the kettle, register, select, rebind. devinfo is
	 * null when called through addDevice(Device).
	 */
	public static void addDevice(Device pojo, DeviceInfo devinfo) {
		//add
		dao.create(pojo);
		devices.add(pojo);
		
		// 构建新设备类
		IKettle ket;
		if (pojo.getGuid().equals(VirtualKettle.GUID))
			ket = new VirtualKettle(pojo);
		else
			ket = new Kettle(pojo);
		
		// 注册到设备管理器
		EventUtils.postEvent(new RegistDeviceEvent(ket, devinfo));
		
		//选择新设备
		EventUtils.postEvent(new DeviceSelectedEvent(ket));
		
		//绑定新增的设备到用户
		bindUserDevice();
	}

	// 删除Device
	public static void removeDevice(Device device) {
		// Membership uses Device.equals; a device that is not in the cache causes no delete, no
		// event and no rebind.
		if (devices.contains(device)) {
			//del
			devices.remove(device);
			dao.delete(device);
			
			//取消注册
			EventUtils.postEvent(new UnregistDeviceEvent(device.getGuid()));
			
			//更新用户的设备
			bindUserDevice();	
		}
	}
	
	// 删除所有Device
	public static void removeAllDevice() {
		List<IDevice> list = new ArrayList<IDevice>();
		for (Device dev : devices) {
			dao.delete(dev);
			
			// The registered IDevice is looked up by guid because the unregister event carries
			// device objects rather than records.
			IDevice device = DeviceManager.getInstance().getDevice(dev.getGuid());
			list.add(device);
		}
		
		//取消注册
		EventUtils.postEvent(new UnregistDevicesEvent(list));
		
		// Clearing happens after the event is posted and keeps the same list instance, so holders
		// of getDevices see it empty.
		devices.clear();
		
		//更新用户的设备
		bindUserDevice();
	}

	// 更新Device
	public static void updateDevice(Device device) {
		// Writes only to the database; the cached list is not searched or replaced.
		dao.update(device);
	}

	public static void addSimulateDevice() {
	}
	
	
	/**
	 * Deletes rows by guid with raw SQL and leaves the cache and the registrations as they are.
	 * SQL errors are printed and swallowed.
	 */
	public static void clearVirtualDevice(String guid) {
		String sql = "delete from device where guid = ?";
		try {
			dao.getDao().updateRaw(sql, guid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	//绑定设备到用户
	public static void bindUserDevice() {
		// Returns without binding when the list is not loaded, when a virtual kettle exists, or
		// when no user is signed in.
		if (devices == null)return;
		
		//判断模拟设备，模拟数据不用绑定；判断是否登录
		if (VirtualKettle.existed()
				|| !AuthManager.getInstance().isAuth()) return;
		
		final long userId = AuthManager.getInstance().getCurrentUser().getUserId();
		// The guids are copied on the calling thread, so the posted task sends the list as it was
		// at this moment; an empty list sends an empty array.
		final String[] guids = new String[devices.size()];
		for (int i = 0; i < devices.size(); i++) {
			guids[i] = devices.get(i).getGuid();
		}
		
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				AuthManager.getInstance().bindUserDevice(userId, guids, null);
			}
		});
	}

	//解绑设备和用户
	public static void unbindUserDevice(String guid){
		//判断是否登录
		if (!AuthManager.getInstance().isAuth()) 
			return;
		
		//模拟数据不用解绑
		if (guid.equals(VirtualKettle.GUID)) 
			return;
		
		// Unlike binding, unbinding runs on the calling thread and sends a single guid.
		final long userId = AuthManager.getInstance().getCurrentUser().getUserId();
		AuthManager.getInstance().unbindUserDevice(userId, guid, null);
	}
}
