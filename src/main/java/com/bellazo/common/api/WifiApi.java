/*
 * Wraps one WifiManager, taken from Const.AppContext when the class loads, in static helpers that
 * switch Wi-Fi on and off, hold Wi-Fi and multicast locks, read the current connection, scan, and
 * add, enable or disable saved networks. SSIDs are compared through isSameSSID, which accepts each
 * side with or without surrounding double quotes, so the quoted names the platform returns match
 * plain names from callers. Saved networks are looked up in the cached cfgList, while scan results
 * are read again on each call after a new scan is requested. Continuous scanning goes through one
 * WifiScanner receiver at a time, kept in the static scanner field between startScan and stopScan.
 */
package com.bellazo.common.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bellazo.common.Const;

import java.util.Iterator;
import java.util.List;

/**
 * Wifi Api
 */
public class WifiApi
{

    // 加密类型
    public enum CipherType
    {
        /**
         * None is returned when capabilities contain none of the other three markers.
         */
        None, WEP, PSK, EAP
    }

    static final String LOCK_WIFI = "lock_wifi";
    static final String LOCK_MULTICAST = "lock_multicast";
    private static WifiScanner scanner;
    /**
     * Const.AppContext must be set before this class is first used, because this runs during class
     * initialization.
     */
    private static WifiManager wm = (WifiManager) Const.AppContext.getSystemService(Context.WIFI_SERVICE);
    private static WifiManager.WifiLock wifiLock;
    private static WifiManager.MulticastLock multicastLock;
    /**
     * Read once at class load and never refreshed, so networks added later through addNetwork are
     * not found by getConfiguration or connectConfiguration. Null while Wi-Fi is off; those two
     * read it again while it is null.
     */
    private static List<WifiConfiguration> cfgList = wm.getConfiguredNetworks();


    /**
     * Receives each batch of results delivered to the WifiScanner that startScan creates.
     */
    public interface WifiCallback
    {
        void newScanResults(List<ScanResult> results);
    }

    /**
     * Runs after the static fields above, so wm and cfgList are already set; when Wi-Fi is on it
     * requests a first scan at class load.
     */
    static
    {
        if (wm.isWifiEnabled())
        {
            getScanResults();
        }
    }

    /**
     * 判断SSID是否相等
     *
     * @param first
     * @param second
     * @return
     */
    public static boolean isSameSSID(String first, String second)
    {
        if (first == null || second == null)
        {
            return false;
        }

        // Wraps each side in quotes so a quoted and a plain name match: first Home and second
        // "Home" give f2 "Home", which equals second. The comparison stays case-sensitive.
        String f2 = String.format("\"%s\"", first);
        String s2 = String.format("\"%s\"", second);

        return first.equals(second) || first.equals(s2) || f2.equals(second) || f2.equals(s2);
    }

    /**
     * 当前WIFI是否开启
     *
     * @return
     */
    public static boolean isEnabled()
    {
        return wm.isWifiEnabled();
    }

    /**
     * 当前Wifi状态
     *
     * @return
     */
    public static int getWifiState()
    {
        // Returns one of the WifiManager WIFI_STATE_ constants, which also covers the enabling and
        // disabling states that isEnabled reports as false.
        return wm.getWifiState();
    }

    /**
     * 开启WIFI
     */
    public static void openWifi()
    {
        // Requests the change only when the state differs; the radio switches asynchronously,
        // after this returns.
        if (!wm.isWifiEnabled())
        {
            wm.setWifiEnabled(true);
        }
    }

    /**
     * 关闭WIFI
     */
    public static void closeWifi()
    {
        if (wm.isWifiEnabled())
        {
            wm.setWifiEnabled(false);
        }
    }

    /**
     * 锁定WIFI
     */
    public static void lockWifi()
    {
        // Creates and acquires the lock once; later calls do nothing while the field is set, so
        // one unLockWifi call undoes any number of lockWifi calls.
        if (wifiLock == null)
        {
            wifiLock = wm.createWifiLock(LOCK_WIFI);
            wifiLock.acquire();
        }
    }

    /**
     * 取消锁定WIFI
     */
    public static void unLockWifi()
    {
        if (wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();
            // Clearing the field lets the next lockWifi create and acquire a new lock.
            wifiLock = null;
        }
    }

    /**
     * 允许组播
     */
    public static void allowMulticast()
    {
        // Same pattern as lockWifi: one lock, acquired once, which keeps the device receiving
        // multicast packets while it is held.
        if (multicastLock == null)
        {
            multicastLock = wm.createMulticastLock(LOCK_MULTICAST);
            multicastLock.acquire();
        }
    }

    /**
     * 禁止组播
     */
    public static void disableMulticast()
    {
        if (multicastLock != null && multicastLock.isHeld())
        {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * 当前连接的WIFI配置信息
     *
     * @return WifiInfo
     */
    public static WifiInfo getCurrentWifiInfo()
    {
        return wm.getConnectionInfo();
    }

    /**
     * 当前连接的WIFI扫描结果
     *
     * @return ScanResult
     */
    public static ScanResult getCurrentScanResult()
    {
        WifiInfo info = getCurrentWifiInfo();

        ScanResult result = null;

        if (info != null)
        {
            // The connection SSID may come quoted, which isSameSSID tolerates; the result is null
            // when that network is not in the latest scan results.
            result = getScanResult(info.getSSID());
        }

        return result;
    }

    /**
     * 当前连接的SSID
     */
    public static String getCurrentSsid()
    {
        String ssid = null;
        try
        {
            // Strips one pair of surrounding quotes, so "Home" becomes Home; a name without quotes
            // at both ends is kept as is, and any exception gives null.
            ssid = wm.getConnectionInfo().getSSID();
            // remove prefix and postfix
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
            {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            ssid = null;
        }
        return ssid;
    }

    /**
     * 根据SSID获取扫描结果
     *
     * @param ssid 大小写敏感
     * @return
     */
    public static ScanResult getScanResult(String ssid)
    {
        List<ScanResult> list = getScanResults();

        if (list != null && list.size() > 0)
        {
            // Returns the first match in list order, or null for a null or empty list.
            for (ScanResult result : list)
            {
                if (isSameSSID(ssid, result.SSID))
                {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 当前已连接WIFI的Configuration
     *
     * @return
     */
    public static WifiConfiguration getCurrentConfiguration()
    {
        // Passes the quoted or plain connection SSID straight on, since getConfiguration matches
        // either form.
        String ssid = getCurrentWifiInfo().getSSID();

        return getConfiguration(ssid);
    }

    /**
     * 根据SSID查找已配置的Configuration 大小写敏感
     *
     * @param ssid
     * @return
     */
    public static WifiConfiguration getConfiguration(String ssid)
    {
        if (cfgList == null) { cfgList = wm.getConfiguredNetworks(); }
        if (cfgList == null) { return null; }
        // Returns the first saved network whose SSID matches, or null.
        for (WifiConfiguration c : cfgList)
        {
            if (isSameSSID(ssid, c.SSID))
            {
                return c;
            }
        }
        return null;
    }

    /**
     * 配置过的WIF网络
     *
     * @return
     */
    public static List<WifiConfiguration> getConfiguredNetworks()
    {
        // Returns the cached list itself, possibly null, without reading it again.
        return cfgList;
    }

    /**
     * 通过Configuration连接网络
     *
     * @param index List索引值
     */
    public static boolean connectConfiguration(int index)
    {
        if (cfgList == null) { cfgList = wm.getConfiguredNetworks(); }
        // index counts positions in the cached list, not network ids; an index at or past its end
        // gives false.
        if (cfgList == null || index >= cfgList.size()) { return false; }
        WifiConfiguration config = cfgList.get(index);
        // Passing true asks the platform to connect to this network and disables the other saved
        // ones.
        return wm.enableNetwork(config.networkId, true);
    }

    /**
     * 通过SSID连接网络
     *
     * @param ssid 大小写敏感
     */
    public static boolean connectConfiguration(String ssid)
    {
        WifiConfiguration config = getConfiguration(ssid);
        if (config != null)
        {
            return wm.enableNetwork(config.networkId, true);
        }
        return false;
    }

    /**
     * 扫描所有可用WIFI网络
     *
     * @return
     */
    public static List<ScanResult> getScanResults()
    {
        // startScan only requests a scan, so the list returned is what the platform last
        // collected, not the results of this request.
        wm.startScan();
        return wm.getScanResults();
    }

    /**
     * 开始扫描WIFI
     */
    public static void startScan(WifiCallback callback)
    {
        // Always active mode, so scanning repeats after each result until stopScan. A scan still
        // running is stopped first, so its receiver is not left registered.
        stopScan();
        // Each call builds a new scanner bound to the given callback; the one stopped above is
        // dropped.
        scanner = new WifiScanner(Const.AppContext, callback, true);
        scanner.startScanning();
    }

    /**
     * 停止扫描WIFI
     */
    public static void stopScan()
    {
        if (scanner != null)
        {
            // The field keeps the stopped scanner, and its isScanning flag makes further
            // stopScanning calls do nothing.
            scanner.stopScanning();
        }
    }

    /**
     * 主动查询
     *
     * @return
     */
    public static StringBuilder lookUpScan()
    {
        StringBuilder stringBuilder = new StringBuilder();
        List<ScanResult> mScanResults = getScanResults();
        for (int i = 0; i < mScanResults.size(); i++)
        {
            // Labels start at 1: the first entry becomes Index_1: followed by the ScanResult text
            // and a newline.
            stringBuilder.append(String.format("Index_%s:", i + 1));
            // 将ScanResult信息转换成一个字符串包
            // 其中把包括：BSSID、SSID、capabilities、frequency、level
            stringBuilder.append(mScanResults.get(i).toString());
            stringBuilder.append("\n");
        }
        return stringBuilder;
    }

    /**
     * WEP,PSK,EAP的结果
     *
     * @param result
     */
    public static CipherType getCipherType(ScanResult result)
    {
        // Checked in this order and the first match wins: capabilities [WPA2-PSK-CCMP][ESS]
        // contain PSK and give PSK, and a string holding both PSK and EAP also gives PSK.
        if (result.capabilities.contains("WEP")) { return CipherType.WEP; }
        if (result.capabilities.contains("PSK")) { return CipherType.PSK; }
        if (result.capabilities.contains("EAP")) { return CipherType.EAP; }
        return CipherType.None;
    }

    /**
     * 添加配置
     *
     * @param wcg
     */
    public static void addNetwork(WifiConfiguration wcg)
    {
        // Adds the network and connects to it at once, disabling the other saved networks; unlike
        // addNetworkWithoutCipher, nothing is persisted with saveConfiguration here.
        int wcgID = wm.addNetwork(wcg);
        wm.enableNetwork(wcgID, true);
    }

    /**
     * OPEN 无需密码
     *
     * @param ssid
     */
    public static void addNetworkWithoutCipher(String ssid)
    {
        WifiConfiguration mConfiguration = new WifiConfiguration();
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes, so Home is stored as
        // "Home".
        mConfiguration.SSID = "\"" + ssid + "\"";
        mConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int wifi_id = wm.addNetwork(mConfiguration);

        // -1 means the platform refused the network; then nothing is enabled or saved.
        if (wifi_id != -1)
        {
            // false enables the network without disabling the others or forcing a connection to
            // it.
            wm.enableNetwork(wifi_id, false);
            wm.saveConfiguration();// 保存接入点信息
        }
    }

    /**
     * 断开Wifi
     *
     * @param netId the network id
     */
    public static void disconnectWifi(int netId)
    {
        // Disabling first keeps the platform from reconnecting to this network once disconnect
        // drops the link.
        wm.disableNetwork(netId);
        wm.disconnect();
    }

    /**
     * 接收扫描结果广播的WifiScanner
     */
    static class WifiScanner extends BroadcastReceiver
    {

        private Context context;
        private WifiManager wifiMgr;
        /**
         * True requests a new scan after each batch of results; false stops after the first batch.
         */
        private boolean activeMode = false;
        private WifiCallback myWifiCallback = null;
        /**
         * Tracks whether the receiver is registered; both registering and unregistering are
         * guarded by it.
         */
        private boolean isScanning = false;

        public WifiScanner(Context context, WifiCallback callback, boolean activeMode)
        {
            this.context = context;
            this.wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            this.myWifiCallback = callback;
            this.activeMode = activeMode;
        }

        /**
         * 是否正在扫描
         *
         * @return boolean
         */
        boolean isScanning()
        {
            return isScanning;
        }

        /**
         * 开始扫描
         */
        void startScanning()
        {
            if (!isScanning)
            {
                isScanning = true;
                // Registers before requesting the scan, so the broadcast for its completion cannot
                // arrive before the receiver is listening.
                context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifiMgr.startScan();
            }
        }

        /**
         * 结束扫描
         */
        void stopScanning()
        {
            // Unregisters only while registered: unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            if (isScanning)
            {
                context.unregisterReceiver(this);
                isScanning = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread, as receivers registered without a handler do; the callback
            // gets the results of each broadcast, including scans this scanner did not request.
            myWifiCallback.newScanResults(wifiMgr.getScanResults());
            // 主动模式下继续扫描，否则停止
            if (activeMode)
            {
                wifiMgr.startScan();
            } else
            {
                stopScanning();
            }
        }
    }

}
