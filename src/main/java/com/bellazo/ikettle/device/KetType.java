/*
 * Eagerly created singleton DeviceType for the kettle. Its private constructor passes three fixed
 * strings to DeviceType.
 */
package com.bellazo.ikettle.device;

import com.bellazo.common.device.DeviceType;

public class KetType extends DeviceType{
    private static KetType instance = new KetType();
    public synchronized static KetType getInstance(){
        return instance;
    }
    
    private KetType(){
        super("ikett", "小智电水壶","示范科技");
    }
}
