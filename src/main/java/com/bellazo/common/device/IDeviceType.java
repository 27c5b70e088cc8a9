/*
 * Device type contract: a unique entity that also reports its vendor.
 */
package com.bellazo.common.device;

import com.bellazo.common.interfaces.IUniqueEntity;

public interface IDeviceType extends IUniqueEntity
{
	String getVendor();
}
