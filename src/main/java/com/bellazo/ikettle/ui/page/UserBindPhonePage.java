/*
 * Collects a phone number, checks its format and asks AuthManager whether it is already
 * registered. Only if it is not registered does it request a verification code. It then opens the
 * verify-phone page, passing the number, the code and a parcelable SmsVerifyListener that wraps
 * the caller's BindPhoneCallback. When the verify page reports success, that listener hands the
 * phone to the callback. Failures at any step are shown as toasts.
 */
package com.bellazo.ikettle.ui.page;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.base.Preconditions;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;

public class UserBindPhonePage extends BasePage implements View.OnClickListener {

	public interface BindPhoneCallback extends Parcelable {
		void obBindPhone(String phone);
	}

	/**
	 * Set in onCreateView from the "BindPhoneCallback" argument; it may be null, which
	 * SmsVerifyListener.onVerify tolerates.
	 */
	BindPhoneCallback callback;
	EditText txtAccount;
	Button btnOK;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_user_bind_phone, null);
		txtAccount = (EditText) view.findViewById(R.id.editAccount);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		// The page must be posted with an arguments Bundle, or the next line throws a
		// NullPointerException.
		Bundle bd = getArguments();
		callback = bd.getParcelable("BindPhoneCallback");
		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnOK:
				String phone = txtAccount.getText().toString();
				checkPhone(phone);
				break;
			}
		} catch (Exception ex) {
			// Also catches the IllegalStateException thrown by checkPhone's format check, so an
			// invalid number shows the field's hint text as the toast.
			ToastApi.showToast(ex.getMessage());
		}
	}

	private void checkPhone(final String phone) {
		// The error message is the input's hint, so the user sees the expected format rather than
		// a generic error.
		Preconditions.checkState(StringUtils.isMobile(phone), txtAccount.getHint());
		AuthManager.getInstance().ifAccountRegister(phone, new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// true means the number already belongs to an account, so no code is requested.
				if (result) {
					ToastApi.showToast(getString(R.string.user_phone_registed));
				} else {
					sendSMS(phone);
				}
			}

			@Override
			public void onFailure(Exception ex) {
				ToastApi.showToast(ex.getMessage());
			}
		});
	}

	private void sendSMS(final String phone) {
		AuthManager.getInstance().getVerifyCode(phone, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Bundle bd = new Bundle();
				bd.putString("Account", phone);
				bd.putString("VerifyCode", result);
				// The listener receives the callback from this page's arguments, so the outcome of
				// verification reaches whoever opened this page.
				bd.putParcelable("SmsCallback", new SmsVerifyListener(phone, callback));
				UIManager.getInstance().postPage(PageKey.UserVerifyPhone.toString(), bd);
			}

			@Override
			public void onFailure(Exception ex) {
				ToastApi.showToast(ex.getMessage());
			}
		});
	}

	/**
	 * Parcelable so it can travel inside a Bundle; writeToParcel and createFromParcel must keep
	 * the same order, phone first, then callback.
	 */
	static class SmsVerifyListener implements UserVerifyPhonePage.SmsVerifyCallback {
		public static final Creator<SmsVerifyListener> CREATOR = new Creator<SmsVerifyListener>() {
			@Override
			public SmsVerifyListener createFromParcel(Parcel in) {
				return new SmsVerifyListener(in.readString(), in.readParcelable(SmsVerifyListener.class.getClassLoader()));
			}

			@Override
			public SmsVerifyListener[] newArray(int size) {
				return new SmsVerifyListener[size];
			}
		};
		String phone;
		BindPhoneCallback callback;

		public SmsVerifyListener(String phone, BindPhoneCallback callback) {
			this.phone = phone;
			this.callback = callback;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(phone);
			out.writeParcelable(callback, flags);
		}

		@Override
		public void onVerify(String verifyCode) {
			if (callback != null) {
				callback.obBindPhone(phone);
			}
		}
	}
}
