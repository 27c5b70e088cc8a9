/*
 * Runs LAN device discovery rounds from one shared instance. Each round's background thread opens
 * a broadcast channel and a multicast channel, sends a discovery request on each every 200 ms up
 * to ten times, and collects the replies. The channel watcher turns each reply into a
 * DiscoverResponseEvent and adds the device to a shared synchronized set, which drops repeats by
 * guid. When the loop ends, the thread copies the set, disposes the channels and posts a
 * DiscoverCompletedEvent carrying the copy. start, stop and the thread's cleanup synchronize on
 * the instance, so one round's cleanup cannot dispose the channels of a newer round.
 */
package com.bellazo.common.emw.discover;

import android.util.Log;

import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;
import com.bellazo.common.emw.discover.event.DiscoverResponseEvent;
import com.bellazo.common.emw.discover.io.BoradcastChannel;
import com.bellazo.common.emw.discover.io.DiscoverReponseMsg;
import com.bellazo.common.emw.discover.io.DiscoverRequestMsg;
import com.bellazo.common.emw.discover.io.MulticastChannel;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.utils.EventUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DiscoverSender
{
    public static final String TAG = "discover";

    private static final String KEY_BoradcastPort = "BoradcastPort";
    private static final String KEY_MulticastHost = "MulticastHost";
    private static final String KEY_MulticastPort = "MulticastPort";
    private static final String KEY_BoradcastHost = "BoradcastHost";

    /**
     * Hosts and ports are read from preferences once, when the class loads; later changes to those
     * preferences are not seen by this class.
     */
    private static final int BoradcastPort = PreferenceApi.getInt(KEY_BoradcastPort, 8090);
    private static final int MulticastPort = PreferenceApi.getInt(KEY_MulticastPort, 9090);
    private static final String MulticastHost = PreferenceApi.getString(KEY_MulticastHost, "239.128.128.128");

    private static final String BoradcastHost = PreferenceApi.getString(KEY_BoradcastHost, "255.255.255.255");

    private static final int MAX_COUNT = 10;
    private static final int SEND_PERIOD = 200;
    /**
     * A full round sends for 200 × 10 = 2000 ms, and 500 ms more gives 2500 ms.
     */
    public static final int DURATION = SEND_PERIOD * MAX_COUNT + 500;

    private static DiscoverSender instance = new DiscoverSender();

    private boolean enableBoradcast = true;
    private boolean enableMulticast = true;

    private boolean isRunning = false;
    private int times;
    /**
     * Counts resets over the instance's lifetime and is used only in the log line.
     */
    private int resetTimes;
    private BoradcastChannel boradcast;
    private MulticastChannel multicast;

    /**
     * Synchronized because the watcher's callbacks add to the set while the send thread copies and
     * clears it.
     */
    private Set<DeviceInfo> devNodes = Collections.synchronizedSet(new HashSet<DeviceInfo>());

    private Thread thSend;

    public static synchronized DiscoverSender getInstance()
    {
        return instance;
    }

    public void dispose()
    {
        stop();

        if(devNodes!=null){
            devNodes.clear();
        }


    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public synchronized void start()
    {
        // A second start during a round does not spawn a thread; reset sets times back to 0, so
        // the running loop sends MAX_COUNT more times. A round's thread counts from its start,
        // before it sets isRunning.
        if (isRunning || thSend != null)
        {
            reset();
        } else
        {
            // Disposes any channels left from an earlier round before the new thread opens fresh
            // ones.
            stop();

            thSend = new Thread(sendRunnable);
            thSend.setName("Discover SendThread");
            thSend.setPriority(Thread.MIN_PRIORITY);
            thSend.start();
        }

    }


    public synchronized void stop()
    {
        // Clearing the flag ends the send loop at its next check. The interrupt wakes the thread
        // from Thread.sleep, which throws and falls through to the thread's finally block.
        isRunning = false;

        try
        {
            {
                if (thSend != null)
                    thSend.interrupt();
            }

            {
                if (boradcast != null)
                    boradcast.dispose();
            }

            {
                if (multicast != null)
                    multicast.dispose();
            }

        } catch (Exception e)
        {
        } finally
        {
            // The fields are nulled in finally, so a dispose that throws still leaves the instance
            // ready for a new start.
            boradcast = null;
            multicast = null;
            thSend = null;
        }
    }

    private void reset()
    {
        if (devNodes != null)
            devNodes.clear();

        times = 0;
        resetTimes++;

        Log.d(TAG, "DiscoverServer restTims: " + resetTimes);
    }

    private Runnable sendRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // If a round is already marked running, this thread returns at once and neither opens
            // channels nor posts an event.
            if (isRunning) return;

            isRunning = true;
            Log.i(TAG, "DiscoverServer is started");

            int count = 0;
            try
            {
                {
                    if (enableBoradcast)
                    {
                        boradcast = new BoradcastChannel();
                        boradcast.init(BoradcastHost, BoradcastPort);

                        boradcast.registWatcher(watcher);
                        boradcast.open(null);

                    }
                }

                {
                    if (enableMulticast)
                    {
                        multicast = new MulticastChannel();
                        multicast.init(MulticastHost, MulticastPort);
                        multicast.registWatcher(watcher);
                        multicast.open(null);

                    }
                }

                if (enableBoradcast || enableMulticast)
                {
                    devNodes.clear();
                    DiscoverRequestMsg cmd = new DiscoverRequestMsg();

                    // times is a field, so reset can set it back to 0 and lengthen the running
                    // round. count is local and keeps the total number of sends, so after a reset
                    // during a round it ends above MAX_COUNT.
                    for (times = 0; isRunning && (times < MAX_COUNT); times++)
                    {

                        if (boradcast != null)
                            boradcast.send(cmd, null);

                        if (multicast != null)
                            multicast.send(cmd, null);

                        Thread.sleep(SEND_PERIOD);

                        count++;
                    }

                }

            } catch (Exception e)
            {
                Log.w(TAG, "DiscoverServer ended by " + e);
            } finally
            {
                Log.i(TAG, "DiscoverServer is stopped, times count:" + count);

                // Copied before dispose clears devNodes, so the completion event still holds this
                // round's devices.
                Set<DeviceInfo> found = new HashSet<DeviceInfo>(devNodes);
                // Closes both channels and clears the set, so the next round starts empty; unless
                // stop() and start() already gave the channels to a newer round's thread.
                synchronized (DiscoverSender.this)
                {
                    if (thSend == null || thSend == Thread.currentThread())
                        dispose();
                }

                // The completion event is posted on every exit path, including exceptions and
                // stop(); after dispose, so that a handler's new request starts a new round.
                EventUtils.postEvent(new DiscoverCompletedEvent(found));
            }

        }
    };

    private IChannelWatcher watcher = new IChannelWatcher()
    {
        @Override
        public void onConnectionChanged(IChannel channel, boolean isConnected)
        {

        }

        @Override
        public void onMsgReceived(IChannel channel, IMsg msg)
        {
            if (msg instanceof DiscoverReponseMsg)
            {
                DiscoverReponseMsg cmd = (DiscoverReponseMsg) msg;
                DeviceInfo devInfo = cmd.getDeviceInfo();
                String ip = devInfo.getString(DeviceInfo.Param_IP);
                if (ip != null && !ip.equals("10.10.10.1"))//过滤网关设备
                {
                    // The response event is posted for every reply, repeats included; only the set
                    // and the log line are deduplicated.
                    EventUtils.postEvent(new DiscoverResponseEvent(devInfo));

                    // add returns true only for a guid not yet in the set.
                    boolean isNew = devNodes.add(devInfo);
                    if (isNew)
                    {
                        // The log line is labelled by the type of channel that delivered the
                        // reply.
                        String source = "广播";
                        if (channel instanceof MulticastChannel)
                            source = "组播";

                        Log.i(TAG, new StringBuilder(source).append("发现 :").append(devInfo.toString()).toString());
                    }
                }
            }
        }
    };


}
