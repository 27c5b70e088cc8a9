/*
 * Runs the first setup step: Start reads the phone's current Wi-Fi name and broadcasts a short
 * discovery request. It then opens the completion page if a kettle with no saved Device answers,
 * or the Wi-Fi setup page if none does. The nested task is registered on the event bus only while
 * it waits, so replies reach its onEvent while the searching dialog is shown and Start is
 * disabled. A link, visible only when UiHelper allows it, starts a virtual kettle and returns home
 * instead.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.emw.discover.event.DiscoverRequestEvent;
import com.bellazo.common.emw.discover.event.DiscoverResponseEvent;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.Utils;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;

/**
 * 设置向导页
 */
@SuppressLint("InflateParams")
public class WizardPage extends BasePage implements View.OnClickListener{
	static final String TAG = "wizard";
	
	/**
	 * Bundle key for the found DeviceInfo passed to the completion page.
	 */
	static final String DeviceWrap = "DeviceWrap";
	/**
	 * Milliseconds doInBackground waits for a discovery reply.
	 */
	static final int TIMEOUT = 2500;
	
	private Button btnStart;
	private TextView lnkVirtual;
	
	private MyTask myTask = new MyTask();
	
	public WizardPage() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_wizard, null);
		
		btnStart = (Button) view.findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		
		lnkVirtual = (TextView) view.findViewById(R.id.lnkVirtual);
		lnkVirtual.setOnClickListener(this);
		lnkVirtual.setVisibility(UiHelper.isShowVirtual() ? View.VISIBLE : View.GONE);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myTask != null) {
			myTask.dispose();
			myTask = null;
		}
	}
	
	/**
	 * Keeps Start disabled while the searching dialog is up, so a second click cannot relaunch the
	 * running task.
	 */
	private void setUiOnRunning(boolean isRunning) {
		if (isRunning) {
			btnStart.setEnabled(false);      
			showDialog(getString(R.string.wizard_searching));
		} else {
			btnStart.setEnabled(true);
			hideDialog();
		}
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStart:
			// A null SSID is rejected in doInBackground with the no-Wi-Fi message.
			String ssid = Utils.getCurrentSsid();
			myTask.execute(ssid);
			break;
		case R.id.lnkVirtual:
			trial();
			break;
		default:
			break;
		}
	}
	
	private void trial() {
		VirtualKettle.init();
		UiHelper.returnHome(getActivity());
	}

	public class MyTask extends AsyncCallable<DeviceInfo> {
		private String ssid, pwd;
		private boolean findFlag;

		/**
		 * Only the first reply during a run whose guid has no saved Device is taken; replies from
		 * known kettles are ignored, and findFlag blocks any later replies. The SSID and its
		 * stored password are attached for the next pages.
		 */
		public void onEvent(DiscoverResponseEvent event) {
			if (isRunning && !findFlag) {				
				DeviceInfo devInfo = event.getDeviceInfo();
				String guid = devInfo.getGuid();
				Device device = DeviceHelper.getDevice(guid);
				if (device == null) {
					findFlag = true;
					devInfo.put("ssid", ssid);
					devInfo.put("wifiPwd", pwd);
					notifySelfOnSuccess(devInfo);
					
					Log.d(TAG, "Wizard Exist:" + devInfo.toString());
				}
			}
		}

		@Override
		protected DeviceInfo doInBackground(Object... params) throws Exception {
			Preconditions.checkNotNull(params);
			Preconditions.checkArgument(params.length == 1,
					"this length of params is wrong");

			ssid = (String) params[0];
			Preconditions.checkNotNull(ssid, AppTextMsg.Ex_NoWifi);
			// Password saved earlier under this SSID, or null if none was saved.
			pwd = AppSetting.getString(ssid, null);
			findFlag = false;
			
			try {
				// Registered before the request is posted so early replies reach onEvent;
				// unregistered in finally once the wait ends.
				bus.register(this);
				EventUtils.postEvent(new DiscoverRequestEvent());			
				waitSelf(TIMEOUT);
			} catch (Exception e) {

			} finally {
				bus.unregister(this);
			}
			
			return result;
		}

		@Override
		protected void onPreExecute() {
			setUiOnRunning(true);
		}

		@Override
		protected void onFailure(Throwable throwable) {
			Log.w(TAG, throwable.getMessage());

			setUiOnRunning(false);
			ToastApi.showToast(throwable.getMessage());
		}

		@Override
		protected void onSuccess(DeviceInfo result) {
			setUiOnRunning(false);

			// Null means no new kettle answered in time, so the user goes on to Wi-Fi setup.
			if (result == null) {
				UIManager.getInstance().postPage(
						PageKey.WizardPageNew_SetWifi.toString(), null);
			} else {
				Bundle arg = new Bundle();
				arg.putSerializable(DeviceWrap, result);
				UIManager.getInstance().postPage(
						PageKey.WizardPage_Complete.toString(), arg);
			}
		}
	}
}
