/*
 * Models one kettle as a device reached over a cloud or local channel. It keeps the last reported
 * temperatures, working mode, default mode and warm state, and republishes changes as events. When
 * the connection comes up, the control part authenticates with the stored password, then fetches
 * the default mode, then asks for live status; when it drops, every cached value is reset and the
 * channel is unregistered. Each request goes through the shared sender as a synchronous send, and
 * its callback reads the reply code, updates the cached fields and then tells the caller.
 * Unsolicited reports from the kettle enter through processMsg and update the same fields, and the
 * notice part turns each change into a posted event.
 */
package com.bellazo.ikettle.device;

import android.util.Log;

import com.bellazo.common.OemSetting;
import com.bellazo.common.device.AbsDevice;
import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.IDeviceType;
import com.bellazo.common.device.event.DeviceAuthStateChangedEvent;
import com.bellazo.common.device.event.DeviceConnectivtyChangedEvent;
import com.bellazo.common.device.event.DeviceIOExceptionEvent;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.emw.discover.event.DiscoverRequestEvent;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.event.RegistChannelEvent;
import com.bellazo.common.io.event.UnregistChannelEvent;
import com.bellazo.common.io.exception.InvalidConnectionException;
import com.bellazo.common.io.exception.SyncTimeoutException;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.io.msg.MsgDirection;
import com.bellazo.common.io.utils.SimpleSender;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.event.KetActualityEvent;
import com.bellazo.ikettle.device.event.KetNoticeEvent;
import com.bellazo.ikettle.device.event.KetPreferenceEvent;
import com.bellazo.ikettle.device.part.IControlPart;
import com.bellazo.ikettle.device.part.INoticePart;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.WorkWarm;
import com.bellazo.ikettle.entity.helper.WorkLogHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.entity.helper.WorkStateHelper;
import com.bellazo.ikettle.entity.helper.WorkWarmHelper;
import com.bellazo.ikettle.io.channel.CloudChannel;
import com.bellazo.ikettle.io.channel.CloudClient;
import com.bellazo.ikettle.io.channel.LocalChannel;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.RequestMsg;

public class Kettle extends AbsDevice implements IKettle {

	/**
	 * Integer.MIN_VALUE marks that no temperature reading has arrived yet; both values go back to
	 * it whenever the device is disabled.
	 */
	protected int ct = Integer.MIN_VALUE;
	protected int ft = Integer.MIN_VALUE;
	/**
	 * Starts as the free mode and is replaced by each actuality report and by a successful start
	 * or stop.
	 */
	protected WorkMode workingMode = WorkModeHelper.getFreeMode();
	protected WorkMode defaultMode = WorkModeHelper.getFreeMode();
	protected WorkWarm warm = WorkWarmHelper.getNoWarm();
	/**
	 * Supplies the key, name, SSID and the password used for cloud login and device
	 * authentication.
	 */
	protected Device pojo;

	/**
	 * The control part sends requests and parses replies, while the notice part only posts events;
	 * both read and write this kettle's fields.
	 */
	protected IControlPart controlPart;
	protected INoticePart noticePart;

	public Kettle(Device pojo) {
		this.controlPart = new ControlPart();
		this.noticePart = new NoticePart();
		this.pojo = pojo;
	}

	public Device getPojo() {
		return this.pojo;
	}

	@Override
	public Object getKey() {
		return this.pojo.getGuid();
	}

	@Override
	public String getName() {
		return this.pojo.getName();
	}

	@Override
	public String getSSID() {
		return this.pojo.getSSID();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public IDeviceType getDeviceType() {
		return KetType.getInstance();
	}

	@Override
	public int getCT() {
		return this.ct;
	}

	@Override
	public int getFT() {
		return this.ft;
	}

	@Override
	public WorkMode getWorkingMode() {
		return this.workingMode;
	}

	@Override
	public WorkMode getDefaultMode() {
		return this.defaultMode;
	}

	@Override
	public WorkWarm getWorkWarm() {
		return this.warm;
	}

	@Override
	public void setEnable(boolean enable) {
		this.controlPart.setEnable(enable);
	}

	@Override
	public void processMsg(KetMsg msg) {
		this.controlPart.processMsg(msg);
	}

	@Override
	public void auth(String pwd, IMsgCallback listener) {
		this.controlPart.auth(pwd, listener);
	}

	@Override
	public void startMode(WorkMode mode, IMsgCallback listener) {
		this.controlPart.startMode(mode, listener);
	}

	@Override
	public void stopMode(IMsgCallback listener) {
		this.controlPart.stopMode(listener);
	}

	@Override
	public void getActuality(IMsgCallback listener) {
		this.controlPart.getActuality(listener);
	}

	@Override
	public void getDefaultMode(IMsgCallback listener) {
		this.controlPart.getDefaultMode(listener);
	}

	@Override
	public void setDefaultMode(WorkMode mode, IMsgCallback listener) {
		this.controlPart.setDefaultMode(mode, listener);
	}

	@Override
	public void setPassword(String oldPwd, String newPwd, IMsgCallback listener) {
		this.controlPart.setPassword(oldPwd, newPwd, listener);
	}

	/**
	 * For a Cloud switch under the Russian OEM version, the channel type drops straight to None.
	 * Otherwise the cloud channel is opened, and once it is open a client logged in with the
	 * device GUID and password is registered. A Local switch expects a DeviceInfo carrying ip and
	 * port as the first parameter.
	 */
	@Override
	protected void onChannelChanged(ChannelType ct, Object... params) {
		super.onChannelChanged(ct, params);

		if (ct == ChannelType.Cloud) {

			if (OemSetting.getVer() == OemSetting.Russian) {
				channelType = ChannelType.None;
			} else {

				CloudChannel.getInstance().open(new IOCallback() {

					@Override
					public void onSuccess() {
						CloudClient cc = new CloudClient(pojo.getGuid(), pojo.getPassword());
						postEvent(new RegistChannelEvent(Kettle.this, cc));
					}

					@Override
					public void onFailure(Exception ex) {
						// A failed open sets the channel type back to None rather than leaving it
						// on Cloud.
						channelType = ChannelType.None;
						Log.e("device", "云端连接失败");
					}
				});
			}

		} else if (ct == ChannelType.Local) {

			// The cast is unchecked, so an empty params array or a first value that is not a
			// DeviceInfo throws here.
			DeviceInfo devInfo = (DeviceInfo) params[0];
			String ip = devInfo.getString("ip");
			int port = devInfo.getInt("port");

			this.devParams = devInfo;
			LocalChannel lc = new LocalChannel();
			lc.init(ip, port);
			postEvent(new RegistChannelEvent(Kettle.this, lc));

			// Kept as the current channel; setEnable(false) clears it again.
			this.channel = lc;
		}
	}

	@Override
	protected void onConnectedChanged(boolean isConnected) {
		super.onConnectedChanged(isConnected);

		// Connecting starts the auth, default-mode and status sequence in the control part;
		// disconnecting clears all cached state.
		this.setEnable(isConnected);
	}

	@Override
	protected void onReceivedMessage(IMsg msg) {
		super.onReceivedMessage(msg);
		// Every received message is assumed to be a KetMsg; the cast throws otherwise.
		KetMsg cmd = (KetMsg) msg;
		this.processMsg(cmd);
	}

	@Override
	protected void onReconnect() {

		// Reconnecting is done by asking discovery to find the device again.
		postEvent(new DiscoverRequestEvent(this));
	}

	@Override
	protected void onUpdateStatus() {

		// No callback is attached here; an unmatched GetActuality response is handled in
		// processMsg as an actuality report.
		RequestMsg msg = new RequestMsg(MsgKey.GetActuality);
		SimpleSender.getInstance().asyncSend(this, msg);
	}

	class ControlPart implements IControlPart {

		IDevice device;

		public ControlPart() {
			this.device = Kettle.this;
		}

		@Override
		public void setEnable(boolean enable) {

			// Enabling runs onInit. Disabling resets ct, ft, both modes and warm to their initial
			// values, clears the channel, posts an unregister event and reports connectivity.
			if (enable) {

				this.onInit();

			} else {

				Kettle.this.channel = null;

				Kettle.this.ct = Integer.MIN_VALUE;
				Kettle.this.ft = Integer.MIN_VALUE;

				Kettle.this.workingMode = WorkModeHelper.getFreeMode();
				Kettle.this.defaultMode = WorkModeHelper.getFreeMode();

				Kettle.this.warm = WorkWarmHelper.getNoWarm();

				postEvent(new UnregistChannelEvent(this.device));

				// Passes the current isConnected flag, not the enable argument.
				Kettle.this.noticePart.onDeviceConnectivtyChangedEvent(Kettle.this.isConnected);
			}

		}

		// 初始化
		private void onInit() {

			// 首先认证
			this.auth(Kettle.this.pojo.getPassword(), new IMsgCallback() {

				// Only a successful authentication moves on to fetching the default mode, and only
				// a successful fetch moves on to the status request; a failed default-mode fetch
				// ends the sequence without a retry.
				@Override
				public void onSuccess(IMsg msg) {
					// 再获取默认工作模式，然后请求实时状态
					getDefaultMode(new IMsgCallback() {

						@Override
						public void onSuccess(IMsg msg) {
							onUpdateStatus();
						}

						@Override
						public void onFailure(Exception e) {
						}
					});
				}

				// Only a sync timeout restarts onInit from authentication. A wrong password or a
				// lost connection ends the sequence here, after MsgCallback has already posted the
				// failure.
				@Override
				public void onFailure(Exception e) {
					// 超时则重试
					if (e instanceof SyncTimeoutException) {
						onInit();
					}
				}
			});
		}

		// 处理消息
		@Override
		public void processMsg(KetMsg msg) {

			int msgKey = msg.getKetMsgKey();

			// Responses are first offered to the shared sender so that replies to pending sync
			// sends reach their MsgCallback. Only unmatched responses are handled here:
			// GetActuality is treated like a report, and anything else is logged.
			if (msg.getMsgDirection() == MsgDirection.Response) {

				// 如果可匹配到同步消息，则不做处理
				boolean isMatched = SimpleSender.getInstance().matchSyncMsg(this.device, msg);
				if (!isMatched) {
					switch (msgKey) {
					case MsgKey.GetActuality:
						onReportActuality(msg);
						break;

					default:
						Log.w("device", String.format("[%s] 非同步回应: %s", Kettle.this.getKey(), msg));
						break;
					}
				}

			} else {

				// Requests from the kettle: actuality, warm and notify reports update state, while
				// other keys are logged and dropped.
				switch (msgKey) {
				case MsgKey.ReportActuality:
					onReportActuality(msg);
					break;
				case MsgKey.ReportWarm:
					onReportWarm(msg);
					break;
				case MsgKey.ReportNotify:
					onReportNotify(msg);
					break;
				default:
					Log.w("device", String.format("[%s] 未处理的请求: %s", Kettle.this.getKey(), msg));
					break;
				}
			}
		}

		private void onReportActuality(KetMsg msg) {
			// CM selects the mode object, MS the work state and AS the warm state. The remaining
			// fields are copied onto the mode before it replaces workingMode, and all four values
			// are then posted together.
			int cm = msg.getInt("CM");
			int ms = msg.getInt("MS");
			int as = msg.getInt("AS");

			WorkMode mode = WorkModeHelper.pickWorkMode(cm);
			mode.setTT(msg.getInt("TT"));
			mode.setDT(msg.getInt("DT"));

			mode.setOAT(msg.getString("OAT"));
			mode.setORT(msg.getInt("ORT"));
			mode.setIB(msg.getInt("IB"));
			mode.setIKW(msg.getInt("IKW"));
			mode.setWorkState(WorkStateHelper.getWorkState(ms));

			Kettle.this.ct = msg.getInt("CT");
			Kettle.this.ft = msg.getInt("FT");
			Kettle.this.workingMode = mode;
			Kettle.this.warm = WorkWarmHelper.getWorkWarm(as);
			Kettle.this.noticePart.onDeviceActualityEvent(Kettle.this.ct, Kettle.this.ft, Kettle.this.workingMode, Kettle.this.warm);
		}

		private void onReportWarm(KetMsg msg) {

			// Updates only the temperatures and the warm state; the working mode is left as it
			// was.
			Kettle.this.ct = msg.getInt("CT");
			Kettle.this.ft = msg.getInt("FT");

			int as = msg.getInt("AS");
			Kettle.this.warm = WorkWarmHelper.getWorkWarm(as);

			Kettle.this.noticePart.onDeviceWarmEvent(Kettle.this.warm);
		}

		private void onReportNotify(KetMsg msg) {
			int eventCode = msg.getInt("EC");
			int hm = msg.getInt("HM");

			// 收到通知后，主动请求实时状态
			WorkMode mode = WorkModeHelper.pickWorkMode(hm);
			// The notice carries the mode picked from HM, and a fresh status request is sent right
			// after it.
			Kettle.this.noticePart.onDeviceNotifyEvent(eventCode, mode);
			onUpdateStatus();
		}

		// 设备认证
		@Override
		public void auth(String pwd, IMsgCallback listener) {

			RequestMsg msg = new RequestMsg(MsgKey.Auth);
			msg.put("RPW", pwd);

			// Reply-code handling, including the change of auth state, happens in MsgCallback.
			IMsgCallback callback = new MsgCallback(listener);
			this.sendMsg(msg, callback);
		}

		// 启动工作模式
		@Override
		public void startMode(WorkMode mode, IMsgCallback listener) {
			RequestMsg msg = new RequestMsg(MsgKey.StartMode);

			msg.put("AID", AppConst.AID);
			msg.put("CM", mode.getCM());
			msg.put("TT", mode.getTT());
			msg.put("DT", mode.getDT());
			msg.put("IB", mode.getIB());
			msg.put("IKW", mode.getIKW());
			msg.put("OAT", mode.getOAT());
			msg.put("ORT", mode.getORT());

			// The requested mode is handed to the callback so that a successful reply can update
			// workingMode and the work log.
			IMsgCallback callback = new MsgCallback(listener, mode);
			this.sendMsg(msg, callback);
		}

		// 中止工作模式
		@Override
		public void stopMode(IMsgCallback listener) {

			RequestMsg msg = new RequestMsg(MsgKey.StopMod);
			msg.put("AID", AppConst.AID);

			IMsgCallback callback = new MsgCallback(listener);
			this.sendMsg(msg, callback);
		}

		// 获取设备状态（含工作状态）
		@Override
		public void getActuality(IMsgCallback listener) {
			RequestMsg msg = new RequestMsg(MsgKey.GetActuality);
			IMsgCallback callback = new MsgCallback(listener);
			this.sendMsg(msg, callback);
		}

		// 获取默认工作模式
		@Override
		public void getDefaultMode(IMsgCallback listener) {
			RequestMsg msg = new RequestMsg(MsgKey.GetDefaultMode);
			IMsgCallback callback = new MsgCallback(listener);
			this.sendMsg(msg, callback);
		}

		// 设置默认工作模式
		@Override
		public void setDefaultMode(WorkMode mode, IMsgCallback listener) {

			RequestMsg msg = new RequestMsg(MsgKey.SetDefaultMode);
			// Here the mode code goes under DM, whereas startMode sends it under CM;
			// GetDefaultMode replies read it back from DM.
			msg.put("DM", mode.getCM());
			msg.put("TT", mode.getTT());
			msg.put("DT", mode.getDT());
			msg.put("IB", mode.getIB());
			msg.put("IKW", mode.getIKW());

			IMsgCallback callback = new MsgCallback(listener, mode);
			this.sendMsg(msg, callback);
		}

		// 设置密码
		@Override
		public void setPassword(String oldPwd, String newPwd, IMsgCallback listener) {
			RequestMsg msg = new RequestMsg(MsgKey.SetPassword);
			msg.put("OPW", oldPwd);
			msg.put("NPW", newPwd);

			IMsgCallback callback = new MsgCallback(listener);
			this.sendMsg(msg, callback);
		}

		private void sendMsg(RequestMsg msg, IMsgCallback callback) {

			// When connected, the shared sender's timeout is set to 3000 ms before each
			// synchronous send. When not connected, nothing is sent and the callback fails at once
			// with InvalidConnectionException.
			if (isConnected) {

				SimpleSender.getInstance().setTimeout(3000L);
				SimpleSender.getInstance().syncSend(this.device, msg, callback);

			} else {

				if (callback != null) {
					callback.onFailure(new InvalidConnectionException(AppTextMsg.Ex_NoConnect));
				}
			}
		}

		/**
		 * Wraps the caller's listener together with optional values, which is the WorkMode for
		 * startMode and setDefaultMode. With no extra arguments, params is an empty array, hence
		 * the length checks before reading it.
		 */
		class MsgCallback implements IMsgCallback {

			private IMsgCallback listener;
			private Object[] params;

			public MsgCallback(IMsgCallback listener, Object... params) {
				this.listener = listener;
				this.params = params;
			}

			@Override
			public void onSuccess(IMsg msg) {

				KetMsg resMsg = (KetMsg) msg;
				int rc = resMsg.getInt("RC");

				// RC -1 counts as an authentication failure and RC -2 as the cloud side being
				// offline for any request key, and both are checked before the key. Other codes
				// are read per key: for example, RC 1 on StartMode fails the listener with the
				// busy text, while RC 1 on StopMod fails it with the mode-freed text.
				if (rc == -1) {
					Kettle.this.authState = AuthState.Failure;
					Kettle.this.noticePart.onDeviceAuthEvent(Kettle.this.authState);
					this.onCallFailure(listener, cx.getString(R.string.common_pwdTip_pwd_error));

				} else if (rc == -2) {

					this.onCallFailure(listener, new InvalidConnectionException(AppTextMsg.Ex_OpCloud_Offline));

				} else {

					int msgKey = resMsg.getKetMsgKey();
					switch (msgKey) {

					case MsgKey.Auth:
						// Connectivity is reported before the auth state, and the state becomes
						// Succes only for RC 0. Any RC other than 0 or 1 updates the state but
						// calls neither listener method.
						Kettle.this.noticePart.onDeviceConnectivtyChangedEvent(Kettle.this.isConnected);
						Kettle.this.authState = rc == 0 ? AuthState.Succes : AuthState.Failure;
						Kettle.this.noticePart.onDeviceAuthEvent(Kettle.this.authState);

						switch (rc) {
						case 0: // 认证成功
							onCallSuccess(listener, msg);
							break;
						case 1: // 密码错误
							this.onCallFailure(listener, cx.getString(R.string.common_pwdTip_pwd_error));
							break;
						default:
							break;
						}
						break;

					case MsgKey.GetActuality:
						// A synchronous GetActuality reply updates the cached state just as an
						// unsolicited report does, before the listener is told.
						onReportActuality(resMsg);
						onCallSuccess(listener, msg);
						break;

					case MsgKey.GetDefaultMode:
						// Each reply builds a fresh default mode from DM and overwrites the
						// previous one.
						int cm = resMsg.getInt("DM");
						Kettle.this.defaultMode = WorkModeHelper.pickWorkMode(cm);
						Kettle.this.defaultMode.setTT(resMsg.getInt("TT"));
						Kettle.this.defaultMode.setDT(resMsg.getInt("DT"));
						Kettle.this.defaultMode.setIB(resMsg.getInt("IB"));
						Kettle.this.defaultMode.setIKW(resMsg.getInt("IKW"));

						Kettle.this.noticePart.onDevicePreferenceChangedEvent(Kettle.this.defaultMode);
						onCallSuccess(listener, msg);
						break;

					case MsgKey.SetDefaultMode:

						switch (rc) {
						case 0:
							if (params != null && params.length > 0) {
								WorkMode mode = (WorkMode) params[0];
								if (mode != null) {
									// Stores a clone of the requested mode, so later changes to
									// the caller's object do not alter defaultMode.
									Kettle.this.defaultMode = (WorkMode) mode.clone();
									Kettle.this.noticePart.onDevicePreferenceChangedEvent(Kettle.this.defaultMode);
								}
							}
							onCallSuccess(listener, msg);
							break;

						case 1:// 操作失败
							this.onCallFailure(listener, AppTextMsg.Ex_SetFailure);
							break;

						default:
							break;
						}
						break;

					case MsgKey.StartMode:

						switch (rc) {
						case 0: // 成功

							if (params != null && params.length > 0) {

								WorkMode mode = (WorkMode) params[0];
								if (mode != null) {
									// The new working mode is picked by CM alone, so TT, DT and
									// the other requested settings are not copied onto it; the
									// full requested mode is what goes into the work log, keyed by
									// the device key.
									Kettle.this.workingMode = WorkModeHelper.pickWorkMode(mode.getCM());
									Kettle.this.noticePart.onDeviceActualityEvent(Kettle.this.ct, Kettle.this.ft, Kettle.this.workingMode, Kettle.this.warm);
									WorkLogHelper.addLog(ControlPart.this.device.getKey().toString(), mode);
								}
							}
							onCallSuccess(listener, msg);
							break;

						case 1:// 模式占用、忙状态
							this.onCallFailure(listener, AppTextMsg.Ts_ModeBusying);
							break;

						case 2:// 操作失败
							this.onCallFailure(listener, AppTextMsg.Ex_OpFailure);
							break;

						default:
							break;
						}
						break;

					case MsgKey.StopMod:
						switch (rc) {
						case 0: // 成功
							// A successful stop puts the kettle back in the free mode and keeps
							// the last temperatures and warm state.
							Kettle.this.workingMode = WorkModeHelper.getFreeMode();
							Kettle.this.noticePart.onDeviceActualityEvent(Kettle.this.ct, Kettle.this.ft, Kettle.this.workingMode, Kettle.this.warm);
							onCallSuccess(listener, msg);
							break;

						case 1:// 模式释放、空闲状态
							this.onCallFailure(listener, AppTextMsg.Ts_ModeFreed);
							break;

						case 2:// 模式不可撤销
							this.onCallFailure(listener, AppTextMsg.Ts_ModeUncancle);
							break;

						case 3:// 操作失败
							this.onCallFailure(listener, AppTextMsg.Ex_OpFailure);
							break;

						default:
							break;
						}
						break;

					case MsgKey.SetPassword:
						switch (rc) {
						case 0: // 成功
							onCallSuccess(listener, msg);
							break;

						case 1:// 设置失败
							this.onCallFailure(listener, AppTextMsg.Ex_SetFailure);
							break;

						case 2:// 新旧密码错误
							this.onCallFailure(listener, AppTextMsg.Ex_SetPwdError);
							break;
						}
						break;
					// Replies with unknown keys are still reported to the listener as success.
					default:
						Log.w("device", String.format("[%s] 未处理的应答: %s", Kettle.this.getKey(), msg));
						onCallSuccess(listener, msg);
						break;
					}
				}
			}

			@Override
			public void onFailure(Exception e) {
				this.onCallFailure(listener, e);
			}

			private void onCallSuccess(IMsgCallback listener, IMsg msg) {
				if (listener != null) {
					listener.onSuccess(msg);
				}
			}

			private void onCallFailure(IMsgCallback listener, String errMsg) {
				this.onCallFailure(listener, new Exception(errMsg));
			}

			/**
			 * Every failure, including transport errors arriving through onFailure, posts a
			 * DeviceIOExceptionEvent before the listener is called.
			 */
			private void onCallFailure(IMsgCallback listener, Exception ex) {
				postEvent(new DeviceIOExceptionEvent(ControlPart.this.device, ex));
				if (listener != null) {
					listener.onFailure(ex);
				}
			}
		}
	}

	/**
	 * Wraps each notification in an event that carries this kettle, and posts it.
	 */
	class NoticePart implements INoticePart {
		IDevice device;

		public NoticePart() {
			this.device = Kettle.this;
		}

		// 设备连接状态变更
		@Override
		public void onDeviceConnectivtyChangedEvent(boolean isConnected) {
			postEvent(new DeviceConnectivtyChangedEvent(this.device, isConnected));
		}

		// 设备认证状态通知
		@Override
		public void onDeviceAuthEvent(AuthState authState) {
			postEvent(new DeviceAuthStateChangedEvent(this.device, authState));
		}

		// 设备工作状态通知
		@Override
		public void onDeviceActualityEvent(int ct, int ft, WorkMode cm, WorkWarm warm) {
			postEvent(new KetActualityEvent(this.device, ct, ft, cm, warm));
		}

		// 设备通知事件
		@Override
		public void onDeviceNotifyEvent(int noticeCode, WorkMode cm) {
			postEvent(new KetNoticeEvent(this.device, noticeCode, cm));
		}

		// 设备默认工作模式更改通知
		@Override
		public void onDevicePreferenceChangedEvent(WorkMode dm) {
			postEvent(new KetPreferenceEvent(this.device, dm));
		}

		// 设备保温状态通知 （暂不使用）
		@Override
		public void onDeviceWarmEvent(WorkWarm warm) {
		}
	}
}
