/*
 * Tells the user a reset mail was sent to the account from the arguments, and lets them go home or
 * ask for another mail. Resends are throttled: lastSendTime starts when the view is built,
 * matching the send that led here, and each accepted resend resets it.
 */
package com.bellazo.ikettle.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;

import java.util.Calendar;

public class UserVerifyEmailPage extends BasePage implements OnClickListener {
	
	// Widget
	TextView txtAccount;
	TextView txtResend;
	Button btnOK;
	
	// Time
	Calendar lastSendTime;
	/**
	 * One minute in milliseconds: 1 * 60 * 1000 = 60000.
	 */
	static final long MIN_SEND_PERIOD = 1 * 60 * 1000;
	
	String account;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_user_verify_email, null);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		txtAccount = (TextView) view.findViewById(R.id.txtAccount);
		txtResend = (TextView) view.findViewById(R.id.txtResend);
		txtResend.setOnClickListener(this);

		account = getArguments().getString("Account");
		txtAccount.setText(account);
		// Counts the first mail, which was requested before this page was posted, so an immediate
		// resend is refused.
		lastSendTime = Calendar.getInstance();
		return view;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnOK:
				UIManager.getInstance().returnHome();
				break;
			case R.id.txtResend:
				resend();
				break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}

	private void resend() {
		// Example: view built at 0 s, a tap at 30 s gives 30000 < 60000 and only a toast; a tap at
		// 61 s sends the mail and restarts the wait.
		if (Calendar.getInstance().getTimeInMillis()
				- lastSendTime.getTimeInMillis() < MIN_SEND_PERIOD) {
			ToastApi.showToast(getString(R.string.user_retrieve_email_resend_toofast));
		} else {
			// The timer is reset before the request, so even a failed send starts a new one-minute
			// wait.
			lastSendTime = Calendar.getInstance();
			AuthManager.getInstance().resetPwdByEmail(account, new AsyncCallback<Void>() {
				
				@Override
				public void onSuccess(Void result) {
					ToastApi.showToast(R.string.user_retrieve_email_resend_ok);
				}
				
				@Override
				public void onFailure(Exception e) {
					ToastApi.showToast(e.getMessage());
				}
			});
		}
	}
}
