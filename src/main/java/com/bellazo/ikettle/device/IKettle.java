/*
 * Kettle device contract that combines the generic IDevice with the display and control parts.
 */
package com.bellazo.ikettle.device;

import com.bellazo.common.device.IDevice;
import com.bellazo.ikettle.device.part.IControlPart;
import com.bellazo.ikettle.device.part.IDisplayPart;

public interface IKettle extends IDevice, IDisplayPart, IControlPart{

}
