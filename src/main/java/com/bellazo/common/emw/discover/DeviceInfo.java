/*
 * Holds the parameters of one discovered device as key-value entries, set through the inherited
 * put and read back through the typed getters, and identifies the device by a guid built from
 * vendor, device type and device number. Equality and hashing use only that guid, so sets and maps
 * of these objects keep one entry per device even when its address or password differs between
 * replies.
 */
package com.bellazo.common.emw.discover;

import com.bellazo.common.device.AbsDeviceParams;

import java.io.Serializable;

public class DeviceInfo extends AbsDeviceParams implements Serializable
{
    public static final String Param_IP = "ip";
    public static final String Param_Port = "port";
    public static final String Param_Ver = "ver";
    public static final String Param_Vendor = "vendor";
    public static final String Param_DevType = "devType";
    public static final String Param_DevNo = "devNo";
    public static final String Param_DevPwd = "devPwd";
    public static final String Param_Guid = "guid";
    public static final String Param_Ssid = "ssid";
    public static final String Param_WifiPwd = "wifiPwd";

    protected String guid;

    public String getGuid()
    {
        return guid;
    }

    public DeviceInfo(String ip, int port,String ver,String vendor, String devType, String devNo, String devPwd)
    {
        // The guid is the three strings joined with no separator, e.g. vendor "A", devType "B" and
        // devNo "12" give "AB12"; a null vendor, or a null argument to concat, throws
        // NullPointerException.
        guid = vendor.concat(devType).concat(devNo);

        put(Param_Guid, guid);
        put(Param_IP, ip);
        put(Param_Port, port);
        // ver must be a decimal integer string, or Integer.valueOf throws NumberFormatException
        // and the constructor fails; it is stored as an Integer so getVerCode can read it with
        // getInt.
        put(Param_Ver, Integer.valueOf(ver));
        put(Param_Vendor, vendor);
        put(Param_DevType, devType);
        put(Param_DevNo, devNo);
        put(Param_DevPwd, devPwd);
    }

    @Override
    public Object getKey()
    {
        return guid;
    }

    @Override
    public String toString()
    {
        return String.format("ip=%s;port=%s,ver=%s,vendor=%s,devType=%s,devNo=%s,devPwd=%s,guid=%s",
                getString(Param_IP),
                getInt(Param_Port),
                getString(Param_Ver),
                getString(Param_Vendor),
                getString(Param_DevType),
                getString(Param_DevNo),
                getString(Param_DevPwd),
                guid
        );
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equals;

        if (o instanceof  DeviceInfo)
        {
            DeviceInfo di = (DeviceInfo) o;
            // Two infos with the same guid are equal whatever their other entries hold.
            equals = guid.equals(di.guid);
        }
        else
        {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String getVendor() {
        return getString("vendor");
    }

    @Override
    public int getVerCode() {
        return getInt("ver");
    }

}
