/*
 * Event passing one WorkMode, as given to the constructor, from a device to AbsDeviceEvent
 * listeners.
 */
package com.bellazo.ikettle.device.event;

import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.AbsDeviceEvent;
import com.bellazo.ikettle.entity.WorkMode;

public class KetPreferenceEvent extends AbsDeviceEvent {

    WorkMode mode;

    public KetPreferenceEvent(IDevice device, WorkMode mode) {
        super(device);
        this.mode = mode;
    }

    public WorkMode getWorkMode() {
        return mode;
    }

}
