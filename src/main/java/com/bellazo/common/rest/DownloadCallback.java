/*
 * Listener for the lifecycle of a file download: start, percent progress, finish, and success with
 * the file or failure.
 */
package com.bellazo.common.rest;

import java.io.File;

public interface DownloadCallback {

	public void onSuccess(File file);

	public void onStart();

	public void onProgress(int percent);

	public void onFinish();

	public void onFailure(Throwable error);
}
