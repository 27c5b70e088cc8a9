/*
 * Provides the login screen: account-and-password login, login through a third-party platform,
 * password retrieval through a context menu, and an optional trial mode. onCreateView fills in the
 * last account used and focuses the first field still needing input. onClick sends each control to
 * its action and turns thrown validation errors into toasts. A normal login returns home, and a
 * platform login whose user has no account opens UserFillActivity so the profile can be completed.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.bellazo.common.api.ToastApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.common.utils.StringUtils;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.UiHelper;
import com.bellazo.ikettle.ui.activity.UserFillActivity;
import com.bellazo.ikettle.ui.widget.EditLine;

@SuppressLint("InflateParams")
public class UserLoginPage extends BasePage implements View.OnClickListener {

    EditLine elAccount, elPwd;
    Button btnOK;
    TextView lnkForgetPwd, lnkVirtual;
    ImageView imgQQ, imgAli, imgSina;

    /**
     * These are the item ids for the retrieval context menu. onContextItemSelected treats only
     * Menu_Phone as phone, so any other item, including Menu_Email, means email.
     */
    final static int Menu_Email = 0x04;
    final static int Menu_Phone = 0x05;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_user_login, null);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        lnkForgetPwd = (TextView) view.findViewById(R.id.lnkForgetPwd);
        lnkVirtual = (TextView) view.findViewById(R.id.lnkVirtual);
        imgQQ = (ImageView) view.findViewById(R.id.imgQQ);
        imgAli = (ImageView) view.findViewById(R.id.imgAli);
        imgSina = (ImageView) view.findViewById(R.id.imgSina);
        elAccount = (EditLine) view.findViewById(R.id.elAccount);
        elPwd = (EditLine) view.findViewById(R.id.elPwd);

        // The menu is opened from a plain click as well, because findPwd calls showContextMenu on
        // the link.
        lnkForgetPwd.setOnCreateContextMenuListener(contextMenuListener);
        lnkForgetPwd.setOnClickListener(this);
        lnkVirtual.setOnClickListener(this);
        imgQQ.setOnClickListener(this);
        imgAli.setOnClickListener(this);
        imgSina.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        // The trial link is shown only when UiHelper.isShowVirtual() allows it.
        lnkVirtual.setVisibility(UiHelper.isShowVirtual() ? View.VISIBLE : View.GONE);

        String account = AuthManager.getInstance().getLastOwnAccount();
        elAccount.setText(account);

        // Puts the cursor in the first field that still needs input.
        if (Strings.isNullOrEmpty(account))
            elAccount.requestFocus();
        else
            elPwd.requestFocus();
        return view;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnOK:
                    login();
                    break;
                case R.id.lnkForgetPwd:
                    findPwd();
                    break;
                case R.id.imgQQ:
                    login3rd(AuthManager.PlatId_QQ);
                    break;
                case R.id.imgSina:
                    login3rd(AuthManager.PlatId_Sina);
                    break;
                case R.id.imgAli:
                    login3rd(AuthManager.PlatId_Ali);
                    break;
                case R.id.lnkVirtual:
                    trial();
                    break;
            }

        } catch (Exception ex) {
            ToastApi.showToast(ex.getMessage());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean byPhone = (item.getItemId() == Menu_Phone);
        Bundle bd = new Bundle();
        // "AccountType" is true for phone retrieval and false for email retrieval, and is passed
        // to the UserRetrieve page.
        bd.putBoolean("AccountType", byPhone);

        UIManager.getInstance().postPage(PageKey.UserRetrieve.toString(), bd);
        return super.onContextItemSelected(item);
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu cxMenu, View view, ContextMenu.ContextMenuInfo info) {
            cxMenu.setHeaderTitle(getString(R.string.user_retrieve_pwd));
            cxMenu.add(0, Menu_Email, 0, getString(R.string.user_retrieve_pwd_by_email));
            cxMenu.add(0, Menu_Phone, 0, getString(R.string.user_retrieve_pwd_by_phone));
        }
    };

    private void findPwd() {
        lnkForgetPwd.showContextMenu();
    }

    private void trial() {
        // Starts the virtual kettle before going home, so trial mode works without a login.
        VirtualKettle.init();
        UiHelper.returnHome(getActivity());
    }

    private void login() {
        String account = elAccount.getText();
        String pwd = elPwd.getText();
        // The account must look like either a mobile number or an email address.
        Preconditions.checkState(StringUtils.isMobile(account) || StringUtils.isEmail(account), getString(R.string.user_tip_account));
        Preconditions.checkState(!Strings.isNullOrEmpty(pwd), getString(R.string.common_pwdTip_notNull));

        // Only the MD5 hash of the password is sent to the server.
        String pwdMd5 = MD5Utils.Md5(pwd);
        AuthManager.getInstance().login(account, pwdMd5, new AsyncCallback<User>() {
            @Override
            public void onSuccess(User user) {
                String msg = String.format(getString(R.string.user_login_success), user.getNickname());
                ToastApi.showToast(msg);
                UiHelper.returnHome(getActivity());
            }

            @Override
            public void onFailure(Exception ex) {
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * Disables OK and shows a progress dialog while platform authorization runs. Both callbacks
     * undo this before doing anything else.
     */
    private void login3rd(int platId) {
        setUiOnRunning(true);
        AuthManager.getInstance().authByPlat(cx, platId, new AsyncCallback<User>() {
            @Override
            public void onSuccess(User user) {
                setUiOnRunning(false);
                // An empty account means the profile is not complete yet, so the fill screen opens
                // and the hosting activity is finished.
                if (Strings.isNullOrEmpty(user.getAccount())) {
                    startActivity(new Intent(cx, UserFillActivity.class));
                    getActivity().finish();
                } else
                    UiHelper.returnHome(getActivity());
            }

            @Override
            public void onFailure(Exception ex) {
                setUiOnRunning(false);
                ToastApi.showToast(ex.getMessage());
            }
        });
    }

    /**
     * Keeps the OK button's state and the progress dialog in step.
     */
    private void setUiOnRunning(boolean isRunning) {
        if (isRunning) {
            btnOK.setEnabled(false);
            showDialog();
        } else {
            btnOK.setEnabled(true);
            hideDialog();
        }
    }
}
