/*
 * Runs file downloads through the system DownloadManager and reports each finished one to a
 * listener. A FileDownloadTask checks the service through getDownloadManager, writes into the
 * app's external Downloads folder, enqueues the request and registers a receiver for
 * ACTION_DOWNLOAD_COMPLETE that waits for its own download id. That receiver asks isSuccessful for
 * the status before it calls the listener with the file's Uri. An AppDownloadTask is a
 * FileDownloadTask whose listener passes the file to PackageApi.installApk.
 */
package com.bellazo.common.api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.bellazo.common.Const;
import com.bellazo.common.R;

import java.io.File;

/**
 * Downloads through the system DownloadManager. download throws when that service is unusable, so
 * the caller can fetch the file another way.
 */
public class DownloadApi {

	/**
	 * Package of the platform's downloads provider; its enabled state is checked before the
	 * DownloadManager is used.
	 */
	static final String DownloadsPackage = "com.android.providers.downloads";

	public interface DownloadListener {
		/**
		 * @param fileUri a file:// Uri of the downloaded file
		 */
		void onDownloadCompleted(Uri fileUri);
	}

	/**
	 * A task that installs the downloaded APK.
	 */
	public static AppDownloadTask newAppDownloadTask(String tag, String url) {
		return new AppDownloadTask(tag, url);
	}

	public static FileDownloadTask newFileDownloadTask(String tag, String url, DownloadListener listener) {
		return new FileDownloadTask(tag, url, listener);
	}

	public static class FileDownloadTask {
		protected String tag;
		protected String url;
		protected DownloadListener listener;

		FileDownloadTask(String tag, String url, DownloadListener listener) {
			this.tag = tag;
			this.url = url;
			this.listener = listener;
		}

		public void download(String fileName, String title) {
			enqueue(fileName, title, null);
		}

		/**
		 * Starts the download into the app's external download folder; the listener hears of it
		 * when it succeeds.
		 */
		protected void enqueue(String fileName, String title, String description) {
			final Context cx = Const.AppContext;
			final DownloadManager dm = getDownloadManager(cx);
			// getExternalFilesDir returns null when shared storage is unavailable, and that is
			// reported with the download-service error.
			File dir = cx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null)
				throw new IllegalStateException(cx.getString(R.string.error_download_service));
			dir.mkdirs();
			final File file = new File(dir, fileName);
			// Deleted first so the file handed to the listener is the one this download writes,
			// not a leftover.
			if (file.exists())
				file.delete();

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(title);
			if (description != null)
				request.setDescription(description);
			request.setDestinationUri(Uri.fromFile(file));
			final long id = dm.enqueue(request);
			Log.i(tag, "download " + url + " as " + id);

			// The broadcast comes for every download, so the receiver ignores other ids and
			// unregisters itself on the first broadcast for its own id, whether that download
			// succeeded or not.
			cx.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
						return;
					cx.unregisterReceiver(this);
					// A status other than success, and also a success with no listener, goes to
					// the warning branch.
					if (isSuccessful(dm, id) && listener != null)
						listener.onDownloadCompleted(Uri.fromFile(file));
					else
						Log.w(tag, "download " + id + " failed");
				}
			}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	public static class AppDownloadTask extends FileDownloadTask {

		AppDownloadTask(String tag, String url) {
			super(tag, url, new DownloadListener() {
				@Override
				public void onDownloadCompleted(Uri fileUri) {
					PackageApi.installApk(Const.AppContext, fileUri);
				}
			});
		}

		/**
		 * Also sets the notification description; the inherited two-argument download passes none.
		 */
		public void download(String fileName, String title, String description) {
			enqueue(fileName, title, description);
		}
	}

	/**
	 * The system DownloadManager; throws when the download service is missing or disabled.
	 */
	static DownloadManager getDownloadManager(Context cx) {
		String error = cx.getString(R.string.error_download_service);
		int state;
		// getApplicationEnabledSetting throws IllegalArgumentException when the downloads package
		// is not installed, which becomes the same IllegalStateException as a disabled one.
		try {
			state = cx.getPackageManager().getApplicationEnabledSetting(DownloadsPackage);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(error, e);
		}
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
			throw new IllegalStateException(error);

		DownloadManager dm = (DownloadManager) cx.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm == null)
			throw new IllegalStateException(error);
		return dm;
	}

	/**
	 * Reads the one row for id; a null cursor, no row or any status but STATUS_SUCCESSFUL counts
	 * as failure, and the cursor is closed in every case.
	 */
	static boolean isSuccessful(DownloadManager dm, long id) {
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		if (c == null)
			return false;
		try {
			return c.moveToFirst()
					&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		} finally {
			c.close();
		}
	}
}
