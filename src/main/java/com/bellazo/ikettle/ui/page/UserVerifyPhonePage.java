/*
 * Takes the SMS code for a phone account, whether the caller is registering or recovering a
 * password. The Account, VerifyCode and SmsCallback arguments come from the posting page. On OK
 * the typed code is checked and handed to the callback, which decides what happens next. A
 * 60-second countdown runs on a background task and pushes each second to the main thread; at zero
 * the resend panel appears, and resending fetches a new code and starts a fresh countdown.
 * isCountdown and countdowns are shared between the main thread and that task.
 */
package com.bellazo.ikettle.ui.page;

import static com.google.common.base.Preconditions.checkState;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallable;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;

public class UserVerifyPhonePage extends BasePage implements OnClickListener {
	// Widget
	TextView txtAccount;
	TextView txtResend;
	TextView txtTimerTip;
	Button btnOK;
	
	EditText editVerifyCode;
	View pnlResend;
	
	/**
	 * Written on the main thread and read by the countdown loop, hence volatile; clearing it stops
	 * the loop at its next check.
	 */
	volatile boolean isCountdown;
	volatile int countdowns;// the number of the last countdown; an ended one leaves a newer one's flag alone
	
	// Transfer state
	String account;
	String verifyCode;
	/**
	 * Parcelable listener from the posting page; it runs the next step with the typed code.
	 */
	SmsVerifyCallback callback;
	
	// State before regist
	boolean isRegist;
	String nickName;
	String password;
	String strFace;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_user_verify_phone, null);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		txtAccount = (TextView) view.findViewById(R.id.txtAccount);
		txtTimerTip = (TextView) view.findViewById(R.id.txtTimerTip);
		txtResend = (TextView) view.findViewById(R.id.txtResend);
		pnlResend = view.findViewById(R.id.pnlResend);
		editVerifyCode = (EditText) view.findViewById(R.id.editVerifyCode);
		txtResend.setOnClickListener(this);
		
		account = getArguments().getString("Account");
		verifyCode = getArguments().getString("VerifyCode");
		callback = getArguments().getParcelable("SmsCallback");
		txtAccount.setText(account);
		// The first code was just sent by the posting page, so the resend option stays hidden
		// until this countdown reaches zero.
		startCountdown();
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Ends the running countdown loop within about one sleep, so it stops posting updates once
		// the page is detached.
		isCountdown = false;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnOK:
				verify();
				break;
			case R.id.txtResend:
				resend();
				break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}

	///////////////////////////////////////////////////////////
	// Verify Functions
	///////////////////////////////////////////////////////////
	private void verify() {
		String str = editVerifyCode.getText().toString();
		// a code the server handed back is checked here; without one, the server checks the code sent on
		checkState(verifyCode == null || Objects.equal(verifyCode, str),	getString(R.string.user_retrieve_phone_verify_filure));
		// Without a callback the check still runs, but nothing follows it.
		if (callback != null) {
			callback.onVerify(str);
		}
	}
	
	private void resend() {
		// Clears the old input before a new code is requested.
		editVerifyCode.getEditableText().clear();
		
		AuthManager.getInstance().getVerifyCode(account, new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				// Replaces the code that verify compares against; a null result turns the local
				// check off.
				verifyCode = result;
				ToastApi.showToast(R.string.user_retrieve_phone_resend_ok);
				if (isAdded()) {// the page may have been left before the code came
					startCountdown();
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());				
			}
		});
	}

	///////////////////////////////////////////////////////////
	// Timer Functions
	///////////////////////////////////////////////////////////
	/**
	 * Start Timer.
	 */
	private void startCountdown(){
		isCountdown = true;
		// Each run takes a new number so that, when it ends, it clears isCountdown only if no
		// newer run has started.
		final int id = ++countdowns;
		txtTimerTip.setVisibility(View.VISIBLE);
		pnlResend.setVisibility(View.GONE);
		AsyncUtils.postAsyncTask(new AsyncCallable<Void>() {
			// Counts from 60 down to 0, giving 61 updates one second apart; the last one, with 0,
			// shows the resend panel.
			int count = 60;
			@Override
			protected Void doInBackground(Object... params) throws Exception {
				while (isCountdown && count >= 0) {
					updateCountdown(count--);
					Thread.sleep(1000);
				}
				// Example: run 1 posts 0 and then sleeps. If a resend succeeds during that sleep,
				// run 2 sets the flag again. Run 1 then exits with id 1 while countdowns is 2, so
				// it leaves the flag set.
				if (id == countdowns) {
					isCountdown = false;
				}
				return null;
			}

		});
	}
	
	/**
	 * Update UI on main thread.
	 */
	private void updateCountdown(final int seconds) {
	    // Views are only touched on the main thread, so each tick is posted there.
	    AsyncUtils.postTaskOnMainThread(new Runnable() {
	        @Override
	        public void run() {
	            txtTimerTip.setText(String.format(getString(R.string.user_retrieve_phone_tip3), seconds));
	            // At zero the timer text hides and the resend panel shows; any higher value only
	            // changes the text.
	            if (seconds <= 0) {
	            	txtTimerTip.setVisibility(View.GONE);
	            	pnlResend.setVisibility(View.VISIBLE);
	            }
	        }
	    });
	}
	
	/**
	 * Extends Parcelable so a listener can travel in the page arguments Bundle; each implementer
	 * must also supply a CREATOR.
	 */
	public static interface SmsVerifyCallback extends Parcelable {
		void onVerify(String verifyCode);
	}
}
