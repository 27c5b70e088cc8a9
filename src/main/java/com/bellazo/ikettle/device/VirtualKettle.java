/*
 * Simulates a kettle in software: when the database holds no devices, a device record under GUID
 * is stored, and an instance reports itself as a connected, authenticated local device. Control
 * requests go through ControlPart, which changes state directly and answers each listener with a
 * built response. start launches a WorkTaskThread that steps ct and workingMode's work state
 * through timing, heating, purifying, cooling and keep-warm phases. A FreeTaskThread started in
 * the constructor lowers ct toward ROOM_TEMP whenever the mode is free, so both threads and the
 * control methods share ct and workingMode.
 */
package com.bellazo.ikettle.device;

import com.bellazo.common.Const;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.event.DeviceChannelChangedEvent;
import com.bellazo.common.device.event.DeviceIOExceptionEvent;
import com.bellazo.common.event.AppExitEvent;
import com.bellazo.common.event.ConnectivtyModeChangedEvent;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.io.event.ConnectorChangedEvent;
import com.bellazo.common.io.event.MessageReceivedEvent;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.service.ConnectivtyMode;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.event.KetNoticeEvent;
import com.bellazo.ikettle.device.part.IControlPart;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkLogHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.entity.helper.WorkStateHelper;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.ResponseMsg;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VirtualKettle extends Kettle {

	/**
	 * 虚拟设备的Guid
	 */
	public final static String GUID = "ismalkettl201400000000";
	public final static String SSID = "virtual-kettle";
	public final static String MAC = "201400000000";

	public final static String PASSWORD = "123456";
	public final static String WIFI_PWD = "123456";
	/**
	 * 环境温度
	 */
	public final static int ROOM_TEMP = 26;

	public static void init() {
		// Acts only when the device count is zero or less; clear runs first so leftover data under
		// GUID is removed before the record is added again, and logout follows the insert.
		if (DeviceHelper.getCount() <= 0) {
			// 清除虚拟设备
			clear();
			// 系统中没有一个设备
			// 增加虚拟设备
			String devName = Const.AppContext
					.getString(R.string.device_virtual_devName);
			Device pojo = new Device();
			pojo.setName(devName);
			pojo.setGuid(GUID);
			pojo.setMAC(MAC);
			pojo.setPassword(PASSWORD);
			pojo.setSSID(SSID);
			pojo.setWifiPwd(WIFI_PWD);
			// 保存设备到数据库
			DeviceHelper.addDevice(pojo);
			// 注销登录
			AuthManager.getInstance().logout();
		}
	}

	public static void clear() {
		// 清除关于虚拟设备的所有数据
		DeviceHelper.clearVirtualDevice(GUID);
	}

	/**
	 * Looks the record up by GUID, so this is true after init adds it and false after clear
	 * removes it.
	 */
	public static boolean existed() {
		Device dev = DeviceHelper.getDevice(VirtualKettle.GUID);
		return dev != null;// 检测到虚拟设备
	}

	WorkTaskThread workThread = null;
	FreeTaskThread freeThread = null;

	/**
	 * Sets the inherited fields so the instance is connected and authenticated over a local
	 * channel with no reconnect, starts at room temperature, and starts the cooling thread at
	 * once; dispose must be called to stop it.
	 */
	public VirtualKettle(Device pojo) {
		super(pojo);
		this.controlPart = new ControlPart();
		this.netMode = ConnectivtyMode.Wifi;
		this.channelType = ChannelType.Local;
		this.authState = AuthState.Succes;
		this.isConnected = true;
		this.autoReconnect = false;
		this.autoUpdate = true;
		this.UpdatePeriod = 1000;
		this.ct = ROOM_TEMP;
		this.ft = 20;
		this.defaultMode = getDefMode();
		// 开启后台任务
		freeThread = new FreeTaskThread();
		freeThread.start();
	}

	public void dispose() {
		// Both thread fields are set to null after disposal, so a second dispose does nothing more
		// here.
		super.dispose();
		// 停止后台任务
		disposeFreeThread();
		disposeWorkThread();
	}

	public boolean isVirtual() {
		return true;
	}

	@Override
	protected void onUpdateStatus() {
		// 查询实际状态
		getActuality(null);
	}

	class FreeTaskThread extends Thread implements IDispose {
		boolean isRunning = true;

		public void dispose() {
			// interrupt also breaks the current sleep; the InterruptedException is swallowed by
			// run, which then ends.
			isRunning = false;
			interrupt();
		}

		@Override
		public void run() {
			try {
				autoCooling();
			} catch (Exception e) {
			}
		}

		/**
		 * 设备在空闲状态下自动冷却至室温
		 */
		private void autoCooling() throws Exception {
			// Every 3000 ms in free mode ct drops one degree until it reaches ROOM_TEMP: from 30
			// it takes four ticks, about 12 s, to reach 26.
			while (isRunning) {
				Thread.sleep(3000);
				if (workingMode.isFreeMode()) {
					if (ct > ROOM_TEMP)
						ct--;
				}
			}
		}
	}

	class WorkTaskThread extends Thread implements IDispose {
		final static long Heating_Period = 1000;
		final static long Cooling_Period = 3000;

		public void run() {
			try {
				workFunc();
			} catch (Exception ex) {
				// 出错则自动转换为空闲状态; a thread already replaced or stopped leaves the mode alone
				if (workThread == this)
					workingMode = WorkModeHelper.getFreeMode();
			}
		}

		public void dispose() {
			// Only interrupts; whichever phase is sleeping throws, and run's catch ends the work.
			interrupt();
		}

		private void workFunc() throws Exception {
			// Parameters are read once from the clone set by start. Order: started notice,
			// optional scheduled wait, boil to 100 if IB is set, purify for DT seconds only after
			// a boil, heat or cool to TT, optional keep-warm, then completion now or at the
			// subscribe time.
			int tt = workingMode.getTT();// 烧水目标温度
			boolean ib = workingMode.getIB() == 1;// 是否烧至沸腾
			boolean ikw = workingMode.getIKW() == 1;// 烧开后是否保温
			int dt = workingMode.getDT();// 烧水完成后净化时间(秒)
			int ort = workingMode.getORT();// 预约烧水时间(分钟)
			Date time = workingMode.getSubscribeTime();// 预约烧水开始时间
			// 通知设备开始烧水
			noticePart.onDeviceNotifyEvent(KetNoticeEvent.EC_Started, workingMode);
			if (ort > 0) {
				// 预约烧水，提前5分钟开始
				int waitTime = (ort - 5) * 60;
				if (waitTime > 0) {
					// 预约等待
					timing(waitTime);
				}
			}
			// 根据水开情况进行烧水
			if (ib) {
				heating(100);
			}
			// 自动净化
			if (ib && dt > 0)
				purifying(dt);
			// 开始达到指定的温度
			if (tt < ct) {
				// After a boil ct is 100, so any TT below 100 cools; boiling then TT 80 takes 21
				// steps of 3 s.
				cooling(tt);
			} else {
				heating(tt);
			}
			// 是否保温
			if (ikw && tt < 100) {
				// 保温
				keepingWarm();
			}
			// 根据预约时间进行处理
			if (ort <= 0) {
				// 立即停止，并转入空闲状态
				onWorkComplete();// 工作完成
			} else {
				// Reached only when ORT is positive; setTime with a null subscribe time throws,
				// and run's catch switches to free mode.
				Calendar clock = Calendar.getInstance();
				clock.setTime(time);
				// 计算等待毫秒数
				long waitTime = clock.getTimeInMillis()
						- Calendar.getInstance().getTimeInMillis();
				// 开始保温预约时间
				keepingWarm();
				// 预约等待; heating may already have passed the scheduled time
				if (waitTime > 0)
					Thread.sleep(waitTime);
				// 烧水完毕
				onWorkComplete();// 工作完成
			}
		}

		/**
		 * 烧水
		 */
		private void heating(int tt) throws Exception {
			workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_Heating));
			// Sleeps 1 s per degree from ct to tt inclusive: from 26 to 100 that is 75 steps,
			// about 75 s. If ct is already above tt the loop does not run and only the state
			// changes.
			for (int i = ct; i <= tt; i++) {
				Thread.sleep(WorkTaskThread.Heating_Period);
				ct = i;
			}
		}

		/**
		 * 降温
		 */
		private void cooling(int tt) throws Exception {
			workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_Cooling));
			// Same stepping downward at 3 s per degree; used only when tt is below ct.
			for (int i = ct; i >= tt; i--) {
				Thread.sleep(WorkTaskThread.Cooling_Period);
				ct = i;
			}
		}

		/**
		 * 净化
		 */
		private void purifying(int dt) throws Exception {
			workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_Purifying));
			// dt is in seconds: 60 gives a 60000 ms sleep.
			Thread.sleep(dt * 1000);
		}

		/**
		 * 开始保温
		 */
		private void keepingWarm() {
			// 保温
			workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_KeepingWarm));
		}

		/**
		 * 预约等待
		 */
		private void timing(int waitTime) throws Exception {
			workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_Timing));
			Thread.sleep(waitTime * 1000);// 毫秒
		}

		/**
		 * 烧水完成
		 */
		private void onWorkComplete() {
			// With keep-warm below 100 the mode stays non-free, so start is ignored until stop;
			// otherwise free mode lets FreeTaskThread resume cooling. EC_Complete carries the
			// resulting mode.
			int tt = workingMode.getTT();// 烧水目标温度
			boolean ikw = workingMode.getIKW() == 1;// 烧开后是否保温
			if (ikw && tt < 100) {
				workingMode.setWorkState(WorkStateHelper.getWorkState(WorkStateHelper.MS_KeepingWarm));
			} else {
				workingMode = WorkModeHelper.getFreeMode();
			}
			noticePart.onDeviceNotifyEvent(KetNoticeEvent.EC_Complete, workingMode);
		}
	}

	void disposeWorkThread() {
		// start depends on this to replace the previous thread, and WorkTaskThread.run compares
		// itself against this field.
		if (workThread != null) {
			workThread.dispose();
			workThread = null;
		}
	}

	void disposeFreeThread() {
		if (freeThread != null) {
			freeThread.dispose();
			freeThread = null;
		}
	}

	/**
	 * 默认模式：遍历顶层模式，分组取其第一个子模式，最终取最后一项
	 */
	private WorkMode getDefMode() {
		// Starts from the free mode and overwrites res on each top-level entry, so the last one
		// decides: [A, group{g1, g2}, B] gives B, [A, group{g1}] gives g1, and an empty group
		// keeps the earlier choice.
		WorkMode res = WorkModeHelper.getWorkMode(WorkModeHelper.FREE_MODE_CODE);
		List<WorkMode> modes = WorkModeHelper.getTopModesWithoutUsual();
		for (WorkMode mode : modes) {
			if (mode.isGroup()) {
				if (mode.getSubModes().size() > 0)
					res = mode.getSubModes().get(0);
			} else {
				res = mode;
			}
		}
		return res;
	}

	class ControlPart implements IControlPart {

		public void setEnable(boolean enable) {
		}

		public void processMsg(KetMsg msg) {
		}

		public void auth(String pwd, IMsgCallback listener) {
		}

		public void startMode(WorkMode mode, IMsgCallback listener) {
			// The reply is delivered on the caller's thread before returning, with RC 0 even when
			// start ignored the request because work was running.
			start(mode);
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.StartMode);
			msg.put("RC", 0);
			onCallback(listener, msg);
		}

		public void stopMode(IMsgCallback listener) {
			stop();
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.StopMod);
			msg.put("RC", 0);
			onCallback(listener, msg);
		}

		public void getActuality(IMsgCallback listener) {
			// Broadcasts the state first, then builds the reply from ct, ft and the current
			// workingMode.
			notifyActuality();
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.GetActuality);
			msg.put("CT", ct);
			msg.put("FT", ft);
			msg.put("CM", workingMode.getCM());
			msg.put("TT", workingMode.getTT());
			msg.put("IB", workingMode.getIB());
			msg.put("DT", workingMode.getDT());
			msg.put("IKW", workingMode.getIKW());
			msg.put("MS", workingMode.getWorkState().getMS());
			msg.put("OAT", workingMode.getOAT());
			msg.put("ORT", workingMode.getORT());
			onCallback(listener, msg);
		}

		public void getDefaultMode(IMsgCallback listener) {
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.GetDefaultMode);
			msg.put("DM", defaultMode.getCM());
			msg.put("TT", defaultMode.getTT());
			msg.put("IB", defaultMode.getIB());
			msg.put("DT", defaultMode.getDT());
			msg.put("IKW", defaultMode.getIKW());
			onCallback(listener, msg);
		}

		public void setDefaultMode(WorkMode mode, IMsgCallback listener) {
			// Keeps the object returned by clone instead of the caller's reference.
			defaultMode = (WorkMode) mode.clone();
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.SetDefaultMode);
			msg.put("RC", 0);
			onCallback(listener, msg);
		}

		public void setPassword(String oldPwd, String newPwd,
				IMsgCallback listener) {
			// 模拟返回
			ResponseMsg msg = new ResponseMsg(MsgKey.SetPassword);
			// No state changes; only the RC 0 reply is sent.
			msg.put("RC", 0);
			onCallback(listener, msg);
		}

		private void onCallback(IMsgCallback listener, IMsg msg) {
			if (listener != null) {
				listener.onSuccess(msg);
			}
		}

	}

	@Override
	public void onEvent(ConnectivtyModeChangedEvent event) {
		// 不广播事件
	}

	@Override
	public void onEvent(DeviceChannelChangedEvent event) {
		// 通知设备信息
		noticePart.onDeviceConnectivtyChangedEvent(isConnected);
		noticePart.onDeviceAuthEvent(authState);
		noticePart.onDevicePreferenceChangedEvent(defaultMode);
		noticePart.onDeviceActualityEvent(ct, ft, workingMode, warm);
	}

	@Override
	public void onEvent(AppExitEvent event) {
		// 不广播事件
	}

	@Override
	public void onEvent(ConnectorChangedEvent event) {
		// 不广播事件
	}

	@Override
	public void onEvent(MessageReceivedEvent event) {
		// 不广播事件
	}

	@Override
	public void onEvent(DeviceIOExceptionEvent event) {
		// 不广播事件
	}

	private void start(WorkMode mode) {
		// Only acts from free mode. The old thread is disposed before workingMode is replaced, and
		// the clone is set before the new thread starts because workFunc reads it; the log records
		// the caller's mode.
		if (workingMode.isFreeMode()) {
			disposeWorkThread();
			workingMode = (WorkMode) mode.clone();
			// 通知外设目前状态
			notifyActuality();
			workThread = new WorkTaskThread();
			workThread.start();// 开始烧水
			// 添加日志
			WorkLogHelper.addLog(GUID, mode);
		}
	}

	private void stop() {
		if (!workingMode.isFreeMode()) {
			// The thread is disposed and the field cleared before switching to free mode, so the
			// interrupted run does not reset the mode itself.
			disposeWorkThread();
			workingMode = WorkModeHelper.getFreeMode();
			notifyActuality();
			noticePart.onDeviceNotifyEvent(KetNoticeEvent.EC_Stoped, workingMode);
		}
	}

	/**
	 * 通知设备当前属性
	 */
	private void notifyActuality() {
		noticePart.onDeviceActualityEvent(ct, ft, workingMode, warm);
	}
}
