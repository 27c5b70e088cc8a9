/*
 * First wizard step. It reads the Wi-Fi name and password and saves the password under that SSID,
 * then either starts a timed EasyLink search for a kettle or opens the access-point path with the
 * SSID. onClick fills the ssid and pwd fields that MyTask later reads. The task sends the
 * credentials and keeps asking for discovery until a kettle answers that is unknown, or is known
 * under a different SSID. A hit goes to the completion page under the DeviceWrap key; on a timeout
 * the start button turns into a retry and the AP button appears.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.NetworkApi;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.emw.EasyLinkService2;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;
import com.bellazo.common.emw.discover.event.DiscoverRequestEvent;
import com.bellazo.common.emw.discover.event.DiscoverResponseEvent;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.EventUtils;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.Utils;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.widget.CheckLine;
import com.bellazo.ikettle.ui.widget.EditLine;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 初始设置页-第一步,输入wifi(热点)
 * 
 */
@SuppressLint("InflateParams")
public class WizardPageNew_SetWifi extends BasePage implements View.OnClickListener, CheckLine.OnCheckedChangeCallback {

	final static String TAG = "wizard";
	/**
	 * Argument key for the found DeviceInfo; WizardPage_Complete reads it back with the same
	 * literal "DeviceWrap".
	 */
	final static String DeviceWrap = "DeviceWrap";
	final static int TIMEOUT = 20000;//20秒查找超时

	private Button btnStart, btnAP;
	private EditLine elWifiName;
	private EditLine elWifiPwd;
	private CheckLine clShowPwd;
	/**
	 * Set by onClick before the task runs; MyTask compares ssid with saved devices and copies both
	 * values into the DeviceInfo it returns.
	 */
	private String ssid, pwd;
	/**
	 * Created once per page and reused on every start click; onDestroy disposes it and sets it to
	 * null.
	 */
	private MyTask myTask = new MyTask();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 解析xml
		View view = inflater.inflate(R.layout.frame_wizard_new_set_wifi, null);
		btnStart = (Button) view.findViewById(R.id.btnStart);
		btnAP = (Button) view.findViewById(R.id.btnAP);
		elWifiName = (EditLine) view.findViewById(R.id.elWifiName);
		elWifiPwd = (EditLine) view.findViewById(R.id.elWifiPwd);
		clShowPwd = (CheckLine)view.findViewById(R.id.clShowPwd);
		clShowPwd.setOnCheckedChangeCallback(this);
		//绑定事件
		btnStart.setOnClickListener(this);
		btnAP.setOnClickListener(this);
		//显示当前Wi-Fi名称
		String ssid = Utils.getCurrentSsid();
		elWifiName.setText(ssid);
		//获取该ssid存储密码
		if (ssid != null) {
			String pwd = AppSetting.getString(ssid,null);
			elWifiPwd.setText(pwd);
		}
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

	private void setUiOnRunning(boolean isRunning){
		if (isRunning) {
			btnStart.setEnabled(false);
			showDialog(getString(R.string.wizard_searching));
		}else{
			btnStart.setEnabled(true);
			hideDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// 确认安全信息完整
			ssid = elWifiName.getText();
			pwd = elWifiPwd.getText();
			// Both buttons need an SSID. A failed check throws with the Ex_NoWifi text, and the
			// catch below shows it as a toast, so nothing is saved or started.
			Preconditions.checkState(!Strings.isNullOrEmpty(ssid), AppTextMsg.Ex_NoWifi);
			//保存当前密码
			AppSetting.setString(ssid, pwd);
			switch (v.getId()) {
			case R.id.btnStart:
				myTask.execute();
				break;
			case R.id.btnAP:
				Bundle arg = new Bundle();
				arg.putString("ssid", ssid);
				UIManager.getInstance().postPage(PageKey.WizardPageNew_AP_Start.toString(),arg);
				break;
			default:
				break;
			}
			
		} catch (Exception ex) {
			ToastApi.showToast(ex.getMessage());
		}
	}
	
	//wifi密码显示与隐藏
	@Override
	public void onCheckedChange(View view,boolean isCheck) {
		// A checked box means "show password", so password mode is the inverse.
		elWifiPwd.setIsPassoword(!isCheck);
	}
	

	public class MyTask extends AsyncCallable<DeviceInfo> {

		private boolean findFlag;		//找到后标记
		private long beginMills;			//开始查找时间
		/**
		 * Holds every kettle that answered, even ones rejected as already set up, so onSuccess can
		 * tell the user how many replied when none was accepted.
		 */
		private Set<DeviceInfo> devNodes = Collections.synchronizedSet(new HashSet<DeviceInfo>());
		
		
		//收到查找完成事件。 若仍在查找且未找到设备则继续请求查找
		public void onEvent(DiscoverCompletedEvent event) {
			// Each completed round posts a new request, so discovery keeps looping until a match
			// sets findFlag or the run stops.
			if (isRunning && !findFlag) {
				EventUtils.postEvent(new DiscoverRequestEvent());
				Log.d(TAG,"收到 DiscoverCompletedEvent，继续请求");
			}
		}
		
		//接收到查找响应事件
		public void onEvent(DiscoverResponseEvent event) {
			//缓存设备
			DeviceInfo devInfo = event.getDeviceInfo();
			// Added before the running check, so late or rejected replies still count for the
			// timeout message.
			devNodes.add(devInfo);
			//检查是否已经连接
			if (isRunning && !findFlag) {
				String guid = devInfo.getGuid();
				Device device = DeviceHelper.getDevice(guid);
				//若未连接或者与当前的ssid不一样则认为找到了新设备了
				if (device == null || !ssid.equals(device.getSSID())) {
					// Set first, so replies that come after the first match are ignored.
					findFlag = true;
					long endMills = Calendar.getInstance().getTimeInMillis()-beginMills;
					Log.d(TAG, String.format("find new kettle. 耗时:%s 设备:%s",endMills,devInfo));
					//保存wifi信息到devInfo里
					devInfo.put("ssid", ssid);
					devInfo.put("wifiPwd", pwd);
					// Hands the DeviceInfo, now carrying ssid and wifiPwd, to the task as its
					// success value.
					notifySelfOnSuccess(devInfo);
				}
			}
		}

		//启动easylink
		private void startEasyLink(){
			try {
				//获取热点地址
				String ip = NetworkApi.getGatewayIpAddress(cx);
				//启动easylink
				EasyLinkService2.getInstance().start(ssid, pwd,ip);
			} catch (Exception e) {
			}
		}
		//停止easylink
		private void stopEasyLink(){
			try {
				EasyLinkService2.getInstance().stop();
			} catch (Exception e) {
			}
		}

		@Override
		protected DeviceInfo doInBackground(Object... params) throws Exception {
			// Reset on every run, so a retry does not see the previous run's flag or replies.
			findFlag = false;
			devNodes.clear();
			beginMills = Calendar.getInstance().getTimeInMillis();
			try {
				// Registered before EasyLink and the first request, so early replies reach the
				// onEvent handlers; the finally block unregisters and stops EasyLink on a hit and
				// on a timeout alike.
				bus.register(this);
				startEasyLink();
				EventUtils.postEvent(new DiscoverRequestEvent());//开启查找请求
				waitSelf(TIMEOUT);										//等待
			} catch (Exception e) {
			}finally{
				bus.unregister(this);//解除事件绑定
				stopEasyLink();
			}
			return result;//result有2个意义。1:找到的设备信息 2:没找到，超时处理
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
			//超时没有找到设备
			if (result == null) {
				// A null result with replies means that every kettle that answered was already
				// saved under this SSID. For example, two such replies give a toast formatted with
				// 2.
				if (devNodes.size() > 0) {
					//找到设备，但信息不能确认，提示检查信号
					String info = getString(R.string.wizard_easylink_exist);
					ToastApi.showToast(String.format(info, devNodes.size()));
				}
				String text = r.getString(R.string.wizard_try_again);
				//重新搜索
				btnStart.setText(text);
				//显示ap
				btnAP.setVisibility(View.VISIBLE);
			}else {//找到了设备信息
				// Sent under the DeviceWrap key, which the completion page reads back.
				Bundle arg = new Bundle();
				arg.putSerializable(DeviceWrap, result);
				//打开完成页面
				UIManager.getInstance().postPage(PageKey.WizardPage_Complete.toString(),arg);
			}
		}
	}

	

}
