package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.AbsPage;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.KettleStandIn;
import standin.StandIns;

/**
 * Steps of the kettle jobs that the home page tests share: the stand-ins on ports of their own, adding a kettle
 * through the wizard as a user would, and finding views, dialogs and the title bar.
 */
public class KettleSteps {

    /**
     * The app's helpers keep their data (and their database) in statics across the tests of one run: the kettles
     * and the user's modes are removed, as the user would, and the stand-in gets its password back.
     */
    static void cleanUp() {
        AuthManager.getInstance().logout();
        if (DeviceHelper.getCount() > 0)
            DeviceHelper.removeAllDevice();
        for (WorkMode m : new java.util.ArrayList<WorkMode>(WorkModeHelper.getModes()))
            if (m.getCM() >= 100 && m.getCM() < 200)
                WorkModeHelper.removeMode(m);
        StandIns.kettle.setPassword(KettleStandIn.PASSWORD);
    }

    static void type(Activity a, int lineId, String text) {
        ((EditText) a.findViewById(lineId).findViewById(R.id.editValue)).setText(text);
    }

    static void click(AppRun app, View v) {
        v.performClick();
        app.run(0);
    }

    /** The dialog on top: presses its button (DialogInterface.BUTTON_*). */
    static void press(AppRun app, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        app.run(100);
    }

    static View bar(Activity a, int id) {
        return ((MainActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    static int flag(Activity a) {
        return Shadows.shadowOf(((android.widget.ImageView) bar(a, R.id.imgNet)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the side menu and picks entry n (0 My kettles, 1 Modes). */

    /** A view of the page on top of the others (lower pages keep their views). */
    static View v(String key, int id) {
        return page(key).getView().findViewById(id);
    }

    static AbsPage page(String key) {
        return (AbsPage) UIManager.getInstance().getPage(key);
    }

    /** A long press on row n of a page's list, then the context-menu item. */

    static IKettle kettle() {
        return (IKettle) DeviceManager.getInstance().getDevice(StandIns.kettle.guid());
    }

    /**
     * A new user: logs in, the wizard's search finds the kettle on the network, the completion page takes the
     * 6-digit password (wrong ones first, when asked) and the app returns home with the kettle connected.
     */
    static MainActivity home(AppRun app, String account, boolean wrongPasswords) throws Exception {
        final Activity wizard = wizard(app, account);
        app.click(R.id.btnStart);
        return complete(app, wizard, wrongPasswords);
    }

    /** A new user logs in and reaches the wizard. */
    static Activity wizard(AppRun app, String account) throws Exception {
        standin.RestServer.addAccount(account, "secret1", "K");
        com.bellazo.common.api.PreferenceApi.setInt("BoradcastPort", StandIns.kettle.discoveryPort());
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        app.run(1000);
        app.follow();
        app.run(1000);
        final Activity user = app.follow();
        type(user, R.id.elAccount, account);
        type(user, R.id.elPwd, "secret1");
        app.click(R.id.btnOK);
        assertTrue(app.until(() -> user.isFinishing(), 10000));
        app.follow();
        app.run(500);
        return app.follow();
    }

    /** The completion page: the kettle found, its name and password, then home with the kettle connected. */
    static MainActivity complete(AppRun app, final Activity wizard, boolean wrongPasswords) throws Exception {
        assertTrue(app.until(() -> wizard.findViewById(R.id.btnFinish) != null, 25000));
        assertTrue(app.texts().contains("A0B1C2D3E4F5"));
        if (wrongPasswords) {
            type(wizard, R.id.elPwd, "12345");
            app.click(R.id.btnFinish);
            assertTrue(app.until(() -> "The password must have 6 digits".equals(AppRun.toast()), 3000));
            type(wizard, R.id.elPwd, "654321");
            app.click(R.id.btnFinish);
            assertTrue(app.until(() -> "Wrong password".equals(AppRun.toast()), 3000));
            assertEquals(0, DeviceHelper.getCount());
        }
        type(wizard, R.id.elName, "Kitchen");
        type(wizard, R.id.elPwd, KettleStandIn.PASSWORD);
        app.click(R.id.btnFinish);
        assertTrue(app.until(() -> wizard.isFinishing(), 5000));
        MainActivity main = (MainActivity) app.follow();
        assertTrue(app.until(() -> kettle() != null && kettle().isConnected() && kettle().getCT() > 0, 10000));
        app.run(100);
        return main;
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

}
