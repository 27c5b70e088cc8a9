/*
 * Drives the account screens and AuthManager calls end to end against RestServer, with AppRun
 * launching activities and stepping the app. Each test builds its own AppRun and reaches a page
 * through helpers such as gate or profile. It then acts on views found in root, which page
 * replaces whenever a new page is shown, so type, edit, click and clickFor all depend on page
 * having run first. Results are checked both in the UI (toasts, followed activities) and in
 * RestServer's stored accounts. close undoes login, devices, server state and the kettle after
 * each test.
 */
package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.async.AsyncCallback;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.UserActivity;
import com.bellazo.ikettle.ui.activity.UserFillActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;
import com.bellazo.ikettle.ui.activity.WizardActivity;
import com.bellazo.ikettle.ui.widget.LinkLine;
import com.bellazo.ikettle.ui.widget.TextLine;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.KettleStandIn;
import standin.RestServer;
import standin.StandIns;

/**
 * The account jobs, each from the start against the REST server stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The app run helpers are set up once for the whole class, before any test builds an AppRun.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    private AppRun app;

    /**
     * Runs after each test in this order: stored kettles are removed, the app is closed if one was
     * built, the session is logged out, RestServer is emptied and StandIns.kettle is restarted, so
     * no test sees another's accounts or devices.
     */
    @After
    public void close() throws Exception {
        DeviceHelper.removeAllDevice();
        if (app != null)
            app.close();
        AuthManager.getInstance().logout();
        RestServer.reset();
        StandIns.kettle.restart(false);
    }

    /** From the launcher to the screen the login gate opens. */
    private Activity gate() throws Exception {
        app = new AppRun();
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        // Only the second activity that follow returns is checked; the run calls in between give
        // each screen time to move on before follow.
        app.run(1000);
        app.follow();
        app.run(1000);
        Activity a = app.follow();
        assertTrue(a instanceof UserActivity);
        page(PageKey.UserLogin);
        return a;
    }

    /** The page on top; its views are looked up in it, since the pages below keep the same ids. */
    private View root;

    /**
     * Edit lines wrap their EditText under R.id.editValue, so the line's id is looked up first and
     * the text box inside it second.
     */
    private void type(int editLineId, String text) {
        ((EditText) root.findViewById(editLineId).findViewById(R.id.editValue)).setText(text);
    }

    /**
     * For pages whose input is a plain EditText with its own id, unlike type.
     */
    private void edit(int editTextId, String text) {
        ((EditText) root.findViewById(editTextId)).setText(text);
    }

    private void click(int viewId) {
        root.findViewById(viewId).performClick();
        // Running with 0 lets work posted by the click proceed before the next step.
        app.run(0);
    }

    /** Clicks and waits for a toast with that text. */
    private void clickFor(int viewId, String toast) {
        // Earlier toasts are cleared first so an older toast with the same text cannot satisfy the
        // wait. The failure message shows both the expected text and the last toast.
        ShadowToast.reset();
        click(viewId);
        assertTrue(toast + " / " + AppRun.toast(), app.until(() -> toast.equals(AppRun.toast()), 10000));
    }

    /** Waits for the page to show and returns it. */
    private Fragment page(PageKey key) {
        // The page counts as shown only when its fragment is resumed and its view exists and is
        // visible, so a fragment still being attached, or hidden under another page, does not
        // pass.
        assertTrue(key + " not shown", app.until(() -> {
            Fragment f = (Fragment) UIManager.getInstance().getPage(key.toString());
            return f != null && f.isResumed() && f.getView() != null && f.getView().isShown();
        }, 10000));
        app.run(100);
        Fragment f = (Fragment) UIManager.getInstance().getPage(key.toString());
        // root is replaced here and nowhere else, so every later lookup goes to this page until
        // page is called again.
        root = f.getView();
        return f;
    }

    private static User user() {
        return AuthManager.getInstance().getCurrentUser();
    }

    @Test
    public void loginChecksFieldsAndPassword() throws Exception {
        // Accounts are added to RestServer before the app starts, so the login request finds them.
        RestServer.addAccount("13800000001", "secret1", "Ann");
        Activity a = gate();
        // The checks come in this order: empty account, empty password, then the server's
        // wrong-password answer; only the right password signs in.
        clickFor(R.id.btnOK, "Please enter a phone number or e-mail");
        type(R.id.elAccount, "13800000001");
        clickFor(R.id.btnOK, "Please enter the password");
        type(R.id.elPwd, "wrong");
        clickFor(R.id.btnOK, "Wrong account or password");
        type(R.id.elPwd, "secret1");
        clickFor(R.id.btnOK, "Welcome, Ann");
        // A successful login finishes the user screen, the next activity is the main one, and the
        // account becomes the current user.
        assertTrue(a.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
        assertEquals("13800000001", user().getAccount());
    }

    @Test
    public void autoLoginTakesOwnOrThirdPartyAccount() throws Exception {
        RestServer.addAccount("auto@example.com", "secret2", "Auto");
        app = new AppRun();
        // what the last run left: an own account and its password's MD5
        PreferenceApi.setBool("IsOwnUser", true);
        // The stored password is kept under the account itself as the MD5 of the plain text, so
        // auto login can send it without any page being filled in.
        PreferenceApi.setString("LastAccount", "auto@example.com");
        PreferenceApi.setString("auto@example.com", MD5Utils.Md5("secret2"));
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        assertTrue(app.until(() -> user() != null, 10000));
        assertEquals("auto@example.com", user().getEmail());
        app.run(1000);
        // After auto login the app goes to MainActivity and, a second later, has still not opened
        // the login screen.
        assertTrue(app.follow() instanceof MainActivity);
        app.run(1000);
        assertFalse(app.follow() instanceof UserActivity);

        // a third-party account the last time: signed in again through loginFrom3rd with its certificate
        AuthManager.getInstance().logout();
        PreferenceApi.setBool("IsOwnUser", false);
        PreferenceApi.setInt("LastPlatId", AuthManager.PlatId_Ali);
        PreferenceApi.setString("LastAccount", "ali-7");
        PreferenceApi.setString("LastPlat3rd_Nickname", "Seven");
        PreferenceApi.setString("LastPlat3rd_Cert", "token");
        // init runs again without restarting the app, so it reads the third-party preferences just
        // written and signs in with the certificate instead of a password.
        AuthManager.getInstance().init();
        assertTrue(app.until(() -> user() != null, 10000));
        assertEquals("Seven", user().getNickname());
        // The nickname and platform id come from the stored preferences, since no login page was
        // involved.
        assertEquals(AuthManager.PlatId_Ali, user().getLoginPlatId());
    }

    @Test
    public void registerByEmailOrPhoneRefusesTakenAccount() throws Exception {
        RestServer.addAccount("taken@example.com", "x", "Taken");
        gate();
        app.click(R.id.pnlRegist);
        page(PageKey.UserRegist);
        type(R.id.elAccount, "taken@example.com");
        type(R.id.elNickname, "Bo");
        type(R.id.elPwd, "pw");
        type(R.id.elPwd2, "pw");
        // The server refuses the taken e-mail; changing only the account field then registers,
        // with the other fields kept.
        clickFor(R.id.btnOK, "This e-mail is already registered");
        type(R.id.elAccount, "bo@example.com");
        clickFor(R.id.btnOK, "Welcome, Bo");
        assertEquals("bo@example.com", user().getEmail());
        // RestServer stores the password as the MD5 of what was typed: "pw" is stored as
        // MD5Utils.Md5("pw").
        assertEquals(MD5Utils.Md5("pw"), RestServer.account("bo@example.com").password);

        // by phone: the number is free, an SMS code, the verify page, then the account
        AuthManager.getInstance().logout();
        // The app is closed and gate builds a new one, so the phone case starts from the launcher
        // like the first.
        app.close();
        gate();
        app.click(R.id.pnlRegist);
        page(PageKey.UserRegist);
        type(R.id.elAccount, "13900000002");
        type(R.id.elNickname, "Cy");
        type(R.id.elPwd, "pw3");
        type(R.id.elPwd2, "pw3");
        click(R.id.btnOK);
        page(PageKey.UserVerifyPhone);
        String code = RestServer.lastSmsCode("13900000002");
        // Picks a code other than the one RestServer sent, so the first try is wrong whatever code
        // was generated.
        edit(R.id.editVerifyCode, "000000".equals(code) ? "111111" : "000000");
        clickFor(R.id.btnOK, "Wrong verification code");
        edit(R.id.editVerifyCode, code);
        clickFor(R.id.btnOK, "Welcome, Cy");
        assertEquals("13900000002", user().getPhone());
    }

    @Test
    public void retrieveByEmailAndResetBySms() throws Exception {
        RestServer.addAccount("lost@example.com", "old", "Lo");
        RestServer.addAccount("13700000003", "old", "Ph");
        gate();
        Fragment login = page(PageKey.UserLogin);
        login.onContextItemSelected(new RoboMenuItem(4)); // forgot the password: by e-mail
        page(PageKey.UserRetrieve);
        edit(R.id.editAccount, "nobody@example.com");
        clickFor(R.id.btnOK, "This e-mail is not registered");
        edit(R.id.editAccount, "lost@example.com");
        click(R.id.btnOK);
        page(PageKey.UserVerifyEmail);
        // The verify page shows the address the mail went to, and exactly one mail was sent.
        assertTrue(app.texts().contains("lost@example.com"));
        assertEquals(1, RestServer.mails.size());
        // The new password is the text after the mail's last space, because .* is greedy: a mail
        // ending "password is abc123" gives abc123. Its MD5 must already be the account's
        // password.
        String newPwd = RestServer.mails.get(0).replaceAll(".* ", "");
        assertEquals(MD5Utils.Md5(newPwd), RestServer.account("lost@example.com").password);
        click(R.id.btnOK); // back to the start of the user screens
        app.run(200);

        page(PageKey.UserLogin).onContextItemSelected(new RoboMenuItem(5)); // by phone
        page(PageKey.UserRetrieve);
        edit(R.id.editAccount, "13700000009");
        clickFor(R.id.btnOK, "This phone number is not registered");
        edit(R.id.editAccount, "13700000003");
        click(R.id.btnOK);
        page(PageKey.UserVerifyPhone);
        edit(R.id.editVerifyCode, "12345"); // a wrong code: the service checks it, no code came back to the phone
        click(R.id.btnOK);
        // The verify page accepts any code and moves on. The wrong code is only rejected when the
        // reset is sent, and the stored password stays the old one.
        page(PageKey.UserResetPwd);
        type(R.id.elPwd1, "new1");
        type(R.id.elPwd2, "new1");
        clickFor(R.id.btnOK, "Invalid verification code");
        assertEquals(MD5Utils.Md5("old"), RestServer.account("13700000003").password);
        // popBack returns to the verify page so the real code can be entered for a second reset.
        UIManager.getInstance().popBack();
        page(PageKey.UserVerifyPhone);
        edit(R.id.editVerifyCode, RestServer.lastSmsCode("13700000003"));
        click(R.id.btnOK);
        page(PageKey.UserResetPwd);
        type(R.id.elPwd1, "new1");
        type(R.id.elPwd2, "new1");
        click(R.id.btnOK);
        // A successful reset signs the user in and stores the new password, and RestServer no
        // longer holds an SMS code for that number.
        assertTrue(app.until(() -> user() != null, 10000));
        assertEquals(MD5Utils.Md5("new1"), RestServer.account("13700000003").password);
        assertNull(RestServer.lastSmsCode("13700000003"));
    }

    @Test
    public void aliLoginThenFillProfileQqAndSinaUnavailable() throws Exception {
        Activity a = gate();
        // QQ and Sina both end in the unavailable toast; only the toast's ending is compared.
        for (int id : new int[] { R.id.imgQQ, R.id.imgSina }) {
            ShadowToast.reset();
            click(id);
            assertTrue(app.until(() -> String.valueOf(AppRun.toast()).endsWith("This sign-in client is not available"), 5000));
        }
        click(R.id.imgAli);
        // The Ali account comes back with neither phone nor e-mail, so the login screen finishes
        // and the fill-in screen follows instead of the main one.
        assertTrue(app.until(() -> a.isFinishing(), 10000)); // an account without phone or e-mail
        assertTrue(app.follow() instanceof UserFillActivity);
        page(PageKey.UserFill);
        assertEquals("Signed in. Please complete your details.", AppRun.toast());
        long id = user().getUserId();
        // The nickname field is filled in beforehand as "User " followed by the user id, e.g.
        // "User 42" for id 42.
        assertEquals("User " + id, ((EditText) root.findViewById(R.id.elNickname).findViewById(R.id.editValue)).getText().toString());
        type(R.id.elNickname, "Ali Fan");
        type(R.id.elEmail, "fan@example.com");
        type(R.id.elPwd1, "pw5");
        type(R.id.elPwd2, "pw6");
        // The app refuses mismatched passwords before saving; once they match, the details are
        // saved and the main screen follows.
        clickFor(R.id.btnOK, "The two passwords differ");
        type(R.id.elPwd2, "pw5");
        clickFor(R.id.btnOK, "Your details are saved");
        assertTrue(app.follow() instanceof MainActivity);
        RestServer.Account acc = RestServer.account(id);
        assertEquals("fan@example.com", acc.email);
        assertEquals("Ali Fan", acc.nickname);
        assertEquals(MD5Utils.Md5("pw5"), acc.password);
        // The server account keeps the Ali binding, whose first entry is alink-user, beside the
        // filled-in e-mail, nickname and MD5 password.
        assertEquals("alink-user", acc.third.get(AuthManager.PlatId_Ali)[0]);
    }

    /** Logged in at start as the last run left it, then the menu's user panel: the profile page. */
    private MainActivity profile(String email, String nickname) throws Exception {
        RestServer.addAccount(email, "pw", nickname);
        app = new AppRun();
        // No IsOwnUser flag is set here. The account and its MD5 password stored under the
        // account's key are enough for this start to sign in.
        PreferenceApi.setString("LastAccount", email);
        PreferenceApi.setString(email, MD5Utils.Md5("pw"));
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        assertTrue(app.until(() -> user() != null, 10000));
        app.run(1000);
        MainActivity main = (MainActivity) app.follow();
        app.run(1000);
        // pnLeft in the action bar's custom view opens the side menu, whose pnlUser panel opens
        // the profile page.
        main.getSupportActionBar().getCustomView().findViewById(R.id.pnLeft).performClick();
        app.run(300);
        main.findViewById(R.id.pnlUser).performClick();
        page(PageKey.UserConfig);
        return main;
    }

    /** Saving returns home; the profile is opened again. */
    private void reopen() {
        // Saving the profile returns to the home page; waiting for isHome keeps postPage from
        // running before that return finishes.
        assertTrue(app.until(() -> UIManager.getInstance().getMain().isHome(), 5000));
        app.run(200);
        UIManager.getInstance().postPage(PageKey.UserConfig.toString());
        page(PageKey.UserConfig);
    }

    private void line(int lineId) {
        // TextLine and LinkLine rows take clicks on inner views (pnlLine for the row, txtLink for
        // its link), not on the outer id.
        root.findViewById(lineId).findViewById(R.id.pnlLine).performClick();
        app.run(0);
    }

    private void link(int lineId) {
        root.findViewById(lineId).findViewById(R.id.txtLink).performClick();
        app.run(0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileEditFacePasswordAndLogout() throws Exception {
        MainActivity main = profile("pat@example.com", "Pat");
        RestServer.Account acc = RestServer.account("pat@example.com");
        type(R.id.elNickname, "Pat B");
        type(R.id.elEmail, "patb@example.com");
        // Nickname and e-mail reach the server only on OK, and the account object fetched
        // beforehand shows both changes.
        clickFor(R.id.btnOK, "Profile updated");
        assertEquals("Pat B", acc.nickname);
        assertEquals("patb@example.com", acc.email);

        // a new face from the gallery, handed back as the host would
        reopen();
        click(R.id.imgFace);
        // The face dialog's custom view holds a RadioGroup whose second child is the gallery
        // choice; picking it starts an ACTION_PICK activity for a result.
        RadioGroup choices = (RadioGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        choices.getChildAt(1).performClick(); // "Photo"
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(main.getCacheDir(), "photo.png");
        // A real 300 by 200 PNG is written to the cache dir, so there is a decodable picture
        // behind the returned file URI.
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is done once RestServer has a figureUrl for the account, and the current user
        // then carries the same URL.
        assertTrue(app.until(() -> acc.figureUrl != null, 10000));
        app.run(200);
        assertEquals(acc.figureUrl, user().getFigureUrl());

        line(R.id.tlPwd);
        page(PageKey.UserModifyPwd);
        type(R.id.elOldPwd, "bad");
        type(R.id.elPwd1, "pw2");
        type(R.id.elPwd2, "pw2");
        clickFor(R.id.btnOK, "The old password is wrong");
        type(R.id.elOldPwd, "pw");
        clickFor(R.id.btnOK, "Password changed");
        // The server refuses the wrong old password; the stored password becomes the MD5 of pw2
        // only after the right one.
        assertEquals(MD5Utils.Md5("pw2"), acc.password);
        // the next start logs in with the new e-mail and password
        User before = user();
        AuthManager.getInstance().init();
        // init builds a new User object, so the reference comparison detects the new login. That
        // login uses the changed e-mail as its account.
        assertTrue(app.until(() -> user() != before, 5000));
        assertEquals("patb@example.com", user().getAccount());

        page(PageKey.UserConfig);
        click(R.id.lnkLogout);
        // Logout asks first; confirming signs out and brings back the user screen.
        confirm();
        app.run(200);
        assertFalse(AuthManager.getInstance().isAuth());
        assertTrue(app.follow() instanceof UserActivity);
        // no password kept after logout, under the new e-mail or the old one
        assertNull(PreferenceApi.getString("patb@example.com", null));
        assertNull(PreferenceApi.getString("pat@example.com", null));
    }

    @Test
    public void profileBindsPhoneAndAli() throws Exception {
        profile("kim@example.com", "Kim");
        RestServer.Account acc = RestServer.account("kim@example.com");
        line(R.id.tlPhone); // no phone yet: bind one
        page(PageKey.UserBindPhone);
        // Two digits fail the app's phone-number check before anything is sent.
        edit(R.id.editAccount, "12");
        clickFor(R.id.btnOK, "Please enter a valid mobile number");
        edit(R.id.editAccount, "13600000004");
        click(R.id.btnOK);
        page(PageKey.UserVerifyPhone);
        edit(R.id.editVerifyCode, RestServer.lastSmsCode("13600000004"));
        click(R.id.btnOK);
        page(PageKey.UserConfig);
        TextLine phone = (TextLine) root.findViewById(R.id.tlPhone);
        // After verifying, the profile line shows the new number, but the server account only gets
        // it when the profile is saved.
        assertEquals("13600000004", phone.getText());
        clickFor(R.id.btnOK, "Profile updated");
        assertEquals("13600000004", acc.phone);

        reopen();
        line(R.id.tlPhone); // unbind
        // Clicking the phone line while a number is bound asks to unbind it; the removal reaches
        // the server on the next save.
        confirm();
        app.run(100);
        clickFor(R.id.btnOK, "Profile updated");
        assertNull(acc.phone);

        reopen();
        LinkLine ali = (LinkLine) root.findViewById(R.id.llAli);
        assertEquals("Bind", ali.getLinkText());
        link(R.id.llAli);
        // Binding Ali takes effect at once, without a save, and the link text switches to Unbind.
        // Unbinding needs a confirmation and empties the account's third-party map.
        assertTrue(app.until(() -> "Unbind".equals(ali.getLinkText()), 5000));
        assertEquals("alink-user", acc.third.get(AuthManager.PlatId_Ali)[0]);
        link(R.id.llAli);
        confirm();
        assertTrue(app.until(() -> "Bind".equals(ali.getLinkText()), 5000));
        assertTrue(acc.third.isEmpty());
    }

    @Test
    public void kettlesSentAfterLoginAddAndDelete() throws Exception {
        RestServer.addAccount("kettles@example.com", "pw", "Kay");
        RestServer.Account acc = RestServer.account("kettles@example.com");
        Activity a = gate();
        type(R.id.elAccount, "kettles@example.com");
        type(R.id.elPwd, "pw");
        click(R.id.btnOK);
        // Logging in with a fresh account leads through the main screen to the wizard, since the
        // account has no kettle.
        assertTrue(app.until(() -> a.isFinishing(), 10000));
        MainActivity main = (MainActivity) app.follow();
        app.run(500);
        assertTrue(app.follow() instanceof WizardActivity); // no kettle yet
        page(PageKey.Wizard);
        click(R.id.btnStart);
        page(PageKey.WizardPage_Complete);
        type(R.id.elName, "Office");
        type(R.id.elPwd, KettleStandIn.PASSWORD);
        // Finishing the wizard with the kettle's password adds it, and RestServer's list for the
        // account becomes exactly the one GUID.
        clickFor(R.id.btnFinish, "Kettle added");
        assertTrue(app.until(() -> acc.guids.equals(Arrays.asList(KettlesTest.GUID)), 5000));

        // the next login sends the list again
        acc.guids.clear();
        AuthManager.getInstance().logout();
        app.follow();
        app.run(200);
        // After logout the user screen is launched directly with its account field already filled
        // in, so only the password is typed.
        Activity login = app.launch(UserActivity.class);
        page(PageKey.UserLogin);
        type(R.id.elPwd, "pw"); // the account is filled in
        click(R.id.btnOK);
        assertTrue(app.until(() -> login.isFinishing(), 10000));
        app.follow();
        assertTrue(app.until(() -> acc.guids.equals(Arrays.asList(KettlesTest.GUID)), 5000));

        main.getSupportActionBar().getCustomView().findViewById(R.id.pnLeft).performClick();
        app.run(100);
        ((ListView) main.findViewById(R.id.listViewMenus)).performItemClick(null, 0, 0); // My kettles
        page(PageKey.MyDevices);
        // Deleting through the page's context menu also removes the kettle from the account on the
        // server.
        assertTrue(KettlesTest.contextItem("MyDevices", 0, 1)); // Delete
        assertTrue(app.until(() -> acc.guids.isEmpty(), 5000));
    }

    /**
     * A single-method shape for the AuthManager calls below, so answer can pass in its own
     * callback.
     */
    interface Call {
        void run(AsyncCallback<Object> cb);
    }

    /** Runs an account call and waits for its answer: "ok" or the failure's message. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String answer(Call call) {
        // A one-element array holds the result because the anonymous callback cannot assign a
        // local variable.
        String[] res = new String[1];
        call.run(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                res[0] = "ok";
            }

            @Override
            public void onFailure(Exception e) {
                res[0] = e.getMessage();
            }
        });
        // Polls for up to five seconds; null means no callback has run yet, since a success writes
        // "ok" and a failure writes its message.
        assertTrue(app.until(() -> res[0] != null, 5000));
        return res[0];
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void eachResultCodeHasItsMessage() throws Exception {
        // No activity is launched; the app is only initialised so AuthManager calls can be made
        // directly.
        app = new AppRun();
        assertTrue(app.inited());
        AuthManager am = AuthManager.getInstance();
        String pw = MD5Utils.Md5("pw");
        RestServer.addAccount("13500000005", "pw", "Lee");
        // addAccount's return value identifies the account for RestServer.account, and the entry
        // under key 3 gives Oz the third-party account ali-9.
        RestServer.account(RestServer.addAccount("other@example.com", "pw", "Oz")).third.put(3, new String[] { "ali-9", "Oz" });
        // Each call is chosen to draw one server answer, and the assertion checks the message the
        // app gives for it. A number already in RestServer gives the already-registered message.
        assertEquals("This phone number is already registered", answer(cb -> am.regist("13500000005", "n", pw, null, "1", (AsyncCallback) cb)));
        assertEquals("Invalid phone number", answer(cb -> am.regist("123", "n", pw, null, null, (AsyncCallback) cb)));
        assertEquals("Invalid e-mail", answer(cb -> am.regist("a@b", "n", pw, null, null, (AsyncCallback) cb)));
        assertEquals("Invalid phone number or e-mail", answer(cb -> am.ifAccountRegister("abc", (AsyncCallback) cb)));
        // Registering a free number with code 1, before any code was sent, is refused as an
        // invalid code.
        assertEquals("Invalid verification code", answer(cb -> am.regist("13500000006", "n", pw, null, "1", (AsyncCallback) cb)));
        assertEquals("ok", answer(cb -> am.getVerifyCode("13500000006", (AsyncCallback) cb)));
        // A second code request for the same number right after the first is refused with the wait
        // message.
        assertEquals("Please wait before asking for another code", answer(cb -> am.getVerifyCode("13500000006", (AsyncCallback) cb)));
        assertEquals("This phone number is not registered", answer(cb -> am.resetPwdByPhone("13500000007", pw, "1", (AsyncCallback) cb)));

        // The remaining calls need a logged-in user id.
        assertEquals("ok", answer(cb -> am.login("13500000005", pw, (AsyncCallback) cb)));
        long id = user().getUserId();
        // The given string sent as picture data is answered with the too-large message.
        assertEquals("The picture is too large", answer(cb -> am.updateFigure(id, "bm90IGEgcGljdHVyZQ==", (AsyncCallback) cb)));
        // Binding the key-3 account that Oz already holds is refused.
        assertEquals("This account is already bound to another user", answer(cb -> am.bind3rd(id, 3, "ali-9", "Lee", (AsyncCallback) cb)));
        RestServer.reset(); // the service no longer knows the account
        // After reset, RestServer no longer knows the id: unbinding answers invalid user, and a
        // password update gets the general failure message.
        assertEquals("Invalid user", answer(cb -> am.unbind3rd(id, 3, (AsyncCallback) cb)));
        assertEquals("Request failed, please try again", answer(cb -> am.updatePwd(id, pw, pw, (AsyncCallback) cb)));
    }
}
