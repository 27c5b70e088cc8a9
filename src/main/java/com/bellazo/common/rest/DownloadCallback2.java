/*
 * Reduced download listener that reports only the downloaded file or the failure.
 */
package com.bellazo.common.rest;

import java.io.File;

public interface DownloadCallback2 {

	public void onSuccess(File file);

	public void onFailure(Throwable error);
}
