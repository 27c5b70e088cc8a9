/*
 * Connection data for a device: a keyed key-value set that also gives vendor and version code.
 */
package com.bellazo.common.device;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.interfaces.IKeyValue;

public interface IDeviceParams extends IKey,IKeyValue
{
	String getVendor();
	int getVerCode();	
}
