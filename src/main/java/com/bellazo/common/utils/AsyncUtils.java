/*
 * Helpers for running work on the main thread through one shared main-looper Handler, and for
 * starting background jobs. An IAsyncTask is adapted into an AsyncCallable whose hooks forward to
 * it. Both kinds of job are started by execute with the given params.
 */
package com.bellazo.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.async.IAsyncTask;

public class AsyncUtils {

	// One Handler on the main looper for posting and removing: removeCallbacks only finds what
	// the same Handler posted.
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void postTaskOnMainThread(Runnable r) {
		// The Handler is on the main looper, so r always runs on the main thread.
		mainHandler.post(r);
	}

	public static void postTaskOnMainThread(Runnable r, long delayMillis) {
		mainHandler.postDelayed(r, delayMillis);
	}

	public static void removeTaskOnMainThread(Runnable r) {
		mainHandler.removeCallbacks(r);
	}

	public static <Result> void postAsyncTask(AsyncCallable<Result> asyncTask, Object... params) {
		asyncTask.execute(params);
	}

	public static <Result> void postAsyncTask(final IAsyncTask<Result> asyncTask, Object... params) {
		// The adapter's doInBackground ignores params and calls run, while the pre-execute,
		// success and failure hooks forward one to one.
		AsyncCallable<Result> callable = new AsyncCallable<Result>() {
			@Override
			protected Result doInBackground(Object... params) throws Exception {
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
				// The Throwable is always wrapped in a new Exception, so the interface only deals
				// with Exception.
				asyncTask.onFailure(new Exception(r));
			}
		};
		callable.execute(params);
	}
	
	
	
	/**
	 * Starts one task of each kind, each returning null, using both postAsyncTask overloads.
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
