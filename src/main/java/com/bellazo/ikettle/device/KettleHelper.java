/*
 * Static lookups that fetch kettles from the shared device manager, and their stored records by
 * key.
 */
package com.bellazo.ikettle.device;

import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.device.IDevice;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class KettleHelper {

	/**
	 * Casts whatever device is registered under the key; a device that is not a kettle makes the
	 * cast throw.
	 */
	public static IKettle getKettle(String devKey) {
		IDevice dev = DeviceManager.getInstance().getDevice(devKey);
		return (IKettle) dev;
	}
	
	public static Device getPojo(IKettle kettle){

		Device pojo = DeviceHelper.getDevice(kettle.getKey().toString());
		return pojo;
	}
	
	public static List<IKettle> getKettles() {

		// Collects only devices of the kettle type, each cast to IKettle into a new list.
		List<IDevice> list = DeviceManager.getInstance().getDevices(KetType.getInstance());
		List<IKettle> res = new ArrayList<IKettle>();
		for (IDevice dev: list){
			res.add((IKettle)dev);
		}
		return res;
	}
}
