/*
 * Starts password recovery for a phone or an email account, chosen by the boolean AccountType
 * argument, which also sets the hint, the tip and the button text. For email, a reset mail is
 * requested and the UserVerifyEmail page is posted with the account. For a phone, the number must
 * already be registered. An SMS code is then requested and the UserVerifyPhone page is posted with
 * a parcelable SmsVerifyListener that holds only the account. When that page reports the typed
 * code, the listener posts the UserResetPwd page with the account and the code.
 */
package com.bellazo.ikettle.ui.page;

import static com.google.common.base.Preconditions.checkState;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.page.UserVerifyPhonePage.SmsVerifyCallback;

@SuppressLint("InflateParams")
public class UserRetrievePage extends BasePage implements OnClickListener {

	TextView txtTip;
	EditText txtAccount;
	Button btnOK;
	/**
	 * Fixed per view from the AccountType argument; a missing key reads as false, which means the
	 * email path.
	 */
	boolean isPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_user_retrieve, null);

		txtTip = (TextView) view.findViewById(R.id.txtTip);
		txtAccount = (EditText) view.findViewById(R.id.editAccount);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		
		isPhone = getArguments().getBoolean("AccountType");
		// The hint set here also serves as the error message when the typed account fails
		// validation.
		txtAccount.setHint(isPhone ? getString(R.string.user_retrieve_phone_hint) : getString(R.string.user_retrieve_email_hint));
		txtTip.setText(isPhone ? getString(R.string.user_retrieve_phone_tip1) : getString(R.string.user_retrieve_email_tip1));
		btnOK.setText(isPhone ? getString(R.string.user_retrieve_send_sms) : getString(R.string.user_retrieve_send_email));
		return view;
	}
	
	///////////////////////////////////////////////////////////
	// Action Function
	///////////////////////////////////////////////////////////
	@Override
	public void onClick(View view) {
		// A failed validation throws from checkState and is shown here as a toast of the hint.
		try {			
			switch (view.getId()) {
			case R.id.btnOK:
				// The text is used exactly as typed, without trimming.
				String account = txtAccount.getText().toString();
				if (isPhone){
					checkPhone(account);
				} else {
					sendEmail(account);
				}
				break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}

	private void sendEmail(final String account) {
		// checkState turns the hint into the exception message; nothing is sent for an invalid
		// address.
		checkState(StringUtils.isEmail(account), txtAccount.getHint());
		AuthManager.getInstance().resetPwdByEmail(account, new AsyncCallback<Void>() {

			@Override
			public void onSuccess(Void result) {
				Bundle bd = new Bundle();
				// The verify page shows this account and uses it again to resend the mail.
				bd.putString("Account", account);
				UIManager.getInstance().postPage(
						PageKey.UserVerifyEmail.toString(), bd);
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}

	///////////////////////////////////////////////////////////
	// SMS Function
	///////////////////////////////////////////////////////////
	private void checkPhone(final String account){
		// Only a well-formed mobile number goes on to the registration check.
		checkState(StringUtils.isMobile(account), txtAccount.getHint());
		AuthManager.getInstance().ifAccountRegister(account, new AsyncCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean result) {
				// Recovery is offered only for a registered number; an unknown number just gets a
				// toast.
				if (result) {
					sendSMS(account);
				} else {
					ToastApi.showToast(R.string.Faliure_UnregistPhone);
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
	
	private void sendSMS(final String account) {
		AuthManager.getInstance().getVerifyCode(account, new AsyncCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Bundle bd = new Bundle();
				bd.putString("Account", account);
				// The verify page compares the typed code with this one whenever it is not null.
				bd.putString("VerifyCode", result);
				bd.putParcelable("SmsCallback", new SmsVerifyListener(account));
				UIManager.getInstance().postPage(PageKey.UserVerifyPhone.toString(), bd);
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
	
	/**
	 * Holds only the account. Unlike the register flow it needs no page instance, because resetPwd
	 * is static.
	 */
	static class SmsVerifyListener implements SmsVerifyCallback {
		public static final Creator<SmsVerifyListener> CREATOR = new Creator<SmsVerifyListener>() {
			@Override
			public SmsVerifyListener createFromParcel(Parcel in) {
				// Reads back the single string that writeToParcel wrote.
				return new SmsVerifyListener(in.readString());
			}

			@Override
			public SmsVerifyListener[] newArray(int size) {
				return new SmsVerifyListener[size];
			}
		};
		String account;

		public SmsVerifyListener(String account) {
			this.account = account;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(account);
		}
		
		@Override
		public void onVerify(String verifyCode) {
			resetPwd(account, verifyCode);
		}
	}
	
	/**
	 * Static so the parcelled listener can call it without a page. It only posts the UserResetPwd
	 * page, which does the actual reset.
	 */
	private static void resetPwd(String account, String verifyCode) {
		Bundle bd = new Bundle();
		bd.putString("Account", account);
		bd.putString("VerifyCode", verifyCode);
		UIManager.getInstance().postPage(PageKey.UserResetPwd.toString(), bd);
	}
}
