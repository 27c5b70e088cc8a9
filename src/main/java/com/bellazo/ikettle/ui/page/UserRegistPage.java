/*
 * Runs the sign-up form: it checks the typed account, nickname and both passwords, hashes the
 * password with MD5Utils, and registers through AuthManager. An email account registers at once
 * with no verify code. A mobile account is first checked against existing accounts. Then an SMS
 * code is requested and the UserVerifyPhone page is posted with a parcelable SmsVerifyListener
 * that holds the form values. When that page reports a code, the listener finds this page through
 * UIManager and finishes registration, and the same hash is then used to log in and go home. A
 * picked face image is kept as Base64 in strFace and sent along.
 */
package com.bellazo.ikettle.ui.page;

import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.isNullOrEmpty;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.api.helper.PickImageHelper;
import com.bellazo.common.api.helper.PickImageHelper.PickCallback;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.page.UserVerifyPhonePage.SmsVerifyCallback;
import com.bellazo.ikettle.ui.widget.EditLine;

@SuppressLint("InflateParams")
public class UserRegistPage extends BasePage implements OnClickListener
{
	EditLine elAccount;
	EditLine elNickname;
	EditLine elPwd;
	EditLine elPwd2;
	ImageView imgFace;
	Button btnOK;

	/**
	 * Created on the first face tap and reused after that; it is disposed with the view, so a
	 * later view builds a new one.
	 */
	PickImageHelper pickHelper;
	/**
	 * Base64 of the last picked face bitmap; it stays null until a pick succeeds and is sent as
	 * the face on registration.
	 */
	String strFace;
	static final String SnapTemp = "tempFace.jpg";
	
	///////////////////////////////////////////////////////////
	// Life cycle
	///////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_user_regist, null);
		btnOK = (Button) view.findViewById(R.id.btnOK);
		imgFace = (ImageView) view.findViewById(R.id.imgFace);
		
		elAccount = (EditLine) view.findViewById(R.id.elAccount);
		elNickname = (EditLine) view.findViewById(R.id.elNickname);
		elPwd = (EditLine) view.findViewById(R.id.elPwd);
		elPwd2 = (EditLine) view.findViewById(R.id.elPwd2);
		
		// Both clicks go to onClick, which tells them apart by view id.
		btnOK.setOnClickListener(this);
		imgFace.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the helper along with the view and clears the field, so pickFace makes a fresh one
		// for the next view.
		if (pickHelper != null) {
			pickHelper.dispose();
			pickHelper = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Any exception from the actions lands here, including the IllegalStateException from a
		// failed checkState, and its message is shown as a toast; for checkState that message is
		// the tip string passed to it.
		try {
			switch (view.getId()) {
			case R.id.btnOK:
				regist();
				break;
			case R.id.imgFace:
				pickFace();
				break;
			}
		} catch (Exception e) {
			ToastApi.showToast(e.getMessage());
		}
	}
	
	///////////////////////////////////////////////////////////
	// Action Function
	///////////////////////////////////////////////////////////
	private void regist() {
		final String account = elAccount.getText();
		final String nickName = elNickname.getText();
		final String pwd = elPwd.getText();
		final String pwd2 = elPwd2.getText();

		// Each checkState throws with its own tip at the first rule that fails, so the user sees
		// one message at a time, in this order.
		checkState(!isNullOrEmpty(account), getString(R.string.user_tip_account));
		// Only a mobile number or an email address gets past this check.
		checkState(StringUtils.isMobile(account)
				|| StringUtils.isEmail(account),
				getString(R.string.user_tip_account));
		checkState(!isNullOrEmpty(nickName), getString(R.string.user_tip_nickName));
		checkState(!isNullOrEmpty(pwd), getString(R.string.common_pwdTip_notNull));
		// pwd is known to be non-empty here, so calling equals on it is fine; a null pwd2 simply
		// fails the match.
		checkState(pwd.equals(pwd2), getString(R.string.common_pwdTip_notEquals));
		
		// Only this MD5 hash leaves the page: it goes to registration, into the parcel on the
		// phone path, and later to login.
		final String pwdMd5 = MD5Utils.Md5(pwd);
		// Mobile is tested first, so an account that matched both checks above takes the phone
		// path.
		if (StringUtils.isMobile(account)){
			checkPhone(account, pwdMd5, nickName, strFace);
		} else if (StringUtils.isEmail(account)) {
			regist(account, pwdMd5, nickName, strFace, null);
		}
	}
	
	/**
	 * Passes verifyCode as null for email and as the typed SMS code for phone. On success it logs
	 * in with the same account and pwd, so pwd must already be the hash.
	 */
	private void regist(final String account, final String pwd, final String nickName, final String imgFace, String verifyCode) {
		AuthManager.getInstance().regist(account, nickName, pwd, imgFace, verifyCode, new AsyncCallback<Void>() {

			@Override
			public void onSuccess(Void result) {
				ToastApi.showToast(getString(R.string.user_regist_success));
				login(account, pwd);
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
	
	/**
	 * Asks whether the phone number is already registered. If it is, a toast is shown and the flow
	 * stops; if not, an SMS code is requested.
	 */
	private void checkPhone(final String account, final String pwd, final String nickName, final String imgFace){
		AuthManager.getInstance().ifAccountRegister(account, new AsyncCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					ToastApi.showToast(R.string.user_phone_registed);				
				} else {
					verifyPhone(account, pwd, nickName, imgFace);
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
	private void verifyPhone(final String account, final String pwd, final String nickName, final String imgFace) {
		AuthManager.getInstance().getVerifyCode(account, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The returned code goes along as VerifyCode so the verify page can compare it
				// with what the user types. The listener carries the form values because the next
				// page sees only this Bundle.
				Bundle bd = new Bundle();
				bd.putString("Account", account);
				bd.putString("VerifyCode", result);
				bd.putParcelable("SmsCallback", new SmsVerifyListener(account, pwd, nickName, strFace));
				UIManager.getInstance().postPage(PageKey.UserVerifyPhone.toString(), bd);
			}
			
			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());
			}
		});
	}
	
	/**
	 * Logs in right after registration; on success it greets the user by the nickname from the
	 * returned User and returns home.
	 */
	private void login(final String account, String pwd) {
		AuthManager.getInstance().login(account, pwd, new AsyncCallback<User>() {
			@Override
			public void onSuccess(User user) {
				String msg = String.format(getString(R.string.user_login_success), user.getNickname());
				ToastApi.showToast(msg);
				UiHelper.returnHome(getActivity());				
			}

			@Override
			public void onFailure(Exception e) {
				ToastApi.showToast(e.getMessage());				
			}
		});
	}
	
	///////////////////////////////////////////////////////////
	// Image Function
	///////////////////////////////////////////////////////////
	static class SmsVerifyListener implements SmsVerifyCallback {
		/**
		 * Reads the four strings back in the order writeToParcel wrote them. Java evaluates the
		 * arguments left to right, so they land in account, pwd, nickName and strFace; changing
		 * either order swaps fields.
		 */
		public static final Creator<SmsVerifyListener> CREATOR = new Creator<SmsVerifyListener>() {
			@Override
			public SmsVerifyListener createFromParcel(Parcel in) {
				return new SmsVerifyListener(in.readString(), in.readString(), in.readString(), in.readString());
			}

			@Override
			public SmsVerifyListener[] newArray(int size) {
				return new SmsVerifyListener[size];
			}
		};
		String account;
		/**
		 * MD5 hash of the password, as it comes from regist through checkPhone and verifyPhone.
		 */
		String pwd;
		String nickName;
		String strFace;
		
		public SmsVerifyListener(String account, String pwd, String nickName,
				String strFace) {
			this.account = account;
			this.pwd = pwd;
			this.nickName = nickName;
			this.strFace = strFace;
		}

		@Override
		public int describeContents() {			
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(account);
			out.writeString(pwd);
			out.writeString(nickName);
			out.writeString(strFace);
		}
		
		/**
		 * Keeps no reference to the page. Instead it looks up the page UIManager holds under the
		 * UserRegist key and casts it, so that page must still be a UserRegistPage. It then
		 * registers with the typed code.
		 */
		@Override
		public void onVerify(String verifyCode) {
			((UserRegistPage) UIManager.getInstance().getPage(PageKey.UserRegist.toString())).regist(account, pwd, nickName, strFace, verifyCode);
		}
	}
	
	/**
	 * One helper serves the whole view; the dialog title comes from resources.
	 */
	private void pickFace(){
		if (pickHelper == null){
			 pickHelper = new PickImageHelper(getActivity(), pickCallback);
		}
		final String title = getString(R.string.user_dialog_setFace_title);
		pickHelper.ShowPickDialog(title);
	}
	
	/**
	 * Assigned when the page is constructed, so it is ready before any pickFace call.
	 */
	private PickCallback pickCallback = new PickCallback() {
				
		@Override
		public void onPickComplete(Bitmap bmp) {
			// A null bitmap, as from a cancelled pick, leaves the previous face and strFace
			// unchanged.
			if (bmp != null) {
				// The full bitmap is encoded for the server; only the on-screen copy is cut into a
				// circle.
				strFace = UiHelper.ConvertFace2Base64(bmp);
				 Bitmap rst = GraphicUtils.createCircleImage(bmp, 100);
				 imgFace.setImageBitmap(rst);
			}
		}
	};
}
