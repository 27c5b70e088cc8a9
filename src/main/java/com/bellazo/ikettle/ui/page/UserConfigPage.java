/*
 * Shows and edits the current user's profile: nickname, email, phone, avatar, password and links
 * to three third-party platforms. onCreateView binds the views, stores AuthManager's current user
 * in the user field and fills the views from it. Click handlers route to saving, logout, avatar
 * picking, phone bind or unbind, password change and third-party bind or unbind. Sub-pages are
 * opened with UIManager.postPage and receive static Parcelable listener classes. Those listeners
 * keep no reference to this page, so they find it again with UIManager.getPage and the UserConfig
 * key. Validation errors and async failures are shown as toasts.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.api.helper.PickImageHelper;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.PlatformUser;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.auth.entity.User3rd;
import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.common.utils.AsyncUtils;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.activity.UserActivity;
import com.bellazo.ikettle.ui.widget.EditLine;
import com.bellazo.ikettle.ui.widget.LinkLine;
import com.bellazo.ikettle.ui.widget.TextLine;

@SuppressLint("InflateParams")
public class UserConfigPage extends BasePage implements View.OnClickListener, TextLine.OnClickCallback,
		LinkLine.OnLinkClickCallback {

	EditLine elNickname;
	TextLine tlPhone, tlPwd;
	EditLine elEmail;
	ImageView imgFace;
	TextView lnkLogout;
	LinkLine llQQ, llSina, llAli;
	Button btnOK;

	/**
	 * Read in onCreateView and changed in place by updateUser and the avatar upload; the
	 * third-party labels are always read from it.
	 */
	User user;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_user_config, null);
		elNickname = (EditLine) view.findViewById(R.id.elNickname);
		elEmail = (EditLine) view.findViewById(R.id.elEmail);
		tlPhone = (TextLine) view.findViewById(R.id.tlPhone);
		tlPwd = (TextLine) view.findViewById(R.id.tlPwd);
		imgFace = (ImageView) view.findViewById(R.id.imgFace);
		lnkLogout = (TextView) view.findViewById(R.id.lnkLogout);
		llQQ = (LinkLine) view.findViewById(R.id.llQQ);
		llSina = (LinkLine) view.findViewById(R.id.llSina);
		llAli = (LinkLine) view.findViewById(R.id.llAli);
		btnOK = (Button) view.findViewById(R.id.btnOK);

		llQQ.setOnClickCallback(this);
		llSina.setOnClickCallback(this);
		llAli.setOnClickCallback(this);
		lnkLogout.setOnClickListener(this);
		imgFace.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		tlPhone.setOnClickCallback(this);
		tlPwd.setOnClickCallback(this);
		user = AuthManager.getInstance().getCurrentUser();
		showUser(user);
		return view;
	}

	/**
	 * Handles plain view clicks. Exceptions, including failed Preconditions in save, become
	 * toasts.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnOK:
				save();
				break;
			case R.id.lnkLogout:
				logout();
				break;
			case R.id.imgFace:
				pickFace();
				break;
			}
		} catch (Exception ex) {
			ToastApi.showToast(ex.getMessage());
		}

	}

	/**
	 * Handles TextLine and LinkLine callbacks; value is not used.
	 */
	@Override
	public void onClick(View v, String value) {
		try {
			switch (v.getId()) {
			case R.id.tlPhone:
				// The choice depends on the field's text, not on user, so a number cleared by
				// unbindPhone leads to bindPhone on the next tap.
				if (!Strings.isNullOrEmpty(tlPhone.getText())) {
					unbindPhone();
				} else {
					bindPhone();
				}
				break;
			case R.id.tlPwd:
				modifyPwd();
				break;
			case R.id.llQQ:
				onClickThirdParty(AuthManager.PlatId_QQ);
				break;
			case R.id.llSina:
				onClickThirdParty(AuthManager.PlatId_Sina);
				break;
			case R.id.llAli:
				onClickThirdParty(AuthManager.PlatId_Ali);
				break;
			}
		} catch (Exception ex) {
			ToastApi.showToast(ex.getMessage());
		}
	}

	/**
	 * Throws NullPointerException when no user is logged in; the call in onCreateView is not
	 * wrapped in a try.
	 */
	private void showUser(User user) {
		Preconditions.checkNotNull(user);
		elNickname.setText(user.getNickname());
		elEmail.setText(user.getEmail());
		tlPhone.setText(user.getPhone());
		showUser3rd();

		// Loads the avatar asynchronously. Errors are ignored, and a null image leaves the current
		// picture in place.
		user.getFaceFromWeb(new HttpUtils.GetWebImageCallback() {
			@Override
			public void onGetImage(Bitmap image) {
				if (image != null) {
					Bitmap bitmap = GraphicUtils.createCircleImage(image, 100);
					imgFace.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onError(Exception ex) {
			}
		});
	}

	private void showUser3rd() {
		setLabelOnBind3rd(AuthManager.PlatId_QQ, llQQ);
		setLabelOnBind3rd(AuthManager.PlatId_Sina, llSina);
		setLabelOnBind3rd(AuthManager.PlatId_Ali, llAli);
	}

	/**
	 * A non-null User3rd means the platform is linked: the link text becomes "cancel bind" and the
	 * line shows the linked nickname. Otherwise the line shows the bind label and no text.
	 */
	private void setLabelOnBind3rd(int platId, LinkLine lnkLine) {
		User3rd u = user.getUser3rd(platId);
		if (u == null) {
			lnkLine.setLinkText(getString(R.string.user_bind));
			lnkLine.setText(null);
		} else {
			lnkLine.setLinkText(getString(R.string.user_bind_cancel));
			lnkLine.setText(u.getNickname());
		}
	}

	/**
	 * Uses the same null test as setLabelOnBind3rd, so the click matches the label shown.
	 */
	private void onClickThirdParty(final int platId) {
		User3rd u = user.getUser3rd(platId);
		if (u == null) {
			bind3rd(platId);
		} else {
			unbind3rd(platId);
		}
	}

	/**
	 * Works in two stages. bindAccount first authorizes with the platform. bind3rd then records
	 * the link for this user on the server. The outer callback is treated as possibly off the main
	 * thread: the second request is posted to the main thread, and its failure toast uses the
	 * in-thread variant.
	 */
	private void bind3rd(final int platId) {
		AuthManager.getInstance().bindAccount(cx, platId, new AsyncCallback<PlatformUser>() {
			@Override
			public void onSuccess(PlatformUser platUser) {
				final String thirdId = platUser.getUserId();
				final String nickname = platUser.getNickname();
				AsyncUtils.postTaskOnMainThread(new Runnable() {
					@Override
					public void run() {
						AuthManager.getInstance().bind3rd(user.getUserId(), platId, thirdId, nickname, new AsyncCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								// Re-reads every platform's state from user to refresh the labels.
								showUser3rd();
							}

							@Override
							public void onFailure(Exception ex) {
								ToastApi.showToast(ex.getMessage());
							}
						});
					}
				});
			}

			@Override
			public void onFailure(Exception ex) {
				ToastApi.showShortInThread(ex.getMessage());
			}
		});
	}

	/**
	 * Asks for confirmation first; only BUTTON_POSITIVE sends the unbind request.
	 */
	private void unbind3rd(final int platId) {
		String title = getString(R.string.user_dialog_cancelBind_title);
		String msg = getString(R.string.user_dialog_cancelBind_msg);
		AlertDialog dialog = DialogHelper.newDialog_OkCancel(cx, title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dailog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AuthManager.getInstance().unbind3rd(user.getUserId(), platId, new AsyncCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							showUser3rd();
						}

						@Override
						public void onFailure(Exception ex) {
							ToastApi.showToast(ex.getMessage());
						}
					});
				}
			}
		});
		dialog.show();

	}

	/**
	 * After confirmation the order is: clear the session, return to home, then start UserActivity
	 * on top of it.
	 */
	private void logout() {
		String title = getString(R.string.user_logout);
		String msg = getString(R.string.user_dialog_logout_msg);
		AlertDialog dialog = DialogHelper.newDialog_OkCancel(cx, title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dailog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AuthManager.getInstance().logout();
					UiHelper.returnHome(getActivity());
					startActivity(new Intent(cx, UserActivity.class));
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens the password page with the user id and a stateless ModifyPwdListener that does the
	 * update.
	 */
	private void modifyPwd() {
		Bundle bd = new Bundle();
		bd.putLong("userId", user.getUserId());
		bd.putParcelable("ModifyPwdCallback", new ModifyPwdListener());
		UIManager.getInstance().postPage(PageKey.UserModifyPwd.toString(), bd);
	}

	private void bindPhone() {
		Bundle bd = new Bundle();
		bd.putParcelable("BindPhoneCallback", new BindPhoneListener());
		UIManager.getInstance().postPage(PageKey.UserBindPhone.toString(), bd);
	}

	/**
	 * Only clears the phone field. The server learns of it only if save runs afterwards, and save
	 * then requires a non-empty email.
	 */
	private void unbindPhone() {
		String title = getString(R.string.user_phone_unbind);
		String msg = getString(R.string.user_dialog_cancelBind_msg);
		AlertDialog dialog = DialogHelper.newDialog_OkCancel(cx, title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dailog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					tlPhone.setText(null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Stateless: writeToParcel writes nothing, and createFromParcel builds a fresh instance.
	 */
	static class BindPhoneListener implements UserBindPhonePage.BindPhoneCallback {
		public static final Creator<BindPhoneListener> CREATOR = new Creator<BindPhoneListener>() {
			@Override
			public BindPhoneListener createFromParcel(Parcel in) {
				return new BindPhoneListener();
			}

			@Override
			public BindPhoneListener[] newArray(int size) {
				return new BindPhoneListener[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
		}

		@Override
		public void obBindPhone(String phone) {
			// Because the listener holds no page reference, it looks the page up by key after the
			// pops in order to set the field.
			UIManager.getInstance().popBack().popBack();// 返回到UserConfigPage
			((UserConfigPage) UIManager.getInstance().getPage(PageKey.UserConfig.toString())).tlPhone.setText(phone);
		}
	}

	/**
	 * Stateless like BindPhoneListener. On success it shows a toast and pops one page.
	 */
	static class ModifyPwdListener implements UserModifyPwdPage.ModifyPwdCallback {
		public static final Creator<ModifyPwdListener> CREATOR = new Creator<ModifyPwdListener>() {
			@Override
			public ModifyPwdListener createFromParcel(Parcel in) {
				return new ModifyPwdListener();
			}

			@Override
			public ModifyPwdListener[] newArray(int size) {
				return new ModifyPwdListener[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
		}

		@Override
		public void onModifyPwd(long userId, String oldPwd, String newPwd) {
			AuthManager.getInstance().updatePwd(userId, oldPwd, newPwd, new AsyncCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
					ToastApi.showToast(R.string.user_edit_pwd_success);
					UIManager.getInstance().popBack();
				}

				@Override
				public void onFailure(Exception ex) {
					ToastApi.showToast(ex.getMessage());
				}
			});
		}
	}

	/**
	 * Checks run in order: nickname required, then phone and email each validated only when
	 * non-empty, then at least one of them present. For example, nickname "a" with both fields
	 * empty fails at the last check with the account-not-null message. Users with a password
	 * update directly; others must set one first.
	 */
	private void save() {
		String nickName = elNickname.getText();
		String phone = tlPhone.getText();
		String email = elEmail.getText();

		Preconditions.checkState(!Strings.isNullOrEmpty(nickName), getString(R.string.user_tip_nickName));
		if (!Strings.isNullOrEmpty(phone))
			Preconditions.checkState(StringUtils.isMobile(phone), getString(R.string.user_phone_error));
		if (!Strings.isNullOrEmpty(email))
			Preconditions.checkState(StringUtils.isEmail(email), getString(R.string.user_email_error));
		Preconditions.checkState((!Strings.isNullOrEmpty(phone) || !Strings.isNullOrEmpty(email)), getString(R.string.user_tip_account_notNull));
		if (user.hasPassword())
			updateUser(nickName, phone, email);
		else
			updateUserAndSetPwd(nickName, phone, email);
	}

	/**
	 * Changes user before the request is sent, so a failed update still leaves the local object
	 * changed. Success returns to home.
	 */
	private void updateUser(String nickName, String phone, String email) {
		user.setNickname(nickName);
		user.setEmail(email);
		user.setPhone(phone);
		AuthManager.getInstance().updateUser(user, new AsyncCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				ToastApi.showToast(getString(R.string.user_update_success));
				UIManager.getInstance().returnHome();
			}

			@Override
			public void onFailure(Exception ex) {
				ToastApi.showToast(ex.getMessage());
			}
		});
	}

	/**
	 * Shows a long toast explaining that a password is needed, then opens the password page. The
	 * profile update runs only after the password change succeeds.
	 */
	private void updateUserAndSetPwd(String nickName, String phone, String email) {
		ToastApi.showLongToast(R.string.user_edit_and_set_pwd);
		Bundle bd = new Bundle();
		bd.putLong("userId", user.getUserId());
		bd.putParcelable("ModifyPwdCallback", new ModifyPwdAndUpdateUserListener(nickName, phone, email));
		UIManager.getInstance().postPage(PageKey.UserModifyPwd.toString(), bd);
	}

	/**
	 * Carries the edited values across the parcel boundary. Write and read order must stay
	 * nickName, phone, email.
	 */
	static class ModifyPwdAndUpdateUserListener implements UserModifyPwdPage.ModifyPwdCallback {
		public static final Creator<ModifyPwdAndUpdateUserListener> CREATOR = new Creator<ModifyPwdAndUpdateUserListener>() {
			@Override
			public ModifyPwdAndUpdateUserListener createFromParcel(Parcel in) {
				return new ModifyPwdAndUpdateUserListener(in.readString(), in.readString(), in.readString());
			}

			@Override
			public ModifyPwdAndUpdateUserListener[] newArray(int size) {
				return new ModifyPwdAndUpdateUserListener[size];
			}
		};
		String nickName;
		String phone;
		String email;

		public ModifyPwdAndUpdateUserListener(String nickName, String phone, String email) {
			this.nickName = nickName;
			this.phone = phone;
			this.email = email;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(nickName);
			out.writeString(phone);
			out.writeString(email);
		}

		/**
		 * On success it finds this page by key and runs updateUser with the carried values;
		 * failure only shows a toast.
		 */
		@Override
		public void onModifyPwd(long userId, String oldPwd, String newPwd) {
			AuthManager.getInstance().updatePwd(userId, oldPwd, newPwd, new AsyncCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
					((UserConfigPage) UIManager.getInstance().getPage(PageKey.UserConfig.toString())).updateUser(nickName, phone, email);
				}

				@Override
				public void onFailure(Exception ex) {
					ToastApi.showToast(ex.getMessage());
				}
			});
		}
	}

	static final String SnapTemp = "tempFace.jpg";
	/**
	 * Created lazily by pickFace and then reused.
	 */
	PickImageHelper pickHelper;
	/**
	 * A null bitmap is ignored. Otherwise the image is Base64-encoded for upload, and the circular
	 * preview is shown before the server replies. On success, the returned URL is stored on user.
	 */
	private PickImageHelper.PickCallback pickCallback = new PickImageHelper.PickCallback() {
		@Override
		public void onPickComplete(Bitmap bmp) {
			if (bmp != null) {
				String strFace = UiHelper.ConvertFace2Base64(bmp);
				Bitmap bitmap = GraphicUtils.createCircleImage(bmp, 100);
				imgFace.setImageBitmap(bitmap);

				AuthManager.getInstance().updateFigure(user.getUserId(), strFace, new AsyncCallback<String>() {
					@Override
					public void onSuccess(String result) {
						user.setFigureUrl(result);
					}

					@Override
					public void onFailure(Exception ex) {
						ToastApi.showToast(ex.getMessage());
					}
				});
			}
		}
	};

	/**
	 * Shows the pick dialog with the set-face title; the result arrives in pickCallback.
	 */
	private void pickFace() {
		if (pickHelper == null)
			pickHelper = new PickImageHelper(getActivity(), pickCallback);
		String title = getString(R.string.user_dialog_setFace_title);
		pickHelper.ShowPickDialog(title);
	}

}
