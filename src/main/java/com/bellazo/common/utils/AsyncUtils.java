package com.bellazo.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.async.IAsyncTask;

public class AsyncUtils {

	/**
	 * Delayed tasks go through this one handler: removeCallbacks only finds what its own handler
	 * posted, so removeTaskOnMainThread must use the handler that queued the task.
	 */
	private static Handler delayHandler = new Handler(Looper.getMainLooper());

	public static void postTaskOnMainThread(Runnable r) {
		// Each call builds a new Handler on the main looper, so r always runs on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		if (handler != null)
			handler.post(r);
	}

	public static void postTaskOnMainThread(Runnable r, long delayMillis) {
		Handler handler = delayHandler;
		if (handler != null)
			handler.postDelayed(r, delayMillis);
	}

	public static void removeTaskOnMainThread(Runnable r) {
		Handler handler = delayHandler;
		if (handler != null)
			handler.removeCallbacks(r);
	}

	public static <Result> void postAsyncTask(AsyncCallable<Result> asyncTask, Object... params) {
		asyncTask.execute(params);
	}

	/**
	 * Adapts an IAsyncTask to an AsyncCallable. Failures are wrapped in a new Exception, so the
	 * original Throwable is its cause.
	 */
	public static <Result> void postAsyncTask(final IAsyncTask<Result> asyncTask, Object... params) {
		AsyncCallable<Result> callable = new AsyncCallable<Result>() {
			@Override
			protected Result doInBackground(Object... params) throws Exception {
				// The task's result is passed on to onSuccess.
				return asyncTask.run();
			}

			protected void onPreExecute() {
				asyncTask.onPreExecute();
			};

			@Override
			protected void onSuccess(Result result) {
				asyncTask.onSuccess(result);
			}

			@Override
			protected void onFailure(Throwable r) {
				asyncTask.onFailure(new Exception(r));
			}
		};
		callable.execute(params);
	}
	
	
	
	/**
	 * Shows both overloads. Each task returns null and ignores its callbacks.
	 */
	public static void test() {
		AsyncUtils.postAsyncTask(new AsyncCallable<String>() {
			@Override
			protected String doInBackground(Object... params) throws Exception {
				return null;
			}
		});

		AsyncUtils.postAsyncTask(new IAsyncTask<String>() {
			@Override
			public String run() {
				return null;
			}

			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(Exception e) {
			}
		});
	}
}
