/*
 * Abstract base that joins BaseKV with the IDeviceParams contract and adds no members.
 */
package com.bellazo.common.device;

import com.bellazo.common.interfaces.BaseKV;

public abstract class AbsDeviceParams extends BaseKV implements IDeviceParams {

}
