/*
 * Base behaviour shared by concrete devices: it tracks connection, channel type, auth state and
 * network mode, and reacts to connectivity, channel, connector, message and I/O-error events
 * addressed to this exact instance. Construction starts two self-rescheduling main-thread tasks: a
 * reconnect check every ReconnectPeriod ms and a status update every UpdatePeriod ms. Both run
 * until dispose removes them. Subclasses do the real work in the onReconnect, onUpdateStatus,
 * onReceivedMessage, onChannelChanged and onConnectedChanged hooks, and call the base versions to
 * keep this shared state consistent.
 */
package com.bellazo.common.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bellazo.common.Const;
import com.bellazo.common.api.MiscApi;
import com.bellazo.common.device.event.DeviceChannelChangedEvent;
import com.bellazo.common.device.event.DeviceIOExceptionEvent;
import com.bellazo.common.event.ConnectivtyModeChangedEvent;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.event.ConnectorChangedEvent;
import com.bellazo.common.io.event.MessageReceivedEvent;
import com.bellazo.common.io.event.UnregistChannelEvent;
import com.bellazo.common.io.exception.SyncTimeoutException;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.service.ConnectivtyMode;
import com.bellazo.common.service.DisposeService;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.EventUtils;

public abstract class AbsDevice extends DisposeService implements IDevice
{
	protected static final String TAG = "device";
	protected Context cx = Const.AppContext;  
	protected ChannelType channelType = ChannelType.None;
	protected AuthState authState = AuthState.Unknown;
	/**
	 * Within this class it changes only in onConnectedChanged; the reconnect task acts only while
	 * it is false.
	 */
	protected boolean isConnected;
	protected IDeviceParams devParams;
	protected IChannel channel;
	protected ConnectivtyMode netMode = ConnectivtyMode.Unknown;
	
	protected boolean autoReconnect = true;
	protected boolean autoUpdate = true;
	protected int ReconnectPeriod = 3000;
	protected int UpdatePeriod = 5000;
	/**
	 * Counts sync timeouts seen while connected; any received message and any disconnect reset it
	 * to 0.
	 */
	protected int errCount = 0;
	
	public AbsDevice()
	{
		// Field initializers have already run, so both runnables exist; their first runs come only
		// after ReconnectPeriod or UpdatePeriod ms.
		setTimerWorker(true);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		postEvent(new UnregistChannelEvent(this));
		// The self-rescheduling tasks end here; they would keep the device alive.
		stopReconnectTask();
		stopUpdate();
		handler = null;
	}
	
	@Override
	public boolean isVirtual()
	{
		return false;
	}
	
	@Override
	public boolean isConnected() {
		return isConnected;
	}
	
	@Override
	public IDeviceParams getDeviceParams()
	{
		return devParams;
	}

	@Override
	public AuthState getAuthState()
	{
		return authState;
	}
	
	@Override
	public ChannelType getChannelType()
	{
		return channelType;
	}
	
	@Override
	public IChannel getChannel()
	{
		return channel;
	}
	
	/**检测自己的网络属性,如果网络断开,直接停止重连任务*/
	public void onEvent(ConnectivtyModeChangedEvent e)
	{
		netMode = e.getMode();
		if (netMode.equals(ConnectivtyMode.Broken))
		{
			// Ends the reconnect loop; it starts again when the network returns.
			stopReconnectTask();
		} else if (autoReconnect)
		{
			// Removed first, so only one loop runs.
			stopReconnectTask();
			startReconnectTask();
		}
	}
	
	/**
	 * <pre>
	 * 更新通道:
	 * 1. 比较通道不同
	 * 2. 调用设备更新通道函数
	 * </pre> 
	 */
	public void onEvent(DeviceChannelChangedEvent e)
	{
		IDevice device = e.getDevice();
		if (device == this)
		{
			ChannelType ct = e.getChannelType();
			Log.i(TAG, String.format("[%s]->[%s]", getKey(), ct));
			// This handler switches the channel only while disconnected and only to a different
			// type, so it never moves an active connection.
			if (!isConnected && ct != channelType )
			{
				onChannelChanged(ct,e.getParams());
			}
		}
	}
	
	/**
	 * <pre>
	 * 处理链接状态改变:
	 * 1. 比较链接状态不同
	 * 2. 调用设备链接状态改变函数
	 * </pre> 
	 */
	public void onEvent(ConnectorChangedEvent e)
	{
		// Only events whose key is this very instance are handled.
		if (e.getKey() == this)
		{
			Log.i(TAG, String.format("[%s].[%s] isConnected:%s", getKey(),channelType , e.isConnected()));
			// Events that repeat the current state are dropped, so onConnectedChanged runs only on
			// real transitions.
			if (isConnected != e.isConnected())
			{
				onConnectedChanged(e.isConnected());
			}
		}
	}
	
	/**<pre>收到消息: 注意判等,可能有虚设备干扰</pre>*/
	public void onEvent(MessageReceivedEvent e)
	{
		if (e.getKey() == this)
		{
			onReceivedMessage(e.getMsg());
		}
	}
	
	/**
	 * <pre>
	 * 	通道超时: 连续两次超时,判定断开
	 * </pre>
	 */
	public void onEvent(DeviceIOExceptionEvent e)
	{
		Exception ex = e.getException();
		// Identity check, because the timeouts of every device arrive on the same bus.
		if (ex instanceof SyncTimeoutException && e.getDevice() == this)
		{
			if (isConnected)
			{
				errCount ++;
				// Example: timeout (1), message (0), timeout (1) stays connected; two timeouts in
				// a row reach 2 and disconnect, which resets the count to 0.
				if (errCount >= 2)
				{
					Log.e(TAG, String.format("[%s] 因多次超时断开", getKey()));
					onConnectedChanged(false);
				}
			}
		}
	}
	
	/**
	 * 收到消息 
	 */
	protected void onReceivedMessage(IMsg msg)
	{
		// Overrides must call super, or timeouts keep accumulating across successful traffic.
		errCount = 0;
	};
	
	protected void postEvent(Object event)
	{
		EventUtils.postEvent(event);
	}
	
	protected void onChannelChanged(ChannelType ct, Object... params)
	{
		// The base clears the stored params and ignores the passed ones; overrides read the new
		// connection data from params.
		this.devParams = null;
		this.channelType = ct;
	}
	
	protected void onConnectedChanged(boolean con)
	{
		this.isConnected = con;
		if (!con)
		{
			// Resetting channel and auth to their initial values lets the next
			// DeviceChannelChangedEvent for Local or Cloud be accepted.
			errCount = 0;
			channelType = ChannelType.None;
			authState = AuthState.Unknown;
		}
	}
	
	protected void onReconnect(){};
	protected void onUpdateStatus(){};
	
	// time worker
	private void setTimerWorker(boolean on)
	{
		if (on)
		{
			if (autoReconnect) startReconnectTask();
			if (autoUpdate) startUpdate();
		} else
		{
			if (autoReconnect) stopReconnectTask();
			if (autoUpdate) stopUpdate();
		}
	}
	
	private Runnable reconnectRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try{
				// No attempt is made while MiscApi.isBackground reports the app in the background,
				// but the task still reschedules.
				if (!MiscApi.isBackground(Const.AppContext))
				{
					if (!isConnected && !netMode.equals(ConnectivtyMode.Broken))
					{
						Log.e(TAG, String.format("[%s]: request reconnect", getKey()));
						onReconnect();
					}
				}
			}catch(Exception e)
			{
				Log.e(TAG, String.format("[%s] reconnect failed", getKey()), e);
			}finally
			{
				// Rescheduling in finally keeps the loop alive even after onReconnect throws.
				startReconnectTask();
			}
		}
	};
	
	private void startReconnectTask()
	{
		AsyncUtils.postTaskOnMainThread(reconnectRunnable,ReconnectPeriod);
	}

	private void stopReconnectTask()
	{
		AsyncUtils.removeTaskOnMainThread(reconnectRunnable);
	}
	
	private Runnable updateTask = new Runnable()
	{
		@Override
		public void run()
		{
			try{
				if (!MiscApi.isBackground(Const.AppContext))
				{
					onUpdateStatus();
				}
			}catch(Exception e)
			{
				Log.e(TAG, String.format("[%s] update failed", getKey()), e);
			}finally
			{
				// Same self-rescheduling pattern as the reconnect task, at UpdatePeriod.
				startUpdate();
			}
		}
	};
	
	private void startUpdate() 
	{
		AsyncUtils.postTaskOnMainThread(updateTask, UpdatePeriod);
	}

	private void stopUpdate() 
	{
		AsyncUtils.removeTaskOnMainThread(updateTask);
	}
	/**
	 * Bound to the main looper; dispose sets it to null, so subclasses must not use it afterwards.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

}
