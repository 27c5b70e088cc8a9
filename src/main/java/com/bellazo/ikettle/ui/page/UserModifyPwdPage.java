/*
 * Collects the old and new passwords and hands their MD5 hashes to a ModifyPwdCallback taken from
 * the page arguments. The page makes no server call itself. The old-password field is shown only
 * when the current user already has a password.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.widget.EditLine;

@SuppressLint("InflateParams")
public class UserModifyPwdPage extends BasePage implements View.OnClickListener {

    EditLine elOld, elPwd1, elPwd2;
    Button btnOK;

    User user;
    boolean hasPwd;
    static final String UserID = "userId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_modify_pwd, null);
        elOld = (EditLine) view.findViewById(R.id.elOldPwd);
        elPwd1 = (EditLine) view.findViewById(R.id.elPwd1);
        elPwd2 = (EditLine) view.findViewById(R.id.elPwd2);
        btnOK = (Button) view.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(this);

        user = AuthManager.getInstance().getCurrentUser();
        // Decided once when the view is created; save relies on the same flag.
        hasPwd = user.hasPassword();
        elOld.setVisibility(hasPwd ? View.VISIBLE : View.GONE);

        // The page must be opened with arguments. If no callback is stored under
        // "ModifyPwdCallback", save validates the input and then does nothing.
        callback = getArguments().getParcelable("ModifyPwdCallback");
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
        } catch (Exception ex) {
            ToastApi.showToast(ex.getMessage());
        }
    }

    private void save() {
        String oldPwd = elOld.getText();
        String newPwd = elPwd1.getText();
        String newPwd2 = elPwd2.getText();

        // A user without a password gets an empty old password, which is still hashed below, so
        // the callback receives the MD5 of the empty string.
        if (hasPwd)
            Preconditions.checkState(!Strings.isNullOrEmpty(oldPwd), getString(R.string.common_pwdTip_notNull));
        else
            oldPwd = "";

        Preconditions.checkState(!Strings.isNullOrEmpty(newPwd), getString(R.string.common_pwdTip_notNull));
        // newPwd is known to be non-empty here, so calling equals on it is safe.
        Preconditions.checkState(newPwd.equals(newPwd2), getString(R.string.common_pwdTip_notEquals));

        oldPwd = MD5Utils.Md5(oldPwd);
        newPwd = MD5Utils.Md5(newPwd);

        modefyPwd(user.getUserId(), oldPwd, newPwd);
    }


    private void modefyPwd(long userId, String oldPwd, String newPwd) {
        if (callback != null)
            callback.onModifyPwd(userId, oldPwd, newPwd);
    }

    ModifyPwdCallback callback;

    /**
     * Extends Parcelable so it can travel in the page's argument Bundle. It receives the user id
     * and both hashed passwords.
     */
    public interface ModifyPwdCallback extends Parcelable {
        void onModifyPwd(long userId, String oldPwd, String newPwd);
    }
}
