/*
 * Asks for a device password in an alert dialog, pre-filled with the password stored in the
 * kettle's device record. Confirming with exactly six characters saves that password to the record
 * and then asks the kettle to authenticate. The optional callback runs when the kettle replies
 * with success. Any other length shows a toast instead.
 */
package com.bellazo.ikettle.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.widget.EditLine;

/**
 * 设备验证对话框
 */
@SuppressLint("InflateParams")
public class AuthDialog {

	public static void show(final Context cx, final IKettle kettle, final OnAuthSucces callback) {
		LayoutInflater inflater = (LayoutInflater) cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_auth_failure, null);

		final EditLine elPwd = (EditLine)view.findViewById(R.id.elPwd);
		elPwd.setText(KettleHelper.getPojo(kettle).getPassword());
		
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Set to true for every button; only the rejected-password branch below sets it
				// back to false.
				DialogHelper.setDialogShowField(dialog, true);
				// 确认验证
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String pwd = elPwd.getText();
					// Only exactly six characters pass, so 12345 or a null text is rejected.
					if (pwd != null && pwd.length() == 6) {
						auth(kettle,pwd, callback);
						
					}
					else{
						DialogHelper.setDialogShowField(dialog, false);
						ToastApi.showToast(cx.getResources().getString(R.string.device_pwd_length));
					}
				}
			}
		};

		String title = cx.getResources().getString(R.string.auth_dialog_title);
		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		builder.setTitle(title);
		builder.setView(view);
		builder.setNegativeButton(AppTextMsg.Dlg_Cancel, clickListener);
		builder.setPositiveButton(AppTextMsg.Dlg_OK, clickListener);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private static void auth(final IKettle kettle,String pwd,
			final OnAuthSucces callback) {
		// 设置password
		Device device = KettleHelper.getPojo(kettle);
		// The password is stored and persisted before authenticating, so it stays on the record
		// even if authentication fails and the next dialog pre-fills it.
		device.setPassword(pwd);
		DeviceHelper.updateDevice(device);

		// 尝试验证
		kettle.auth(pwd, new IMsgCallback() {
			public void onSuccess(IMsg msg) {
				// The callback may be null, in which case success is silent.
				if (callback != null) {
					callback.onAuth();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		});
	}

	/**
	 * 验证面板回调
	 */
	public interface OnAuthSucces {
		public void onAuth();
	}
}
