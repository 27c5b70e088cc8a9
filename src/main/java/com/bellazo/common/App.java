/*
 * Base application class that fills the shared Const fields when it starts, then runs subclass
 * initialisation on a background task and announces its end through the event bus. It keeps a list
 * of live activities: addActivity and removeActivity maintain it, and exit and dispose finish
 * every activity in it. A crash event reaching onEvent disposes the app and hands the crash log to
 * onReportBug, which subclasses may override.
 */
package com.bellazo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bellazo.common.api.NetworkApi;
import com.bellazo.common.api.TelephonyApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.event.AppCrashedEvent;
import com.bellazo.common.event.AppInitCompletedEvent;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.service.CrashLogService;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class App extends Application implements IDispose {

	protected EventBus bus = EventBus.getDefault();
	protected List<Activity> activityList = new ArrayList<Activity>();
	protected Context cx;
	public final static String TAG = "app";

	/**
	 * Volatile because the background init task writes it while other threads read it through
	 * isInited().
	 */
	protected volatile boolean isInited;

	/**
	 * 退出程序
	 */
	public void exit() {
		for (Activity act : activityList) {
			act.finish();
		}

		System.exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "App created...");
		// Registering lets the bus deliver AppCrashedEvent to onEvent; dispose undoes it.
		bus.register(this);

		cx = getApplicationContext();
		// Runs before the crash log service and the async init, so both already find
		// Const.AppContext and the storage paths set.
		globalSetting(cx);
		CrashLogService.getInstance().init();
		AsyncUtils.postAsyncTask(new AsyncCallable<Void>() {
			@Override
			protected Void doInBackground(Object... params) throws Exception {
				long begin = Calendar.getInstance().getTimeInMillis();
				try {
					onAppInit();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					long time = Calendar.getInstance().getTimeInMillis() - begin;
					Log.i(TAG, "TimeInMillis of onAppInit:" + time);
					// Set in finally, so the flag turns true and the completion event is posted
					// even when onAppInit throws.
					isInited = true;
					EventUtils.postEvent(new AppInitCompletedEvent());
				}
				return null;
			}
		});
	}

	/**
	 * Hook for subclasses; it runs off the main thread, between App creation and
	 * AppInitCompletedEvent.
	 */
	protected void onAppInit() {

	}

	@Override
	public void dispose() {
		clearActivityList();
		bus.unregister(this);
		EventBus.clearCaches();
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Dispose comes first, so activities are finished and the bus is released before the log is
	 * reported.
	 */
	public void onEvent(AppCrashedEvent event) {
		dispose();
		String log = event.getCrashLog();
		onReportBug(log);
	}

	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		this.activityList.remove(activity);
	}

	protected void clearActivityList() {
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}

		activityList.clear();
	}

	protected void globalSetting(Context cx) {
		Const.AppContext = cx;
		Const.App = this;
		Const.MAC = NetworkApi.getLocalMacAddress(cx);
		Const.IMEI = TelephonyApi.getIMEI(cx);
		Const.PhoneNum = TelephonyApi.getPhoneNumber(cx);
		Const.SdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The internal cache serves while external storage is not mounted.
		File cacheDir = cx.getExternalCacheDir();
		Const.CachePath = (cacheDir != null ? cacheDir : cx.getCacheDir()).getPath();
		Const.ImageCachePath = String.format("%s/%s", Const.CachePath, "image");
	}

	protected void onReportBug(String bugLog) {
		Log.e(TAG, bugLog);
	}
}
