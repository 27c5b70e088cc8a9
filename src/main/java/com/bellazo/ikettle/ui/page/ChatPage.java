/*
 * Chat screen backed by the shared ChatService. On creation it loads the history from before the
 * current time, and on success it records that time in the service. Receiving is started when the
 * page attaches and stopped when it detaches. Messages received through ChatReceivedMsgEvent are
 * appended and the list scrolls to the bottom. Pull-to-refresh loads messages older than the
 * earliest one shown and puts them at the top. A sent message is appended only after the service
 * confirms it.
 */
package com.bellazo.ikettle.ui.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.CalendarUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.ChatMsg;
import com.bellazo.ikettle.event.ChatReceivedMsgEvent;
import com.bellazo.ikettle.service.ChatService;
import com.bellazo.ikettle.ui.BasePage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatPage extends BasePage implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Three minutes in milliseconds. A message posted within this span of the one before it shows
	 * no timestamp.
	 */
	static final int ChatTimeSpan = 180 * 1000;

	EditText editMsg;
	ListView listView;
	SwipeRefreshLayout swipeLayout;
	ChatAdapter adapter;

	ChatService cs = ChatService.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_chat, null);
		editMsg = (EditText) view.findViewById(R.id.editMsg);
		View btnSend = view.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,  
		        android.R.color.holo_blue_bright, android.R.color.holo_orange_light);  
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// The time is captured before the query so that the same moment is both the query boundary
		// and the recorded last time.
		final Date now = Calendar.getInstance().getTime();
		queryHistory(now, new AsyncCallback<Void>(){

			@Override
			public void onSuccess(Void result) {
				// The last time is recorded only when the history query succeeds. On failure the
				// service keeps its previous value.
				cs.updateLastTime(now);
			}

			@Override
			public void onFailure(Exception e) {
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Receiving messages is tied to the fragment's attachment, so no events are fetched while
		// the page is detached.
		cs.startReceiveMsg();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cs.stopReceiveMsg();
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {

			case R.id.btnSend:

				sendMsg();

				break;
			}
		} catch (Exception ex) {
			// Any exception from sending is shown to the user as a toast with its message.
			ToastApi.showToast(ex.getMessage());
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped and the older history is fetched 200 ms after the pull, on the
		// main thread.
		AsyncUtils.postTaskOnMainThread(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
				// With an empty list this is the current time, so the first pull loads the latest
				// history.
				Date date = adapter.getEarlyTime();
				queryHistory(date, null);
			}
		}, 200);
	}

	/**
	 * Runs on the main thread with newly received messages. They go to the end of the list, and
	 * the view jumps to the last item.
	 */
	public void onEventMainThread(ChatReceivedMsgEvent event) {
		List<ChatMsg> subList = event.getMsgList();
		adapter.appendList(subList);
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendMsg() {
		final String content = editMsg.getText().toString();
		// Empty input is ignored without any message.
		if (!Strings.isNullOrEmpty(content)) {
			cs.sendMsg(content, new AsyncCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					// The text is cleared and the message shown only when the service reports
					// true. When it reports false, the input is kept and a failure toast appears.
					if (result) {
						ChatMsg msg = new ChatMsg(content);
						editMsg.setText(null);
						adapter.appendMsg(msg);
						listView.setSelection(adapter.getCount() - 1);
					}
					else {
						ToastApi.showToast(getString(R.string.feedback_sendFailure));
					}
				}

				@Override
				public void onFailure(Exception e) {
					ToastApi.showToast(e.getMessage());
				}
			});
		}
	}

	private void queryHistory(Date date, final AsyncCallback<Void> callback) {
		cs.queryBefore(date, new AsyncCallback<List<ChatMsg>>() {

			@Override
			public void onSuccess(List<ChatMsg> result) {
				// The caller's callback runs before the results are inserted, and it runs even
				// when the result is null.
				if (callback != null) {
					callback.onSuccess(null);
				}
				if (result != null) {
					// Older messages are put in front of the list. The scroll to the top is
					// delayed 200 ms so that the list has updated before it moves.
					adapter.insertList(result);
					AsyncUtils.postTaskOnMainThread(new Runnable() {

						@Override
						public void run() {
							listView.setSelection(0);
						}
					}, 200);
				}
			}

			@Override
			public void onFailure(Exception e) {
				if (callback != null) {
					callback.onFailure(e);
				}
				// A toast with the error is shown on every failure, whether or not a callback was
				// given.
				ToastApi.showToast(e.getMessage());
			}
		});
	}

	/**
	 * Holds messages oldest first. insertList adds to the front, while appendMsg and appendList
	 * add to the end.
	 */
	class ChatAdapter extends BaseAdapter {

		private List<ChatMsg> msgList = Lists.newArrayList();

		public ChatAdapter() {

		}

		public void appendMsg(ChatMsg msg) {
			msgList.add(msg);
			notifyDataSetChanged();
		}

		public void appendList(List<ChatMsg> subList) {
			msgList.addAll(subList);
			notifyDataSetChanged();
		}

		public void insertList(List<ChatMsg> subList) {
			msgList.addAll(0, subList);
			notifyDataSetChanged();
		}

		public Date getEarlyTime() {
			// Returns the date of the first, oldest message, or the current time when there are
			// none.
			return (msgList != null && msgList.size() > 0) ? msgList.get(0)
					.getDate() : Calendar.getInstance().getTime();
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever older messages are put in front.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ChatMsg entity = msgList.get(position);
			boolean isComMsg = entity.isIncoming();

			// Incoming messages use the left layout, and the user's own messages use the right
			// layout.
			if (isComMsg) {
				convertView = LayoutInflater.from(cx).inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = LayoutInflater.from(cx).inflate(
						R.layout.chatting_item_msg_text_right, null);
			}
			convertView.setTag(entity);

			TextView txtTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.tv_username);
			TextView txtMsg = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			ImageView imgFace = (ImageView) convertView
					.findViewById(R.id.iv_userhead);

			// The first item always shows its time. For example, a previous message at 10:00:00
			// and this one at 10:02:30 differ by 150000 ms, which is under 180000 ms, so the time
			// is hidden.
			if (isJustNow(position)) {
				txtTime.setVisibility(View.GONE);
			} else {
				txtTime.setText(getDateString(entity.getDate()));
				txtTime.setVisibility(View.VISIBLE);
			}

			txtMsg.setText(entity.getContent());
			txtName.setText(entity.getNickname());// 获取发送者名字
			imgFace.setImageBitmap(entity.getUserFace());// 获取发送者头像

			return convertView;
		}

		private boolean isJustNow(int position) {
			boolean justNow = false;
			if (position > 0 && position < msgList.size()) {
				ChatMsg curMsg = msgList.get(position);
				ChatMsg prevMsg = msgList.get(position - 1);
				if (curMsg.getPostTime() - prevMsg.getPostTime() < ChatTimeSpan) {
					justNow = true;
				}
			}
			return justNow;
		}

		private String getDateString(Date date) {
			String res;
			// The day part is today, yesterday or the day before yesterday, and older dates are
			// formatted with the SDF_Date pattern.
			if (CalendarUtils.isToday(date)) {
				res = getString(R.string.SDF_Today);
			} else if (CalendarUtils.isYestoday(date)) {
				res = getString(R.string.SDF_Yestoday);
			} else if (CalendarUtils.isBeforeYestoday(date)) {
				res = getString(R.string.SDF_BeforeYestoday);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(
						getString(R.string.SDF_Date));
				res = sdf.format(date);
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int hour = date.getHours();
			String pattern;
			// Hour bands: 0–6 early morning, 7–12 morning, 13–18 afternoon and 19–23 night. For
			// example, 12:30 has hour 12 and gets the morning pattern. The result is the day
			// label, a space, then the time in that pattern.
			if (hour <= 6) {
				pattern = getString(R.string.SDF_EarlyMoning);
			} else if (hour > 6 && hour <= 12) {
				pattern = getString(R.string.SDF_Morning);
			} else if (hour > 12 && hour <= 18) {
				pattern = getString(R.string.SDF_Afternoon);
			} else {
				pattern = getString(R.string.SDF_Night);
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return res + " " + sdf.format(date);
		}
	}
}
