/*
 * Configures a kettle through its own Wi-Fi access point, then finds it on the home network. The
 * home SSID and password entered in the form are saved by SSID. The set-up task, run while the
 * phone is on the kettle's access point, opens a local channel to the gateway, sends them, and
 * waits for the phone to be back on the home SSID. On success the discovery task keeps requesting
 * discovery until a suitable kettle answers and hands its info to the completion page. If the send
 * worked but the phone did not rejoin, a dialog asks the user to switch Wi-Fi first.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.OemSetting;
import com.bellazo.common.api.NetworkApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.api.WifiApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;
import com.bellazo.common.emw.discover.event.DiscoverRequestEvent;
import com.bellazo.common.emw.discover.event.DiscoverResponseEvent;
import com.bellazo.common.event.ConnectivtyModeChangedEvent;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.service.ConnectivtyMode;
import com.bellazo.common.ui.BaseTextMsg;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.io.channel.LocalChannel;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.RequestMsg;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.widget.CheckLine;
import com.bellazo.ikettle.ui.widget.EditLine;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 智能设置页面(AP模式)
 */
@SuppressLint("InflateParams")
public class WizardPageNew_AP extends BasePage implements View.OnClickListener,
		CheckLine.OnCheckedChangeCallback {
	private static final String TAG = "wizard";

	/**
	 * Wait limits in milliseconds: 30 s for the phone to rejoin home Wi-Fi, 30 s for discovery,
	 * and 10 s for the channel timeout and for the send callback.
	 */
	private static final int Timeout_WaitWifi = 30 * 1000;
	private static final int Timeout_Discover = 30 * 1000;
	private static final int Timeout_Setting = 10 * 1000;
	/**
	 * SSID the phone must be joined to while the settings are sent; which one depends on the OEM
	 * version.
	 */
	static final String AP_SSID = OemSetting.getVer() == OemSetting.Russian ? "Polaris_kettle"
			: "ismal_kettle";
	static final String DeviceWrap = "DeviceWrap";

	private EditLine elWifiName;
	private EditLine elWifiPwd;
	private CheckLine clShowPwd;

	/**
	 * Each task is created once per page and reused on every run, which is why each resets its own
	 * state; onDestroy disposes and clears them.
	 */
	private MyTask_SetAP taskSetAp = new MyTask_SetAP();
	private MyTask_Discover taskDiscover = new MyTask_Discover();

	/**
	 * Home network name and password, read by both tasks and the wait dialog; ssid starts as the
	 * value handed over from the previous page.
	 */
	private String ssid, pwd;
	/**
	 * Last discovered device; while it is set, Start skips setup and opens the completion page
	 * with it.
	 */
	private DeviceInfo deviceInfo;

	public WizardPageNew_AP() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_wizard_new_ap_mode, null);

		elWifiName = (EditLine) view.findViewById(R.id.elWifiName);
		elWifiPwd = (EditLine) view.findViewById(R.id.elWifiPwd);

		clShowPwd = (CheckLine) view.findViewById(R.id.clShowPwd);
		clShowPwd.setOnCheckedChangeCallback(this);

		// 设置上一页wifi名和密码
		ssid = getArguments().getString("ssid");

		// Prefills the form from the previous page, with the password saved for that SSID if there
		// is one.
		elWifiName.setText(ssid);
		if (ssid != null) {
			String pwd = AppSetting.getString(ssid, null);
			elWifiPwd.setText(pwd);
		}

		view.findViewById(R.id.btnStart).setOnClickListener(this);
		view.findViewById(R.id.imgPicture).setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskSetAp != null) {
			taskSetAp.dispose();
			taskSetAp = null;
		}

		if (taskDiscover != null) {
			taskDiscover.dispose();
			taskDiscover = null;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnStart:
				if (deviceInfo != null) {
					onDiscoverSuccess(deviceInfo);
					return;
				}

				ssid = elWifiName.getText();
				pwd = elWifiPwd.getText();
				// An empty name throws IllegalStateException, which the catch below shows as a
				// toast.
				Preconditions.checkState(!Strings.isNullOrEmpty(ssid),
						AppTextMsg.Ex_NoWifi);

				// Saved under the SSID so the form and the first wizard page can read the password
				// back next time.
				AppSetting.setString(ssid, pwd);

				startSetAP();
				break;
			case R.id.imgPicture:
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ToastApi.showToast(ex.getMessage());
		}
	}

	@Override
	public void onCheckedChange(View view, boolean checked) {
		// Checked means show the password, so masking is turned off.
		elWifiPwd.setIsPassoword(!checked);
	}

	private void startSetAP() {
		// Clears an earlier result so a later Start cannot reuse a device from a previous
		// configuration.
		deviceInfo = null;
		taskSetAp.execute();
	}

	private void startDiscover() {
		taskDiscover.execute();
	}

	/**
	 * Shown when the settings were sent but the phone did not rejoin the home network in time. The
	 * underlined text opens the system Wi-Fi settings. OK starts discovery only if the phone is
	 * now on the home SSID; otherwise it repeats the instruction as a toast. Back and outside
	 * touches cannot cancel it.
	 */
	private void showDlgWhenWaitWifi() {
		String title = getString(R.string.wizard_button_startAP);
		String msg = String
				.format(getString(R.string.wizard_ap_open_wifi), ssid);
		View view = ((LayoutInflater) (cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.dialog_ap_wait_wifi, null);

		TextView txt = (TextView) view.findViewById(R.id.txtInfo);
		txt.setText(msg);
		txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));
			}
		});

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag passed to DialogHelper.setDialogShowField is true on Cancel and on a
				// matching SSID, and false only when OK is pressed while the phone is still off
				// the home network.
				DialogHelper.setDialogShowField(dialog, true);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String curSsid = WifiApi.getCurrentSsid();
					if (curSsid != null && curSsid.equals(ssid)) {
						startDiscover();
					} else {
						DialogHelper.setDialogShowField(dialog, false);
						ToastApi.showToast(String
								.format(getString(R.string.wizard_ap_open_wifi),
										ssid));
					}
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		builder.setTitle(title);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setNegativeButton(BaseTextMsg.Dlg_Cancel, clickListener);
		builder.setPositiveButton(BaseTextMsg.Dlg_OK, clickListener);

		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Remembers the device so a later Start reuses it, then opens the completion page with it
	 * under DeviceWrap.
	 */
	private void onDiscoverSuccess(DeviceInfo devInfo) {
		deviceInfo = devInfo;

		Bundle arg = new Bundle();
		arg.putSerializable(DeviceWrap, devInfo);
		UIManager.getInstance().postPage(
				PageKey.WizardPage_Complete.toString(), arg);
	}

	/**
	 * Looks for the configured kettle on the home network. It throws at once unless Wi-Fi is on
	 * and the phone is joined to the home SSID.
	 */
	public class MyTask_Discover extends AsyncCallable<DeviceInfo> {
		private boolean isFind;
		private long beginMills;
		/**
		 * Every responder seen in this run, used to report how many answered when none was
		 * accepted; wrapped so that adds from onEvent and the size read go through one lock.
		 */
		private Set<DeviceInfo> devNodes = Collections
				.synchronizedSet(new HashSet<DeviceInfo>());

		@Override
		protected DeviceInfo doInBackground(Object... params) throws Exception {
			Preconditions.checkArgument(WifiApi.isEnabled(),
					AppTextMsg.Ex_NoWifi);
			String curSsid = WifiApi.getCurrentSsid();
			String errInfo = String.format(
					getString(R.string.wizard_ap_open_wifi), ssid);
			Preconditions.checkArgument(ssid.equals(curSsid), errInfo);

			isFind = false;
			result = null;
			devNodes.clear();
			beginMills = Calendar.getInstance().getTimeInMillis();

			try {
				bus.register(this);

				EventUtils.postEvent(new DiscoverRequestEvent(), 2000);
				waitSelf(Timeout_Discover);

				// After the wait, a null result throws. If, say, two kettles answered but neither
				// qualified, the message carries the count 2. If none answered, the plain
				// discovery failure message is used.
				if (devNodes.size() > 0) {
					Preconditions.checkNotNull(result, String.format(
							getString(R.string.wizard_easylink_exist),
							devNodes.size()));
				} else {
					Preconditions.checkNotNull(result,
							getString(R.string.wizard_ap_discover_failure));
				}

				return result;
			} finally {
				bus.unregister(this);
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog(getString(R.string.wizard_searching));
		}

		@Override
		protected void onFailure(Throwable throwable) {
			Log.w(TAG, throwable.getMessage());
			hideDialog();
			ToastApi.showToast(throwable.getMessage());
		}

		@Override
		protected void onSuccess(DeviceInfo result) {
			hideDialog();
			onDiscoverSuccess(result);
		}

		/**
		 * A reply counts when its guid has no saved Device or the saved Device is on another SSID.
		 * For example, a kettle saved with SSID A that answers while ssid is B is accepted, while
		 * one saved with B is only recorded in devNodes. The time elapsed since beginMills is
		 * logged.
		 */
		public void onEvent(DiscoverResponseEvent event) {
			if (!isFind) {
				DeviceInfo devInfo = event.getDeviceInfo();
				devNodes.add(devInfo);
				String guid = devInfo.getGuid();
				Device device = DeviceHelper.getDevice(guid);
				if (device == null || !ssid.equals(device.getSSID())) {
					isFind = true;

					long endMills = Calendar.getInstance().getTimeInMillis()
							- beginMills;
					Log.d(TAG, String.format(
							"发现新设备。 耗时:%s 设备:%s", endMills, devInfo));
					devInfo.put("ssid", ssid);
					devInfo.put("wifiPwd", pwd);
					notifySelfOnSuccess(devInfo);
				}
			}
		}

		/**
		 * Each finished discovery round posts another request while nothing has been accepted.
		 * This repeats until a match, or until the handler is unregistered at the end of
		 * doInBackground.
		 */
		public void onEvent(DiscoverCompletedEvent event) {
			if (!isFind) {
				EventUtils.postEvent(new DiscoverRequestEvent());
			}
		}
	}

	/**
	 * Sends the home credentials to the kettle over a local channel while the phone is on the
	 * kettle's access point, then waits for the phone to return to the home SSID.
	 */
	public class MyTask_SetAP extends AsyncCallable<Boolean> implements
			IChannelWatcher {
		private LocalChannel channel;
		private boolean isSendSuccess;
		private boolean isPreWifi;

		@Override
		protected Boolean doInBackground(Object... params) throws Exception {
			Preconditions.checkArgument(WifiApi.isEnabled(),
					AppTextMsg.Ex_NoWifi);
			String curSsid = WifiApi.getCurrentSsid();
			String errInfo = String.format(getString(R.string.wizard_ap_open_wifi), AP_SSID);
			Preconditions.checkArgument(AP_SSID.equals(curSsid), errInfo);
			// The access point network's gateway is used as the kettle's address; null means there
			// is no usable connection.
			String apHost = NetworkApi.getGatewayIpAddress(cx);
			Preconditions.checkNotNull(apHost, errInfo);

			// Reset on each run; onFailure reads both flags to decide whether to offer the Wi-Fi
			// dialog.
			isSendSuccess = false;
			isPreWifi = false;
			
			try {
				// Registered before the channel opens so the later ConnectivtyModeChangedEvent
				// reaches onEvent.
				bus.register(this);
				
				channel = new LocalChannel();
				channel.init(apHost, Timeout_Setting);
				channel.registWatcher(this);
				// Open failures are only logged; the credentials are sent from onConnectionChanged
				// once the channel reports a connection.
				channel.open(new IOCallback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(Exception ex) {
						Log.e(TAG, "建立AP连接失败");
					}
				});

				// Two waits in order: first for the send callback, then for the home network; each
				// failed check throws with its own message.
				waitSelf(Timeout_Setting);
				Preconditions.checkArgument(isSendSuccess,
						getString(R.string.wizard_ap_send_failure));
				waitSelf(Timeout_WaitWifi);
				Preconditions.checkArgument(isPreWifi, String.format(
						getString(R.string.wizard_ap_open_wifi_failure), ssid));

				// Both flags are true here, since the checks above throw otherwise.
				return isSendSuccess == true && isPreWifi == true;
			} finally {
				// Bus registration and channel are released whether the run returned or threw.
				bus.unregister(this);

				channel.unregistWatcher(this);
				channel.dispose();
				channel = null;
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog(getString(R.string.wizard_ap_config));
		}

		@Override
		protected void onFailure(Throwable throwable) {
			Log.w(TAG, throwable.getMessage());
			hideDialog();
			ToastApi.showToast(throwable.getMessage());

			// The settings reached the kettle but the phone stayed off the home network, so the
			// user is asked to switch Wi-Fi by hand.
			if (isSendSuccess && !isPreWifi) {
				showDlgWhenWaitWifi();
			}
		}

		@Override
		protected void onSuccess(Boolean result) {
			hideDialog();

			if (result) {
				startDiscover();
			}
		}

		@Override
		public void onConnectionChanged(IChannel channel, boolean isConnected) {
			if (isConnected == true) {
				// The SetAP request carries the home SSID as WS and the password as WP. Either
				// send outcome sets isSendSuccess and wakes the first wait in doInBackground.
				RequestMsg msg = new RequestMsg(MsgKey.SetAP);
				msg.put("WS", ssid);
				msg.put("WP", pwd);

				try {
					channel.send(msg, new IOCallback() {
						@Override
						public void onSuccess() {
							Log.i(TAG, "发送AP设置指令成功");
							isSendSuccess = true;
							notifySelf();
						}

						@Override
						public void onFailure(Exception ex) {
							Log.e(TAG, "发送AP设置指令 失败");
							isSendSuccess = false;
							notifySelf();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "AP连接已断开");
			}
		}

		@Override
		public void onMsgReceived(IChannel channel, IMsg msg) {
			KetMsg res = (KetMsg) msg;
			// The reply to SetAP is only logged, with RC 0 meaning accepted; no flag depends on
			// it.
			if (res != null && res.getKetMsgKey() == MsgKey.SetAP) {
				Log.i(TAG, res.toString());
				int rc = res.getInt("RC");
				if (rc == 0) {
					Log.i(TAG, "AP设置指令回应：成功");
				} else {
					Log.e(TAG, "AP设置指令回应：失败");
				}
			}
		}

		public void onEvent(ConnectivtyModeChangedEvent event) {
			// Only after a successful send does a switch to Wi-Fi count, and only if the current
			// SSID is the home one and a gateway exists. It then sets isPreWifi and wakes the
			// second wait.
			if (isSendSuccess == true
					&& event.getMode() == ConnectivtyMode.Wifi) {
				String curSsid = WifiApi.getCurrentSsid();
				String apHost = NetworkApi.getGatewayIpAddress(cx);
				if (ssid.equals(curSsid) && apHost != null) {
					isPreWifi = true;
					notifySelf();
				}
			}
		}
	}
}
