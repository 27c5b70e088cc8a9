/*
 * Turns kettle warm, notice and device I/O error events into user feedback: an alert sound from
 * the app's assets, a system notification that opens MainActivity, or a toast. The handler methods
 * follow greenrobot EventBus naming, so onEvent runs on the posting thread and onEventMainThread
 * on the main thread. Both event handlers share two helpers: startPlayRing picks and plays a sound
 * file, and Notify posts the notification. Both helpers use AppConst.AppContext, so it must be set
 * before any event arrives.
 */
package com.bellazo.ikettle.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.event.DeviceIOExceptionEvent;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.io.exception.InvalidConnectionException;
import com.bellazo.common.io.exception.SyncTimeoutException;
import com.bellazo.common.service.DisposeService;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.event.KetNoticeEvent;
import com.bellazo.ikettle.device.event.KetWarmEvent;
import com.bellazo.ikettle.entity.WorkWarm;
import com.bellazo.ikettle.entity.helper.WorkWarmHelper;
import com.bellazo.ikettle.ui.activity.MainActivity;

import de.greenrobot.event.EventBus;

public class NotifyService extends DisposeService implements IInitialize {

    /**
     * Decides which sound startPlayRing plays: WarmNotify uses the warm sound and every other
     * value uses the prompt sound.
     */
    public static enum NotifyType {
        ReportNotify,
        WarmNotify
    }


    /**
     * Created eagerly when the class is initialised; the private constructor keeps this the single
     * instance.
     */
    private static NotifyService instance = new NotifyService();

    public synchronized static NotifyService getInstance() {
        return instance;
    }


    EventBus bus = EventBus.getDefault();


    private NotifyService() {

    }


    @Override
    public void init(Object... params) {

    }



    /**
     * Ignores events with no warning or with the split code, then decides on the warning's AS
     * value whether to play a sound, post a notification, do both or do neither.
     */
    public void onEvent(KetWarmEvent e) {

        WorkWarm warm = e.getWorkWarm();
        if (warm.isNoWarm() || warm.getAS() == WorkWarmHelper.Split_Warm_CODE) {
            return;
        }

        IDevice device = e.getDevice();
        String devName = device.toString();
        String msg = String.format("%s:%s", devName, AppTextMsg.Nt_WarmMsg);

        int as = warm.getAS();

        // For example, AS 11 plays the sound and notifies, 12, 13 and 16 only play the sound, 15
        // and 17 only notify, and any other value does nothing.
        if (as == 11 || as == 12 || as == 13 || as == 16) {
            startPlayRing(NotifyType.WarmNotify);
        }
        if (as == 11 || as == 15 || as == 17) {
            Notify(AppTextMsg.Nt_WarmTitle, warm.getName(), msg);
        }
    }

    /**
     * Only EC_Complete plays the prompt sound and posts a notification; for a code not listed in
     * the switch, msg stays null.
     */
    public void onEvent(KetNoticeEvent e) {

        IDevice device = e.getDevice();
        int code = e.getNoticeCode();
        String devName = device.toString();

        if (code == KetNoticeEvent.EC_Complete) {
            startPlayRing(NotifyType.ReportNotify);
        }

        String msg = null;
        switch (code) {
            case KetNoticeEvent.EC_Complete:
                msg = String.format("%s:%s", devName, AppTextMsg.Ts_Event_Finish);
                break;

            case KetNoticeEvent.EC_Stoped:
                msg = String.format("%s:%s", devName, AppTextMsg.Ts_Event_Stop);
                break;

            case KetNoticeEvent.EC_Started:
                msg = String.format("%s:%s", devName, AppTextMsg.Ts_Event_Start);
                break;
        }


        if (code == KetNoticeEvent.EC_Complete) {
            Notify(AppTextMsg.Nt_EN_Finish_Ticker, AppTextMsg.Nt_EN_Finish_Title, msg);
        }
    }

    /**
     * Skips events with no exception, skips timeout and invalid-connection errors, and skips
     * events whose device name is null or whose message is null or empty; everything else is shown
     * as a toast on the main thread.
     */
    public void onEventMainThread(DeviceIOExceptionEvent e) {

        Exception ex = e.getException();
        if (ex == null) {
            return;
        }
        if ((ex instanceof SyncTimeoutException) || (ex instanceof InvalidConnectionException)) {
            return;
        }

        String dev = e.getDevice().getName();
        String cmd = ex.getMessage();

        if (dev == null || cmd == null || cmd.length() == 0) {
            return;
        }

        // %S upper-cases the text, so a message "write failed" is shown as "WRITE FAILED".
        String msg = String.format("%S", cmd);
        ToastApi.showToast(msg);
    }


    /**
     * Every call posts under the same id, notification_report_id, so a new notification replaces
     * the one already shown instead of adding another; tapping it opens MainActivity and dismisses
     * it.
     */
    private void Notify(String ticker, String title, String msg) {

        Context cx = AppConst.AppContext;

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mgrNotify = (NotificationManager) cx.getSystemService(ns);

        Notification.Builder builder = new Notification.Builder(cx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(ticker)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentText(msg);


        Intent intent = new Intent(cx, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(cx, 0, intent, 0);
        builder.setContentIntent(contentIntent);

        mgrNotify.notify(R.string.notification_report_id, builder.getNotification());

    }


    static final String WARM_FILE = "warm.mp3";
    static final String PROMPT_FILE = "prompt.mp3";

    /**
     * Builds the asset path, for example "rings/warm.mp3" for WarmNotify, and starts playback
     * asynchronously; any failure is only printed, so an event handler never gets an exception
     * from here.
     */
    private void startPlayRing(NotifyType notifyType) {
        String ringName = (notifyType == NotifyType.WarmNotify) ? WARM_FILE : PROMPT_FILE;
        ringName = String.format("rings/%s", ringName);

        Context cx = AppConst.AppContext;
        AssetManager assetManager = cx.getAssets();

        try {

            AssetFileDescriptor fd = assetManager.openFd(ringName);
            final MediaPlayer mp = new MediaPlayer();
            // The descriptor is closed in finally whether or not setDataSource works; on failure
            // the player is released first so it is not leaked, and the rethrow reaches the outer
            // catch.
            try {
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } catch (Exception e) {
                mp.release();
                throw e;
            } finally {
                fd.close();
            }

            // Releases each player when its sound ends, because every call creates a new
            // MediaPlayer and nothing else keeps a reference to it.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Preparation runs in the background and onPrepared starts playback, so the caller
            // returns at once and is not blocked.
            mp.prepareAsync();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
