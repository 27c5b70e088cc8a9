/*
 * Event carrying a notice code from a device together with the WorkMode it concerns, for
 * AbsDeviceEvent listeners.
 */
package com.bellazo.ikettle.device.event;

import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.AbsDeviceEvent;
import com.bellazo.ikettle.entity.WorkMode;

public class KetNoticeEvent extends AbsDeviceEvent {

    /**
     * Predefined codes 10 to 13; the constructor accepts any int, so getNoticeCode may return
     * others.
     */
    public static final int EC_Complete = 10;
    public static final int EC_Stoped = 11;
    public static final int EC_Switched = 12;
    public static final int EC_Started = 13;

    int noticeCode;
    WorkMode mode;

    public KetNoticeEvent(IDevice device, int noticeCode, WorkMode mode) {
        super(device);
        this.noticeCode = noticeCode;
        this.mode = mode;
    }

    public int getNoticeCode() {
        return noticeCode;
    }

    public WorkMode getWorkMode() {
        return mode;
    }

}
