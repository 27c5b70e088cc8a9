/*
 * Password-change page for a single device. The "guid" argument picks the stored device and its
 * kettle. On OK the three fields are checked in order, and the change is then sent to the kettle.
 * Only after the kettle confirms is the new password saved to the local device record, a success
 * toast shown and the page popped. The first failed check shows its message as a toast and nothing
 * is sent.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.widget.EditLine;

@SuppressLint("InflateParams")
public class DeviceModifyPwdPage extends BasePage implements View.OnClickListener {
	
	EditLine elOld;
	EditLine elPwd1;
	EditLine elPwd2;
	Button btnOK;
	
	private IKettle kettle;
	private Device device;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_modify_pwd, null);
		elOld = (EditLine) view.findViewById(R.id.elOldPwd);
		elPwd1 = (EditLine) view.findViewById(R.id.elPwd1);
		elPwd2 = (EditLine) view.findViewById(R.id.elPwd2);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		// Each field is limited to 6 characters, which matches the exact-length check in save.
		elOld.setEditMaxLength(6);
		elPwd1.setEditMaxLength(6);
		elPwd2.setEditMaxLength(6);

		// This needs a "guid" argument naming a stored device. The kettle is then looked up by
		// that device's guid.
		String guid = getArguments().getString("guid");
		device = DeviceHelper.getDevice(guid);
		kettle = KettleHelper.getKettle(device.getGuid());
		
		return view;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {

			case R.id.btnOK:
				save();
				break;
			}
		} catch (Exception e) {
			// Each failed Preconditions.checkState in save throws IllegalStateException with its
			// message, and that message is shown here as a toast.
			ToastApi.showToast(e.getMessage());
		}

	}
	
	private void save() {
		String oldPwd = elOld.getText();
		String newPwd = elPwd1.getText();
		String newPwd2 = elPwd2.getText();

		// The checks run in order, and the first one that fails stops the save: old password not
		// empty, old password equals the stored one, new password not empty, new password exactly
		// 6 characters, repeat equal to new. For example, a correct old password with a new one of
		// "12345" fails at the length check.
		Preconditions.checkState(!Strings.isNullOrEmpty(oldPwd),
				getString(R.string.common_pwdTip_notNull));
		// The old password is compared against the locally stored device password before anything
		// is sent to the kettle.
		Preconditions.checkState(oldPwd.equals(device.getPassword()),
				getString(R.string.common_pwdTip_oldPwd_error));
		Preconditions.checkState(!Strings.isNullOrEmpty(newPwd),
				getString(R.string.common_pwdTip_notNull));
		Preconditions.checkState(newPwd.length() == 6,
				getString(R.string.device_pwd_length));
		Preconditions.checkState(newPwd.equals(newPwd2),
				getString(R.string.common_pwdTip_notEquals));

		modefyPwd(oldPwd, newPwd);
	}
	
	private void modefyPwd(final String oldPwd, final String newPwd) {
		kettle.setPassword(oldPwd, newPwd, new IMsgCallback() {

			@Override
			public void onSuccess(IMsg msg) {
				// The local record is updated only after the kettle confirms, so the stored
				// password matches what the device accepted.
				device.setPassword(newPwd);
				DeviceHelper.updateDevice(device);
				ToastApi.showShortInThread(R.string.common_edit_success);
				UIManager.getInstance().popBack();
			}

			@Override
			public void onFailure(Exception ex) {
			}
		});
		
	}
}
