/*
 * Small helpers that return the local MAC address and the current Wi-Fi SSID.
 */
package com.bellazo.ikettle;

import android.content.Context;

import com.bellazo.common.api.NetworkApi;
import com.bellazo.common.api.WifiApi;

public class Utils {

    /**
     * Removes every colon, so "AA:BB:CC" becomes "AABBCC". A null address is returned unchanged.
     */
    static String getLocalMac(Context cx) {
        String address = NetworkApi.getLocalMacAddress(cx);
        if (address != null) {
            address = address.replace(":", "");
        }
        return address;
    }
    
    /**
     * 获取当前连接的wifi ssid
     */
    public static String getCurrentSsid() {
        return WifiApi.getCurrentSsid();
    }

}
