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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.KettleStandIn;
import standin.StandIns;

/**
 * The jobs of the kettles list, adding a kettle, its settings and the mode settings, each from the start with the
 * kettle stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class KettleJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ownPorts();
        AppRun.standIns();
    }

    /**
     * Stand-ins on ports of their own (loopback still), so that other runs on this machine don't clash; stand-ins
     * already started by an earlier test class keep theirs.
     */
    static void ownPorts() {
        if (StandIns.kettle != null)
            return;
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.rest.port", "18080");
        System.setProperty("relay.port", "20004");
        System.setProperty("kettle.tcpPort", "20000");
        System.setProperty("kettle.discoveryPort", "28090");
        com.bellazo.common.Const.SP_REST = 18080;
        com.bellazo.common.Const.SP_TCP = 20004;
    }

    private AppRun app;

    @After
    public void close() throws Exception {
        if (app != null)
            app.close();
        cleanUp();
    }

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
    static void menu(AppRun app, Activity main, int n) {
        click(app, bar(main, R.id.pnLeft));
        ((ListView) main.findViewById(R.id.listViewMenus)).performItemClick(null, n, n);
        app.run(200);
    }

    /** A view of the page on top of the others (lower pages keep their views). */
    static View v(String key, int id) {
        return page(key).getView().findViewById(id);
    }

    static AbsPage page(String key) {
        return (AbsPage) UIManager.getInstance().getPage(key);
    }

    /** A long press on row n of a page's list, then the context-menu item. */
    static boolean contextItem(AbsPage page, ListView list, int n, int item) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, n,
                list.getAdapter().getItemId(n));
        return page.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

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

    @Test
    public void addKettleOnTheNetwork() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "add@example.com", true);
        assertEquals("Kettle added", AppRun.toast());
        assertEquals(1, DeviceHelper.getCount());
        assertEquals("Kitchen", DeviceHelper.getDevice(StandIns.kettle.guid()).getName());
        assertEquals(ChannelType.Local, kettle().getChannelType());
        assertEquals(R.drawable.net_local, flag(main));
        assertEquals("Kitchen", ((TextView) bar(main, R.id.txtTitle)).getText().toString());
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

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(((WorkMode) list.getAdapter().getItem(i)).getName()))
                return i;
        return -1;
    }

    @Test
    public void kettlesListSelectsAndDeletes() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "list@example.com", false);
        com.bellazo.ikettle.entity.Device other = new com.bellazo.ikettle.entity.Device();
        other.setGuid("ABCDKETTL000000000001");
        other.setName("Office");
        other.setMAC("000000000001");
        // a second kettle, switched off (nothing listens at its port)
        DeviceHelper.addDevice(other, new com.bellazo.common.emw.discover.DeviceInfo("127.0.0.1", 1, "100", "ABCD",
                "KETTL", "000000000001", "123456"));
        app.run(200);

        menu(app, main, 0);
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        int mine = ((com.bellazo.ikettle.entity.Device) list.getAdapter().getItem(0)).getName().equals("Kitchen") ? 0 : 1;
        View row = list.getAdapter().getView(mine, null, list);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.txtDevice)).getText().toString());
        assertEquals("ID: A0B1C2D3E4F5", ((TextView) row.findViewById(R.id.txtGuid)).getText().toString());
        assertEquals(R.drawable.net_local, Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.imgIcon))
                .getDrawable()).getCreatedFromResId());
        list.performItemClick(row, mine, list.getAdapter().getItemId(mine));
        app.run(200);
        assertTrue(UIManager.getInstance().getMain().isHome());
        assertEquals("Kitchen", ((TextView) bar(main, R.id.txtTitle)).getText().toString());

        menu(app, main, 0);
        list = (ListView) v("MyDevices", R.id.listView);
        assertTrue(contextItem(page("MyDevices"), list, 1 - mine, 1)); // Delete
        app.run(200);
        assertEquals(1, list.getCount());
        assertNull(DeviceHelper.getDevice("ABCDKETTL000000000001"));
        assertTrue(contextItem(page("MyDevices"), list, 0, 2)); // Delete all
        app.run(200);
        assertEquals(0, list.getCount());
        assertEquals(0, DeviceHelper.getCount());
        assertNull(kettle());
    }

    @Test
    public void kettleSettingsAndPassword() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "set@example.com", false);
        menu(app, main, 0);
        ListView list = (ListView) main.findViewById(R.id.listView);
        click(app, list.getAdapter().getView(0, null, list).findViewById(R.id.imgSet));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("A0B1C2D3E4F5", "Kitchen", "Boil", "100")));

        type(main, R.id.elName, "");
        click(app, v("DeviceSetting", R.id.btnOK));
        assertEquals("Please enter a name for the kettle", AppRun.toast());

        click(app, main.findViewById(R.id.tlMode).findViewById(R.id.pnlLine));
        android.widget.ExpandableListView modes = find(dialogView(), android.widget.ExpandableListView.class);
        modes.performItemClick(null, 2, 0); // Green tea, a single mode
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.texts().contains("Green tea"));
        type(main, R.id.elName, "Office");
        click(app, v("DeviceSetting", R.id.btnOK));
        assertTrue(app.until(() -> "Saved".equals(AppRun.toast()), 4000));
        assertEquals(15, StandIns.kettle.lastRequest(303).getInt("DM"));
        assertEquals(15, kettle().getDefaultMode().getCM());
        assertEquals("Office", DeviceHelper.getDevice(StandIns.kettle.guid()).getName());

        // the kettle's password (the page closed on saving): the old one checked, 6 digits, the confirmation matches
        list = (ListView) v("MyDevices", R.id.listView);
        click(app, list.getAdapter().getView(0, null, list).findViewById(R.id.imgSet));
        click(app, v("DeviceSetting", R.id.tlPwd).findViewById(R.id.pnlLine));
        String[][] tries = { { "000000", "654321", "654321", "The old password is wrong" },
                { KettleStandIn.PASSWORD, "6543", "6543", "The password must have 6 digits" },
                { KettleStandIn.PASSWORD, "654321", "654320", "The two passwords differ" } };
        for (String[] t : tries) {
            type(main, R.id.elOldPwd, t[0]);
            type(main, R.id.elPwd1, t[1]);
            type(main, R.id.elPwd2, t[2]);
            click(app, v("DeviceModifyPwd", R.id.btnOK));
            assertEquals(t[3], AppRun.toast());
        }
        type(main, R.id.elPwd2, "654321");
        click(app, v("DeviceModifyPwd", R.id.btnOK));
        assertTrue(app.until(() -> "654321".equals(StandIns.kettle.password()), 4000));
        assertTrue(app.until(() -> "654321".equals(DeviceHelper.getDevice(StandIns.kettle.guid()).getPassword()), 4000));
    }

    @Test
    public void modeSettings() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "modes@example.com", false);
        menu(app, main, 1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        int count = list.getCount();
        assertEquals(-1, row(list, "Boil")); // the usual modes are not listed
        assertTrue(row(list, "Boiled water") >= 0);

        // a mode: an empty name is refused; the temperature from the number dialog
        click(app, bar(main, R.id.pnRight));
        click(app, v("ModeEdit", R.id.btnOK));
        assertEquals("Please enter a name for the mode", AppRun.toast());
        type(main, R.id.elName, "Tea 2");
        click(app, main.findViewById(R.id.tlTT).findViewById(R.id.pnlLine));
        find(dialogView(), android.widget.NumberPicker.class).setValue(70);
        press(app, DialogInterface.BUTTON_POSITIVE);
        click(app, v("ModeEdit", R.id.btnOK));
        assertEquals(count + 1, list.getCount());
        WorkMode tea = WorkModeHelper.getWorkMode(100);
        assertEquals("Tea 2", tea.getName());
        assertEquals(70, tea.getTT());

        // a group and its sub-modes
        click(app, bar(main, R.id.pnRight));
        click(app, main.findViewById(R.id.rdGroup));
        type(main, R.id.elName, "Mine");
        click(app, v("ModeEdit", R.id.btnOK));
        WorkMode group = WorkModeHelper.getWorkMode(101);
        assertTrue(group.isGroup());
        int g = row(list, "Mine");
        list.performItemClick(null, g, list.getAdapter().getItemId(g));
        app.run(200);
        for (String name : new String[] { "Mine A", "Mine B" }) {
            click(app, bar(main, R.id.pnRight));
            assertEquals(View.GONE, main.findViewById(R.id.pnlType).getVisibility());
            type(main, R.id.elName, name);
            click(app, v("ModeEdit", R.id.btnOK));
        }
        assertEquals(101, WorkModeHelper.getWorkMode(10101).getParent());
        assertEquals(101, WorkModeHelper.getWorkMode(10102).getParent());
        ListView subs = (ListView) v("SubModeSetting", R.id.listView);
        assertEquals(2, subs.getCount());
        ((EditText) main.findViewById(R.id.txtSearch)).setText("b");
        app.run(100);
        assertEquals(1, subs.getCount());
        ((EditText) main.findViewById(R.id.txtSearch)).setText("");
        app.run(100);
        assertTrue(contextItem(page("SubModeSetting"), subs, row(subs, "Mine A"), 3)); // Delete
        app.run(100);
        assertEquals(1, group.getSubModes().size());
        assertEquals(10101, WorkModeHelper.createNewCM(group)); // the freed code is handed out again

        // edit the group's name, then delete it with its sub-mode
        UIManager.getInstance().popBack();
        app.run(200);
        assertTrue(contextItem(page("ModeSetting"), list, row(list, "Mine"), 101)); // Edit
        app.run(200);
        type(main, R.id.elName, "Ours");
        click(app, v("ModeEdit", R.id.btnOK));
        assertEquals("Ours", group.getName());
        assertTrue(contextItem(page("ModeSetting"), list, row(list, "Ours"), 102)); // Delete
        app.run(100);
        assertEquals(count + 1, list.getCount());
        assertEquals(-1, WorkModeHelper.indexOf(WorkModeHelper.getModes(), WorkModeHelper.getWorkMode(10102)));
        assertEquals(101, WorkModeHelper.createNewCM(null));
    }

    @Test
    public void addKettleByEasyLink() throws Exception {
        StandIns.kettle.stop(); // not plugged in yet
        app = new AppRun();
        Activity wizard = wizard(app, "easy@example.com");
        app.click(R.id.btnStart);
        assertTrue(app.until(() -> page("WizardPageNew_SetWifi") != null && page("WizardPageNew_SetWifi").isVisible(), 8000));
        type(wizard, R.id.elWifiPwd, "wifi-secret");
        click(app, v("WizardPageNew_SetWifi", R.id.btnStart));
        assertTrue(app.until(() -> v("WizardPageNew_SetWifi", R.id.btnAP).isShown(), 30000));
        assertEquals("Try again", ((TextView) v("WizardPageNew_SetWifi", R.id.btnStart)).getText().toString());

        StandIns.kettle.start(true); // in setup mode, waiting for the Wi-Fi frame
        click(app, v("WizardPageNew_SetWifi", R.id.btnStart));
        complete(app, wizard, false);
        assertEquals("wifi-secret", StandIns.kettle.wifiPassword());
        assertEquals(com.bellazo.ikettle.Utils.getCurrentSsid(), StandIns.kettle.wifiSsid());
        assertEquals("wifi-secret", com.bellazo.ikettle.AppSetting.getString(com.bellazo.ikettle.Utils.getCurrentSsid(), null));
    }

    @Test
    public void demoKettleRefusesChanges() throws Exception {
        app = new AppRun();
        wizard(app, "demo@example.com");
        app.click(R.id.lnkVirtual);
        MainActivity main = (MainActivity) app.follow();
        app.run(500);
        IKettle demo = (IKettle) DeviceManager.getInstance().getCurrent();
        assertTrue(demo.isVirtual());
        app.click(R.id.btnBoilup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final int ct = demo.getCT();
        assertTrue(app.until(() -> demo.getCT() > ct, 8000)); // it heats

        menu(app, main, 0);
        click(app, bar(main, R.id.pnRight)); // add
        assertEquals("Not available in the demo", AppRun.toast());
        ListView list = (ListView) v("MyDevices", R.id.listView);
        contextItem(page("MyDevices"), list, 0, 2);
        assertEquals(1, DeviceHelper.getCount());
        assertTrue(page("MyDevices").isVisible());
    }
}
