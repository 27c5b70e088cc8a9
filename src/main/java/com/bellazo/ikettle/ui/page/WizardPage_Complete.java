/*
 * Final wizard step. It shows the device number of the kettle found earlier and fills in a name,
 * using the saved one if a device with the same guid exists. On Finish it checks the typed name
 * and a 6-character password against the password the kettle reported. MyTask builds a Device from
 * the typed values plus the devNo, ssid and wifiPwd carried in the DeviceInfo, replaces any saved
 * device with that guid, and returns to the home screen. If the task fails after the old entry was
 * removed, onFailure adds it back.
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

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.widget.CheckLine;
import com.bellazo.ikettle.ui.widget.EditLine;

/**
 * 初始设置页第 三步 完成
 *
 */
@SuppressLint("InflateParams")
public class WizardPage_Complete extends BasePage implements View.OnClickListener,CheckLine.OnCheckedChangeCallback {
	
	private final static String TAG = "wizard";
	private TextView txtGuid;
	private EditLine elName;
	private EditLine elPwd;
	private Button btnFinish;
	private CheckLine clShowPwd;
	private MyTask myTask = new MyTask();
	private DeviceInfo devInfo;
	/**
	 * Looked up once in onCreateView; MyTask removes it before saving, and onFailure restores it.
	 */
	private Device exsitedDevice;//是否存在一样的guid；
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_wizard_complete, null);
		txtGuid = (TextView)view.findViewById(R.id.txtGuid);
		elName = (EditLine)view.findViewById(R.id.elName);
		elPwd = (EditLine)view.findViewById(R.id.elPwd);
		clShowPwd = (CheckLine)view.findViewById(R.id.clShowPwd);
		//设备信息
		devInfo = (DeviceInfo)getArguments().getSerializable("DeviceWrap");
		String devNo = devInfo.getString("devNo");
		txtGuid.setText(devNo);
		//绑定事件
		btnFinish = (Button)view.findViewById(R.id.btnFinish);
		btnFinish.setEnabled(true);
		btnFinish.setOnClickListener(this);
		clShowPwd.setOnCheckedChangeCallback(this);
		//默认名字
	    elName.setText(r.getString(R.string.device_default_name));
		elPwd.requestFocus();
		//获取之前已添加的同guid设备
		exsitedDevice = DeviceHelper.getDevice(devInfo.getGuid());
		// The saved name replaces the default, so reconnecting a known kettle keeps its name.
		if (exsitedDevice != null) {
			elName.setText(exsitedDevice.getName());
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
			btnFinish.setEnabled(false);
			showDialog(getString(R.string.auth_checking));
		}else{
			btnFinish.setEnabled(true);
			hideDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish:
			String name = elName.getText();
			String pwd = elPwd.getText();
			//校验并添加设备
			myTask.execute(name,pwd);
			break;
		default:
			break;
		}
	}
	
	//设备密码显示与隐藏
	@Override
	public void onCheckedChange(View view,boolean isCheck) {
		elPwd.setIsPassoword(!isCheck);
	}
	

	class MyTask extends AsyncCallable<Void> {
		
		private Device device;
		
		@Override
		protected Void doInBackground(Object... params) throws Exception {
			Preconditions.checkNotNull(params);
			Preconditions.checkArgument(params.length == 2, "this length of params is wrong");
			
			String devName = (String)params[0];
			String devPwd = (String)params[1];
			//名称非空
			Preconditions.checkState(!Strings.isNullOrEmpty(devName),getString(R.string.device_named_hint));
			//密码非空
			Preconditions.checkState(!Strings.isNullOrEmpty(devPwd), getString(R.string.common_pwdTip_notNull));
			//6位密码
			Preconditions.checkState(devPwd.length()==6, getString(R.string.device_pwd_length));
			//密码匹配
			String pwd = devInfo.getString("devPwd");
			// Objects.equal accepts a null devPwd from the kettle; a null never equals the
			// non-empty typed password, so the check fails.
			Preconditions.checkState(Objects.equal(pwd, devPwd), getString(R.string.common_pwdTip_pwd_error));
			
			device = new Device();
			device.setName(devName);
			device.setPassword(devPwd);
			device.setGuid(devInfo.getGuid());
			// The MAC is the same devNo value shown in txtGuid.
			device.setMAC(devInfo.getString("devNo"));
			device.setSSID(devInfo.getString("ssid"));
			device.setWifiPwd(devInfo.getString("wifiPwd"));
			// The kettle stored under this guid is replaced only now, when the new one is saved.
			if (exsitedDevice != null) {
				DeviceHelper.removeDevice(exsitedDevice);
			}
			DeviceHelper.addDevice(device, devInfo);
			
			return null;
		}
		

		@Override
		protected void onPreExecute() {
			setUiOnRunning(true);
		}
		@Override
		protected void onFailure(Throwable throwable) {
			Log.w(TAG, throwable.getMessage());
			//失败了，要把上一次的加回来。
			if (exsitedDevice != null && DeviceHelper.getDevice(exsitedDevice.getGuid()) == null) {
				DeviceHelper.addDevice(exsitedDevice);
			}
			setUiOnRunning(false);
			ToastApi.showToast(throwable.getMessage());
		}
		@Override
		protected void onSuccess(Void result) {
			setUiOnRunning(false);
			ToastApi.showToast(AppTextMsg.Ts_WizardComplete);
			// Runs only after the device was saved, so the wizard ends on the home screen.
			UiHelper.returnHome(getActivity());
		}
	}
	
	
}
