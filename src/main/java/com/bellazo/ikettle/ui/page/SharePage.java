/*
 * Shows a grid of share targets and, when one is tapped, sends an image with a subject and text
 * straight to that app's activity. On view creation it first copies a raw drawable into an app
 * file, then lists the share targets and keeps those whose package starts with one of a few fixed
 * prefixes. The adapter reads the page's apps list, and each tap builds a fresh ACTION_SEND intent
 * that points at the copied file by name. SHARED_FILE_NAME is static and is reset from a string
 * resource on every copy, so createShareIntent uses whichever name was set last.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bellazo.common.api.MiscApi;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SharePage extends BasePage
{
	static private String SHARED_FILE_NAME = "shared.png";

	GridView gridView;

	List<ShareInfo> apps;

	AppAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frame_share, null);

		// The copy runs before the grid is built, so no item can be tapped before the file write
		// has been attempted.
		copyPrivateRawResourceToPubliclyAccessibleFile();
		gridView = (GridView) view.findViewById(R.id.gridView);
		// apps must be set before the adapter is attached, because getCount reads its size.
		apps = getSharedApp();
		adapter = new AppAdapter(cx);
		gridView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		gridView.destroyDrawingCache();
	}

	/**
	 * Holds what one grid cell needs: label and icon for display, plus package and activity class
	 * name to address the intent.
	 */
	class ShareInfo
	{
		String appName;
		String name;
		String packageName;
		Drawable icon;

	}

	class AppAdapter extends BaseAdapter
	{
		Context cx;

		public AppAdapter(Context cx)
		{
			this.cx = cx;
		}

		public int getCount()
		{
			return apps.size();
		}

		public Object getItem(int position)
		{
			return apps.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.frame_share_item, null);
			}

			final ShareInfo app = apps.get(position);

			// The item layout's root view is cast straight to TextView, so frame_share_item must
			// be a TextView; the icon is drawn above the label.
			TextView txtApp = (TextView) convertView;
			txtApp.setText(app.appName);
			// setCompoundDrawables draws nothing without bounds, so the icon is given a fixed 120
			// by 120 pixel box.
			app.icon.setBounds(0, 0, 120, 120);
			txtApp.setCompoundDrawables(null, app.icon, null, null);

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent it = createShareIntent();
					// Setting the component sends the intent directly to the chosen activity, with
					// no chooser shown.
					it.setComponent(new ComponentName(app.packageName, app.name));
					cx.startActivity(it);
				}
			});
			return convertView;
		}

	}

	/**
	 * Keeps, in the order returned by MiscApi.getShareTargets, each target whose package starts
	 * with any prefix; the break stops at the first match, so a target is added at most once even
	 * if two prefixes match.
	 */
	List<ShareInfo> getSharedApp()
	{
		PackageManager pm = cx.getPackageManager();
		List<ResolveInfo> list = MiscApi.getShareTargets(cx);

		List<ShareInfo> apps = new ArrayList<ShareInfo>();

		String[] shareFilter = { "com.sina.weibo", "com.tencent.mm", "com.tencent.WBlog" };
		for (ResolveInfo ri : list)
		{
			String pkName = ri.activityInfo.packageName;
			for (String filter : shareFilter)
			{
				if (pkName.startsWith(filter))
				{
					ShareInfo si = new ShareInfo();
					si.icon = ri.loadIcon(pm);
					si.appName = ri.loadLabel(pm).toString();
					si.packageName = ri.activityInfo.packageName;
					si.name = ri.activityInfo.name;
					apps.add(si);
					break;
				}
			}
		}
		return apps;
	}

	private Intent createShareIntent()
	{
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/*");
		it.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.share_subject));
		it.putExtra(Intent.EXTRA_TEXT, r.getString(R.string.share_text));
		// getFileStreamPath resolves the name in the app's files directory, the same place
		// openFileOutput wrote it.
		Uri uri = Uri.fromFile(cx.getFileStreamPath(SHARED_FILE_NAME));
		it.putExtra(Intent.EXTRA_STREAM, uri);
		return it;
	}

	/**
	 * Copies the raw drawable to a world-readable file so the receiving app can open it through a
	 * file URI. Open and read errors are caught and ignored, and each stream is closed in its own
	 * try so one failing close does not skip the other.
	 */
	@SuppressLint("WorldReadableFiles")
	private void copyPrivateRawResourceToPubliclyAccessibleFile()
	{
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		try
		{
			// For example, a share_image_name of "kettle" gives "kettle.png", and that name is
			// what later intents point at.
			SHARED_FILE_NAME = String.format("%s.png", getString(R.string.share_image_name));
			inputStream = getResources().openRawResource(R.drawable.shared);
			outputStream = cx.openFileOutput(SHARED_FILE_NAME, Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int length;
			try
			{
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((length = inputStream.read(buffer)) > 0)
				{
					outputStream.write(buffer, 0, length);
				}
			}
			catch (IOException e)
			{
			}
		}
		catch (FileNotFoundException e)
		{

		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
			}

			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}
}
