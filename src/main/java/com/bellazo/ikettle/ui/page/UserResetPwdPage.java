/*
 * Sets a new password after phone verification. The account and verify code come from the page
 * arguments, and the two typed passwords must match. The MD5 hash is sent to
 * AuthManager.resetPwdByPhone. On success the page logs in with the same hash and returns home;
 * any failure is shown as a toast.
 */
package com.bellazo.ikettle.ui.page;

import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.isNullOrEmpty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.widget.EditLine;

public class UserResetPwdPage extends BasePage implements OnClickListener {

	EditLine elPwd1;
	EditLine elPwd2;
	Button btnOK;

	// Transfer state
	String account;
	/**
	 * Both values are read once in onCreateView and sent unchanged with the reset request.
	 */
	String verifyCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_user_reset_pwd, null);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		elPwd1 = (EditLine) view.findViewById(R.id.elPwd1);
		elPwd2 = (EditLine) view.findViewById(R.id.elPwd2);

		account = getArguments().getString("Account");
		verifyCode = getArguments().getString("VerifyCode");
		return view;
	}

	@Override
	public void onClick(View view) {
		// A failed checkState in reset throws, and its tip reaches the user through this toast.
		try {			
			switch (view.getId()) {
			case R.id.btnOK:
				reset();
				break;
			default: break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}
	
	private void reset() {
		final String pwd = elPwd1.getText();
		final String pwd2 = elPwd2.getText();

		checkState(!isNullOrEmpty(pwd), getString(R.string.common_pwdTip_notNull));
		checkState(pwd.equals(pwd2), getString(R.string.common_pwdTip_notEquals));

		// The server gets only the hash, and login below reuses that same hash.
		final String newPwd = MD5Utils.Md5(pwd);
		AuthManager.getInstance().resetPwdByPhone(account, newPwd, verifyCode, new AsyncCallback<Void> () {

			@Override
			public void onSuccess(Void result) {
				login(newPwd);
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}

	/**
	 * Logs in with the account taken from the arguments; on success nothing is shown and the page
	 * just returns home.
	 */
	private void login(String pwd){
		AuthManager.getInstance().login(account, pwd, new AsyncCallback<User>() {
			
			@Override
			public void onSuccess(User result) {
				UiHelper.returnHome(getActivity());				
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
}
