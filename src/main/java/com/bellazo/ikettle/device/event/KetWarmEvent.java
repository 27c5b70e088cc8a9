/*
 * Event passing one WorkWarm value, as given to the constructor, from a device to AbsDeviceEvent
 * listeners.
 */
package com.bellazo.ikettle.device.event;

import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.AbsDeviceEvent;
import com.bellazo.ikettle.entity.WorkWarm;

public class KetWarmEvent extends AbsDeviceEvent {

    WorkWarm warm;

    public KetWarmEvent(IDevice device, WorkWarm warm) {
        super(device);
        this.warm = warm;
    }

    public WorkWarm getWorkWarm() {
        return warm;
    }

}
