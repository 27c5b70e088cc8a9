/*
 * Replaces the client that RestHelper shares with a SyncHttpClient when this class loads; a later
 * RestHelper.init swaps it back.
 */
package com.bellazo.common.rest;

import com.loopj.android.http.SyncHttpClient;

public class SyncRestHelper extends RestHelper {

	static {
		client = new SyncHttpClient();
	}
}
