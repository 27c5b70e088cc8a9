/*
 * Getters for a device's CT and FT values, its working and default WorkMode, and its WorkWarm.
 */
package com.bellazo.ikettle.device.part;

import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.WorkWarm;

public interface IDisplayPart extends IPart {

    int getCT();

    int getFT();

    WorkMode getWorkingMode();

    WorkMode getDefaultMode();

    WorkWarm getWorkWarm();
}
