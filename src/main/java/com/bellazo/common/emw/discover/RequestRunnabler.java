/*
 * Decides, for a list of known devices, whether each is reached locally or through the cloud,
 * based on the current connectivity mode, and announces each decision as a
 * DeviceChannelChangedEvent. On Wi-Fi it registers on the event bus and repeats discovery rounds
 * through DiscoverSender, waiting after each round for its completion event. A reply whose guid
 * matches a pending device's key removes that device and marks it Local. After each round, pending
 * devices on another SSID, or already asked three times, go to Cloud. The loop ends when no device
 * is pending, and both maps are then cleared.
 */
package com.bellazo.common.emw.discover;

import android.util.Log;

import com.bellazo.common.Build;
import com.bellazo.common.api.WifiApi;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.DeviceChannelChangedEvent;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;
import com.bellazo.common.emw.discover.event.DiscoverResponseEvent;
import com.bellazo.common.service.ConnectivtyMode;
import com.bellazo.common.utils.EventUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestRunnabler implements Runnable
{

    private static final String TAG = DiscoverSender.TAG;
    private EventBus bus = EventBus.getDefault();
    private long beginTime;
    private volatile boolean isWait;
    private ConnectivtyMode mode = ConnectivtyMode.Unknown;

    /**
     * Keyed by getKey().toString(), so a device is matched only when that string equals a reply's
     * guid. Synchronized because onEvent removes entries on the thread that posts the response,
     * while the run thread reads and removes entries too.
     */
    private Map<String, IDevice> mapDevices = Collections.synchronizedMap(new HashMap<String, IDevice>());
    /**
     * Counts discovery rounds per device and is touched only by the thread executing run.
     */
    private Map<String, Integer> mapTimes = new HashMap<String, Integer>();

    public RequestRunnabler(ConnectivtyMode mode, List<IDevice> devices)
    {
        this.mode = mode;

        for (IDevice dc : devices)
        {
            String key = dc.getKey().toString();
            mapDevices.put(key, dc);
            mapTimes.put(key, 0);
        }
    }

    public void onEvent(DiscoverResponseEvent event)
    {
        DeviceInfo devInfo = event.getDeviceInfo();

        // remove lets a device be matched only once, so a repeated reply for it finds nothing and
        // posts no second event.
        IDevice dc = mapDevices.remove(devInfo.getGuid());

        if (dc != null)
        {
            EventUtils.postEvent(new DeviceChannelChangedEvent(dc, ChannelType.Local, devInfo));
        }


    }

    public void onEvent(DiscoverCompletedEvent event)
    {
        // Only a completion that arrives while onWifi is waiting wakes it; any other completion
        // does nothing.
        if (isWait)
        {
            synchronized (this)
            {
                this.notify();
            }


            long useTime = Calendar.getInstance().getTimeInMillis() - beginTime;
            Log.i(TAG, "本次发现用时(毫秒)：" + useTime);
        }
    }

    @Override
    public void run()
    {
        List<IDevice> devices = new ArrayList<IDevice>(mapDevices.values());

        // Modes other than Broken, Mobil and Wifi post no event at all.
        if (mode == ConnectivtyMode.Broken)
        {
            for (IDevice dc : devices)
            {
                EventUtils.postEvent(new DeviceChannelChangedEvent(dc, ChannelType.None));
            }
        } else if (mode == ConnectivtyMode.Mobil)
        {
            for (IDevice dc : devices)
            {
                EventUtils.postEvent(new DeviceChannelChangedEvent(dc, ChannelType.Cloud));
            }
        } else if (mode == ConnectivtyMode.Wifi)
        {
            if (Build.IsDebugCloud)
            {
                for (IDevice dc : devices)
                {
                    EventUtils.postEvent(new DeviceChannelChangedEvent(dc, ChannelType.Cloud));
                }
            } else
            {
                onWifi();
            }
        }

        devices.clear();

        mapTimes.clear();
        mapTimes = null;

        mapDevices.clear();
        mapDevices = null;
    }

    private void onWifi()
    {
        // isWait is set before registering, so a completion delivered right after registration is
        // not ignored.
        isWait = true;
        bus.register(this);

        while (mapDevices.size() > 0)
        {
            //增加一次计数
            List<String> keys = new ArrayList<String>(mapDevices.keySet());
            for (String k : keys)
            {
                // Each pending device's counter rises before its round, so it reads 1 after the
                // first round and 3 after the third.
                mapTimes.put(k, mapTimes.get(k) + 1);
            }
            keys.clear();

            try
            {

                // The round starts while this lock is held, so a completion that comes before
                // wait() blocks in onEvent until this thread waits, and its notify is not lost.
                synchronized (this)
                {
                    DiscoverSender.getInstance().start();
                    beginTime = Calendar.getInstance().getTimeInMillis();
                    wait();
                }
            } catch (InterruptedException e)
            {
                // An interrupt ends the wait early; the loop still checks the pending devices and
                // may start another round.
                e.printStackTrace();
            }

            List<IDevice> devices = new ArrayList<IDevice>(mapDevices.values());
            String curSsid = WifiApi.getCurrentSsid();
            for (IDevice device : devices)
            {
                //判断是否属于同一个wifi
                boolean sameWifi = false;
                String devSsid = device.getSSID();
                // A null SSID on either side counts as a different network, so that device goes to
                // Cloud after the first round.
                if (curSsid != null && devSsid != null)
                    sameWifi = devSsid.equals(curSsid);

                String key = device.getKey().toString();
                int times = mapTimes.get(key);
                Log.i(TAG, String.format("%s 请求次数: %s", key, times));

                // For example, a device on the same SSID that never replies is checked with times
                // 1, 2 and 3 and moves to Cloud after the third round; once every device is
                // removed, the map is empty and the loop ends.
                if (!sameWifi || times >= 3)
                {
                    IDevice dc = mapDevices.remove(key);
                    // The result is null when onEvent has already removed the device and posted
                    // Local, so no Cloud event follows for it.
                    if (dc != null)
                        EventUtils.postEvent(new DeviceChannelChangedEvent(dc, ChannelType.Cloud));

                }
            }
            devices.clear();
        }


        isWait = false;
        // Unregistering after the loop stops later replies from reaching this object.
        bus.unregister(this);
    }

}
