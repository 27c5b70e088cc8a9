/*
 * Shows tips in a pull-to-refresh list, loading up to Update_Count (three) at a time from
 * TipsHelper on a background task. firstTime starts at the page's creation time and acts as a
 * cursor. Each load asks TipsHelper.getLast for tips relative to it, moves it to the date of the
 * last tip returned, and inserts the batch reversed at the top of the list. A load runs on every
 * resume and on every pull. Tapping a row or its web panel posts the TipsWeb page with the tip's
 * URL under the key "url".
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.Tips;
import com.bellazo.ikettle.entity.helper.TipsHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class TipsPage extends BasePage implements SwipeRefreshLayout.OnRefreshListener
{
	static final int Update_Count = 3;
	static final String URL = "url";

	ListView listView;
	SwipeRefreshLayout swipeLayout;
	TipsAdapter adapter;

	Date firstTime = Calendar.getInstance().getTime();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frame_tips, null);
		listView = (ListView) view.findViewById(R.id.listview);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		adapter = new TipsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// id is the tip's own id, because getItemId returns tips.getId(), so the tip is
				// looked up by id rather than by position.
				Tips tips = TipsHelper.getTips(id);
				goWebTips(tips.getWebUrl());
			}
		});
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		new ReadDBTask().execute(firstTime);
	}

	@Override
	public void onRefresh()
	{
		// The spinner is stopped and the next batch is read after a 200 ms delay on the main
		// thread.
		AsyncUtils.postTaskOnMainThread(new Runnable()
		{
			public void run()
			{
				swipeLayout.setRefreshing(false);
				new ReadDBTask().execute(firstTime);
			}
		}, 200);
	}

	private void goWebTips(String url)
	{
		Bundle bd = new Bundle();
		bd.putString(URL, url);
		UIManager.getInstance().postPage(PageKey.TipsWeb.toString(), bd);
	}

	class ReadDBTask extends AsyncTask<Date, Void, List<Tips>>
	{
		@Override
		protected List<Tips> doInBackground(Date... params)
		{
			// params[0] is the value firstTime had when execute was called.
			List<Tips> res = TipsHelper.getLast(params[0], Update_Count);
			return res;
		}

		@Override
		protected void onPostExecute(List<Tips> result)
		{
			// A null or empty result leaves both the list and the cursor unchanged.
			if (result != null && result.size() > 0)
			{
				// Must be read before insert, which reverses result in place. For example, a batch
				// [A, B, C] sets the cursor to C's date, is stored as [C, B, A] at positions 0 to
				// 2, and setSelection(2) then lands on A.
				firstTime = result.get(result.size() - 1).getDate();
				adapter.insert(result);
				listView.setSelection(result.size() - 1);
			}
			super.onPostExecute(result);
		}
	}

	class TipsAdapter extends BaseAdapter
	{
		@SuppressLint("SimpleDateFormat")
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		List<Tips> tipsList = new ArrayList<Tips>();

		public TipsAdapter()
		{

		}

		@Override
		public int getCount()
		{
			return tipsList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return tipsList.get(position);
		}

		/**
		 * Returns the tip's stored id, which the row click listener uses for the TipsHelper
		 * lookup.
		 */
		@Override
		public long getItemId(int position)
		{
			Tips tips = (Tips) getItem(position);
			return tips.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.frame_tips_item, null);
			}

			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			TextView txtSummary = (TextView) convertView.findViewById(R.id.txtSummary);
			final ImageView imgTips = (ImageView) convertView.findViewById(R.id.imgTips);
			View pnlWeb = convertView.findViewById(R.id.pnlViewWeb);

			final Tips tips = (Tips) getItem(position);

			txtTime.setText(tips.getDowntimeString());
			txtTitle.setText(tips.getTitle());
			txtDate.setText(sdf.format(tips.getDate()));
			txtSummary.setText(tips.getSummary());
			pnlWeb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goWebTips(tips.getWebUrl());
				}
			});

			// Only logs the list's layout size for debugging; it does not affect the row.
			ViewGroup.LayoutParams para = parent.getLayoutParams();

			Log.d("ui", "layout height0: " + para.height);
			Log.d("ui", "layout width0: " + para.width);

			// The row is cleared and tagged with its tip, so a late image of a tip it showed
			// before is dropped.
			imgTips.setImageDrawable(null);
			imgTips.setTag(tips);
			TipsHelper.getTipsImage(tips, new HttpUtils.GetWebImageCallback()
			{
				@Override
				public void onGetImage(Bitmap image)
				{
					if (image != null && imgTips.getTag() == tips)
					{
						// On a null image or an error, the row stays empty.
						imgTips.setImageBitmap(image);
					}
				}

				@Override
				public void onError(Exception e)
				{
				}
			});
			return convertView;
		}

		/**
		 * Reverses the caller's list in place and puts it before the current rows.
		 */
		public void insert(List<Tips> list)
		{
			Collections.reverse(list);
			tipsList.addAll(0, list);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Reverses the caller's list in place and adds it after the current rows.
		 */
		public void append(List<Tips> list)
		{
			Collections.reverse(list);
			tipsList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
}
