/*
 * Lets the current signed-in user fill in a nickname, a phone number or email, and a password,
 * then saves them to the server. onCreateView loads the user from AuthManager and shows it, and a
 * UserInfoChangedEvent replaces that same shared user field. On OK, update validates the form and
 * then takes one of two paths: checkPhone and verifyPhone hand a parcelable SmsVerifyListener to
 * the verify-phone page, which later calls back into saveAccount; otherwise saveAccount runs at
 * once. saveAccount chains savePwd, which returns home on success, and every failure is shown as a
 * toast.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.api.helper.PickImageHelper;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.auth.event.UserInfoChangedEvent;
import com.bellazo.common.rest.HttpUtils;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.widget.EditLine;

@SuppressLint("InflateParams")
public class UserFillPage extends BasePage implements View.OnClickListener {

    TextView lnkSkip;
    EditLine elNickname, elEmail, elPhone, elPwd1, elPwd2;
    Button btnOK;
    ImageView imgFace;

    /**
     * The user being edited is shared by showUser, saveAccount, savePwd and the face picker, and
     * is replaced when a UserInfoChangedEvent arrives.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, which is why the class suppresses the
        // InflateParams lint warning.
        View view = inflater.inflate(R.layout.frame_user_fill, null);
        elNickname = (EditLine) view.findViewById(R.id.elNickname);
        elEmail = (EditLine) view.findViewById(R.id.elEmail);
        elPhone = (EditLine) view.findViewById(R.id.elPhone);
        elPwd1 = (EditLine) view.findViewById(R.id.elPwd1);
        elPwd2 = (EditLine) view.findViewById(R.id.elPwd2);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        imgFace = (ImageView) view.findViewById(R.id.imgFace);
        lnkSkip = (TextView) view.findViewById(R.id.lnkSkip);

        lnkSkip.setOnClickListener(this);
        imgFace.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        // A user must already be signed in, because showUser reads from this object straight away.
        user = AuthManager.getInstance().getCurrentUser();
        showUser(user);

        ToastApi.showToast(getString(R.string.user_login3rd_success));
        return view;
    }

    /**
     * Replaces the cached user so that later saves work on the new object, then redraws the fields
     * and avatar from it.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        user = event.getUser();
        showUser(user);
    }

    @Override
    public void onClick(View view) {
        // Failed Preconditions.checkState calls in update throw IllegalStateException carrying the
        // localized tip, so a validation error ends up here as a toast and nothing is sent.
        try {
            switch (view.getId()) {
                case R.id.btnOK:
                    update();
                    break;
                case R.id.imgFace:
                    pickFace();
                    break;
                case R.id.lnkSkip:
                    skip();
                    break;
            }
        } catch (Exception ex) {
            ToastApi.showToast(ex.getMessage());
        }
    }

    private void showUser(User user) {
        elNickname.setText(user.getNickname());
        elEmail.setText(user.getEmail());
        elPhone.setText(user.getPhone());

        // The avatar loads asynchronously and is drawn only if imgFace has been set.
        user.getFaceFromWeb(new HttpUtils.GetWebImageCallback() {
            @Override
            public void onGetImage(Bitmap image) {
                if (null != imgFace) {
                    Bitmap face = GraphicUtils.createCircleImage(image, 100);//处理图片半径
                    imgFace.setImageBitmap(face);
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    private void skip() {
        UiHelper.returnHome(getActivity());
    }

    /**
     * The checks run in order, and the first one that fails stops the save. For example, with both
     * phone and email empty, the format checks are skipped and the account check throws
     * user_tip_account_notNull.
     */
    private void update() {


        String nickname = elNickname.getText();
        String phone = elPhone.getText();
        String email = elEmail.getText();
        String pwd = elPwd1.getText();
        String pwd2 = elPwd2.getText();

        //  checkState 如果是假的，会抛出异常 ，导致后面的不执行
        Preconditions.checkState(!Strings.isNullOrEmpty(nickname), getString(R.string.user_tip_nickName));

        // Phone and email are each optional, so a format is checked only when that field is
        // non-empty.
        if (!Strings.isNullOrEmpty(phone))
            Preconditions.checkState(StringUtils.isMobile(phone), getString(R.string.user_phone_error));

        if (!Strings.isNullOrEmpty(email))
            Preconditions.checkState(StringUtils.isEmail(email), getString(R.string.user_email_error));

        Preconditions.checkState(!Strings.isNullOrEmpty(phone) || !Strings.isNullOrEmpty(email), getString(R.string.user_tip_account_notNull));

        Preconditions.checkState(!Strings.isNullOrEmpty(pwd), getString(R.string.common_pwdTip_notNull));
        // Objects.equal is null-safe, and pwd is already known to be non-empty here.
        Preconditions.checkState(Objects.equal(pwd, pwd2), getString(R.string.common_pwdTip_notEquals));

        // A phone that passes the mobile check must first pass the registration check and SMS
        // verification, while the other path saves straight away.
        if (StringUtils.isMobile(phone))
            checkPhone(nickname, phone, email, pwd);
        else
            saveAccount(nickname, phone, email, pwd);
    }

    /**
     * Asks the server whether the phone is already registered. If it is, the user sees a toast and
     * nothing is saved; otherwise the flow moves on to requesting a code.
     */
    private void checkPhone(final String nickname, final String phone, final String email, final String pwd) {
        AuthManager.getInstance().ifAccountRegister(phone, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result)
                    ToastApi.showToast(R.string.user_phone_registed);
                else
                    verifyPhone(nickname, phone, email, pwd);
            }

            @Override
            public void onFailure(Exception ex) {
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * Requests a verification code and opens the UserVerifyPhone page with the account, the code
     * and a parcelable listener holding the form values. That listener reaches back to this page
     * through UIManager rather than through a direct reference.
     */
    private void verifyPhone(final String nickname, final String phone, final String email, final String pwd) {
        AuthManager.getInstance().getVerifyCode(phone, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Bundle bd = new Bundle();
                bd.putString("Account", phone);
                bd.putString("VerifyCode", result);//验证码
                bd.putParcelable("SmsCallback", new SmsVerifyListener(nickname, phone, email, pwd));
                UIManager.getInstance().postPage(PageKey.UserVerifyPhone.toString(), bd);//进入验证页面
            }

            @Override
            public void onFailure(Exception ex) {
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * Writes the new values into the shared user before sending it, and sets the password only
     * after the profile update succeeds.
     */
    private void saveAccount(final String nickname, final String phone, final String email, final String pwd) {
        user.setNickname(nickname);
        user.setPhone(phone);
        user.setEmail(email);

        AuthManager.getInstance().updateUser(user, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                savePwd(user.getUserId(), pwd);
            }

            @Override
            public void onFailure(Exception ex) {
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * The old password sent is User.getEmptyPwd(), not anything the user typed. The new one is the
     * MD5 hash of the entered text, the same hashing UserLoginPage applies before login.
     */
    private void savePwd(long userId, String strPwd) {
        String oldPwd = User.getEmptyPwd();
        String newPwd = MD5Utils.Md5(strPwd);

        AuthManager.getInstance().updatePwd(user.getUserId(), oldPwd, newPwd, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastApi.showToast(getString(R.string.user_fill_success));
                // skip returns home, which ends the fill flow.
                skip();
            }

            @Override
            public void onFailure(Exception ex) {
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * Created on the first face tap and reused afterwards.
     */
    PickImageHelper pickHelper;

    private void pickFace() {
        if (pickHelper == null)
            pickHelper = new PickImageHelper(getActivity(), pickCallback);

        String title = getString(R.string.user_dialog_setFace_title);
        pickHelper.ShowPickDialog(title);
    }

    /**
     * Shows a circular preview of the picked image at once, uploads the image as Base64, and
     * stores the returned URL in the user when the upload succeeds.
     */
    private PickImageHelper.PickCallback pickCallback = new PickImageHelper.PickCallback() {
        @Override
        public void onPickComplete(Bitmap bmp) {
            // The upload uses the original bitmap, while only the preview is cropped to a circle.
            String strFace = UiHelper.ConvertFace2Base64(bmp);
            Bitmap bitmap = GraphicUtils.createCircleImage(bmp, 100);//处理图片半径
            imgFace.setImageBitmap(bitmap);
            AuthManager.getInstance().updateFigure(user.getUserId(), strFace, new AsyncCallback<String>() {
                @Override
                public void onSuccess(String imgUrl) {
                    user.setFigureUrl(imgUrl);
                }

                @Override
                public void onFailure(Exception ex) {
                    ToastApi.showToast(ex.getMessage());
                }
            });
        }
    };


    /**
     * Carries the four form values across the Bundle to the verify-phone page. When verification
     * finishes, onVerify looks up the UserFill page through UIManager and calls its saveAccount
     * with those values, so it depends on that page still being registered there.
     */
    static class SmsVerifyListener implements UserVerifyPhonePage.SmsVerifyCallback {
        public static final Creator<SmsVerifyListener> CREATOR = new Creator<SmsVerifyListener>() {
            @Override
            public SmsVerifyListener createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the four reads come back in the order
                // writeToParcel wrote them: nickname, phone, email, pwd.
                return new SmsVerifyListener(in.readString(), in.readString(), in.readString(), in.readString());
            }

            @Override
            public SmsVerifyListener[] newArray(int size) {
                return new SmsVerifyListener[size];
            }
        };
        String nickname, phone, email, pwd;

        public SmsVerifyListener(String nickname, String phone, String email, String pwd) {
            this.nickname = nickname;
            this.phone = phone;
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // This write order must stay the same as the read order in CREATOR.createFromParcel,
            // or the fields will be swapped.
            out.writeString(nickname);
            out.writeString(phone);
            out.writeString(email);
            out.writeString(pwd);
        }

        @Override
        public void onVerify(String verifyCode) {
            ((UserFillPage) UIManager.getInstance().getPage(PageKey.UserFill.toString())).saveAccount(nickname, phone, email, pwd);
        }
    }
}
