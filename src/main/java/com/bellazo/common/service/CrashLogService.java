package com.bellazo.common.service;

import android.os.Looper;
import android.util.Log;

import com.bellazo.common.Build;
import com.bellazo.common.Const;
import com.bellazo.common.R;
import com.bellazo.common.api.PackageApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.event.AppCrashedEvent;
import com.bellazo.common.utils.EventUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns an uncaught exception into a crash log, posted as AppCrashedEvent for App to report.
 */
public class CrashLogService implements Thread.UncaughtExceptionHandler {

	private static CrashLogService instance = new CrashLogService();

	public static synchronized CrashLogService getInstance() {
		return instance;
	}

	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Only the first crash is reported, so a failing report cannot loop. */
	private boolean isCrashed;

	private CrashLogService() {
	}

	/**
	 * Installs this service as the default handler; the one before it still runs after the log.
	 */
	public void init() {
		isCrashed = false;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (isCrashed) {
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, ex);
			return;
		}
		isCrashed = true;
		String log = buildLog(thread, ex);
		Log.e("app", log);
		try {
			ToastApi.showLongInThread(R.string.error_app_crashed);
			// The report is posted from this thread; its REST handler needs a looper here.
			if (Looper.myLooper() == null)
				Looper.prepare();
			if (!Build.IsDebug || Build.IsDebugCrashReport)
				EventUtils.postEvent(new AppCrashedEvent(log));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private String buildLog(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		if (Const.AppContext != null)
			pw.println("version: " + PackageApi.getVersionName(Const.AppContext) + " ("
					+ PackageApi.getVersionCode(Const.AppContext) + ")");
		pw.println("device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
				+ android.os.Build.VERSION.RELEASE);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
