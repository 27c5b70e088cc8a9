/*
 * Runs a polling loop on a main-thread handler. Each round fetches the messages newer than
 * lastTime, moves lastTime up to the newest post time, saves it, and posts the other users'
 * messages as an event. init must run before polling so that lastTime starts from the saved value.
 * Sending, history queries and new-message checks read the current user on each call, and they
 * answer without making a request when no one is signed in.
 */
package com.bellazo.ikettle.service;

import android.os.Handler;
import android.os.Looper;

import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.service.DisposeService;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.entity.ChatMsg;
import com.bellazo.ikettle.event.ChatReceivedMsgEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客服聊天服务<br>
 * 通过 ChatRestHelper 查询、发送和接收当前用户的聊天消息；最后收到消息的时间保存为 AppSetting 的 LastChatTime。
 * REST calls start on the main thread, so their callbacks come back there.
 */
public class ChatService extends DisposeService implements IInitialize {

	/** 每次查询的历史记录条数 */
	static final int PageSize = 20;
	/** 接收新消息的间隔(毫秒) */
	static final int ReceivePeriod = 3000;

	private static ChatService instance = new ChatService();

	public synchronized static ChatService getInstance() {
		return instance;
	}

	private long lastTime;
	private boolean isReceiving;
	/**
	 * Bound to the main looper, so receiveTask and its rescheduling run on the main thread,
	 * whatever thread calls start or stop.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ChatService() {
	}

	@Override
	public void init(Object... params) {
		// Without a saved value this is zero, so the first poll asks for messages after the epoch.
		lastTime = Long.parseLong(AppSetting.getString(AppSetting.SettingKey.LastChatTime, "0"));
	}

	@Override
	public void dispose() {
		super.dispose();
		stopReceiveMsg();
	}

	/** 更新最后的消息时间 */
	public void updateLastTime(Date date) {
		setLastTime(date.getTime());
	}

	/** 开始定时接收新消息，收到他人的消息时发送 ChatReceivedMsgEvent */
	public void startReceiveMsg() {
		// Stopping first removes any queued task, so repeated starts leave a single poll pending.
		stopReceiveMsg();
		isReceiving = true;
		// The first poll runs after one period, not at once.
		handler.postDelayed(receiveTask, ReceivePeriod);
	}

	public void stopReceiveMsg() {
		isReceiving = false;
		handler.removeCallbacks(receiveTask);
	}

	public void sendMsg(String content, AsyncCallback<Boolean> callback) {
		User user = AuthManager.getInstance().getCurrentUser();
		if (user == null) {
			// When signed out no request is made, and the callback runs at once, on the caller's
			// thread, with false.
			callback.onSuccess(false);
		} else {
			ChatRestHelper.send(user.getUserId(), content, callback);
		}
	}

	/** 查询某时间之前的聊天记录 */
	public void queryBefore(Date date, AsyncCallback<List<ChatMsg>> callback) {
		User user = AuthManager.getInstance().getCurrentUser();
		if (user == null) {
			// Null, rather than an empty list, tells the caller that no one is signed in.
			callback.onSuccess(null);
		} else {
			ChatRestHelper.queryHistory(user.getUserId(), date, PageSize, callback);
		}
	}

	/** 是否有最后时间之后的新消息；未登录时为 false */
	public void checkNewMsg(AsyncCallback<Boolean> callback) {
		User user = AuthManager.getInstance().getCurrentUser();
		if (user == null) {
			callback.onSuccess(false);
		} else {
			ChatRestHelper.queryNew(user.getUserId(), new Date(lastTime), callback);
		}
	}

	private void setLastTime(long time) {
		lastTime = time;
		AppSetting.setString(AppSetting.SettingKey.LastChatTime, String.valueOf(time));
	}

	private Runnable receiveTask = new Runnable() {
		@Override
		public void run() {
			final User user = AuthManager.getInstance().getCurrentUser();
			if (user == null) {
				// While signed out, the loop keeps ticking without a request, so receiving resumes
				// by itself after sign-in.
				handler.postDelayed(this, ReceivePeriod);
				return;
			}
			ChatRestHelper.receive(user.getUserId(), new Date(lastTime), new AsyncCallback<List<ChatMsg>>() {
				@Override
				public void onSuccess(List<ChatMsg> result) {
					if (result != null && !result.isEmpty()) {
						// The page shows sent messages itself, so only others' messages are posted.
						List<ChatMsg> list = new ArrayList<ChatMsg>();
						// Starting from lastTime keeps it from moving back; for example, lastTime
						// 5000 with posts at 4000 and 7000 gives 7000.
						long time = lastTime;
						for (ChatMsg msg : result) {
							time = Math.max(time, msg.getPostTime());
							if (msg.getUserId() != user.getUserId()) {
								list.add(msg);
							}
						}
						// The user's own messages also advance the time, although they are not
						// posted.
						setLastTime(time);
						if (!list.isEmpty()) {
							EventUtils.postEvent(new ChatReceivedMsgEvent(list));
						}
					}
					// Both outcomes reschedule, so a failed request does not end the polling.
					next();
				}

				@Override
				public void onFailure(Exception e) {
					next();
				}
			});
		}

		private void next() {
			if (isReceiving) {
				// Removing first keeps a single task pending, even if start was called while this
				// request was in flight.
				handler.removeCallbacks(receiveTask);
				handler.postDelayed(receiveTask, ReceivePeriod);
			}
		}
	};
}
