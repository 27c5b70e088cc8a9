/*
 * Carries one snapshot of a device's CT and FT integers with its WorkMode and WorkWarm to
 * AbsDeviceEvent listeners; values are set once in the constructor and exposed through getters.
 */
package com.bellazo.ikettle.device.event;

import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.AbsDeviceEvent;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.WorkWarm;

public class KetActualityEvent extends AbsDeviceEvent {

    WorkMode mode;
    WorkWarm warm;
    int CT, FT;

    /**
     * Argument order is CT, FT, mode, warm; swapping the two ints still compiles.
     */
    public KetActualityEvent(IDevice device, int CT, int FT, WorkMode mode, WorkWarm warm) {
        super(device);
        this.mode = mode;
        this.warm = warm;
        this.CT = CT;
        this.FT = FT;
    }

    public WorkMode getWorkMode() {
        return mode;
    }

    public WorkWarm getWorkWarm() {
        return warm;
    }

    public int getCT() { return CT; }

    public int getFT() { return FT; }
}
