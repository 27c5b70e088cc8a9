/*
 * Robolectric tests that drive the app's screens the way a user would, for the kettles list, the
 * add-kettle wizard, the demo kettle, the kettle settings and the mode settings. start() launches
 * WelcomeActivity and follows the activities to the login screen. toWizard() signs in an account
 * first registered with standin.RestServer, and complete() fills the wizard's completion page
 * until MainActivity shows with the kettle connected. Pages are looked up by key through UIManager
 * and driven by view id. Every step calls app.run or app.until, so the app's queued work runs
 * before each assertion. close() resets the shared registry, login and StandIns.kettle after each
 * test.
 */
package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.device.VirtualKettle;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.UserActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;
import com.bellazo.ikettle.ui.activity.WizardActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import standin.KettleStandIn;
import standin.StandIns;

/**
 * The jobs of the kettles list, adding a kettle (on the network, by EasyLink, by AP mode), the demo kettle, the
 * kettle's settings and password, and the mode settings, each from the start; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class KettlesTest {

    /**
     * The kettle's key is vendor, type and number joined; kettle() and DeviceHelper.getDevice use
     * it to find the added kettle.
     */
    static final String GUID = KettleStandIn.VENDOR + KettleStandIn.TYPE + KettleStandIn.NUMBER;

    /**
     * Runs once for the class, before any test starts an AppRun.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    /**
     * Set by start() and still null if a test fails before reaching it, which is why close()
     * checks it.
     */
    private AppRun app;

    @After
    public void close() throws Exception {
        // the database and the device registry outlive a test in this JVM: the next one starts with no kettle
        DeviceHelper.removeAllDevice();
        // Closing the app is skipped when no test step got as far as creating it.
        if (app != null)
            app.close();
        AuthManager.getInstance().logout();
        // Tests that stop the kettle or leave it waiting for Wi-Fi would otherwise hand that state
        // to the next test's network search.
        StandIns.kettle.restart(false);
        // kettleSettingsAndPassword changes the kettle's password to 654321; complete() in the
        // next test types KettleStandIn.PASSWORD and needs it back.
        StandIns.kettle.setPassword(KettleStandIn.PASSWORD);
    }

    // ---- driving the app

    /** A new user starts the app: the login screen. */
    private Activity start() throws Exception {
        app = new AppRun();
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        // The welcome screen opens the next activity on its own; run(1000) lets that time pass and
        // follow() moves to the new activity, twice, before the login screen is expected.
        app.run(1000);
        app.follow();
        app.run(1000);
        Activity user = app.follow();
        assertTrue(user instanceof UserActivity);
        return user;
    }

    /** A new user signs in and lands on the wizard (no kettle yet). */
    private Activity toWizard(String account) throws Exception {
        // The account must exist with password secret1 before the login, or the sign-in below
        // fails.
        standin.RestServer.addAccount(account, "secret1", "User");
        final Activity user = start();
        // The login screen is an activity, so its decor view serves as the root that type()
        // searches.
        type(user.getWindow().getDecorView(), R.id.elAccount, account);
        type(user.getWindow().getDecorView(), R.id.elPwd, "secret1");
        app.click(R.id.btnOK);
        // A successful sign-in finishes the login activity; waiting for that up to 10 s is the
        // sign the server accepted the account.
        assertTrue(app.until(() -> user.isFinishing(), 10000));
        app.follow();
        app.run(500);
        Activity wizard = app.follow();
        assertTrue(wizard instanceof WizardActivity);
        return wizard;
    }

    /** On the Complete page: name and the kettle's password (the wrong ones first, when asked). */
    private MainActivity complete(String name, boolean wrongFirst) {
        // Waits up to 30 s because the wizard's search for the kettle, and on the EasyLink and AP
        // paths its Wi-Fi setup, all happen before this page exists.
        assertTrue(app.until(() -> page("WizardPage_Complete") != null, 30000));
        View p = page("WizardPage_Complete");
        // The page lists the kettle the search found, by its number.
        assertTrue(app.texts().contains(KettleStandIn.NUMBER));
        // Each wrong input is followed by its own toast: 5 digits, then 6 wrong digits, then an
        // empty password, then an empty name with the right password; none of them may store the
        // kettle.
        if (wrongFirst) {
            type(p, R.id.elPwd, "12345");
            click(p, R.id.btnFinish);
            assertTrue(toast("The password must have 6 digits"));
            type(p, R.id.elPwd, "654321");
            click(p, R.id.btnFinish);
            assertTrue(toast("Wrong password"));
            type(p, R.id.elPwd, "");
            click(p, R.id.btnFinish);
            assertTrue(toast("Please enter the password"));
            type(p, R.id.elName, "");
            type(p, R.id.elPwd, KettleStandIn.PASSWORD);
            click(p, R.id.btnFinish);
            assertTrue(toast("Please enter a name for the kettle"));
            assertNull(DeviceHelper.getDevice(GUID));
        }
        // The name is typed again here because the wrongFirst branch leaves it empty.
        type(p, R.id.elName, name);
        type(p, R.id.elPwd, KettleStandIn.PASSWORD);
        click(p, R.id.btnFinish);
        assertTrue(toast("Kettle added"));
        // The toast shows before the wizard closes; run(200) lets it close so follow() returns
        // MainActivity, and the cast fails on any other activity.
        app.run(200);
        MainActivity main = (MainActivity) app.follow();
        // Adding the kettle and connecting to it are separate steps, so the connection is awaited
        // up to 10 s after the home page shows.
        assertTrue(app.until(() -> kettle() != null && kettle().isConnected(), 10000));
        assertEquals(name, DeviceHelper.getDevice(GUID).getName());
        return main;
    }

    /**
     * The shortest way to a home page with one connected kettle named Kitchen, for the tests that
     * start from there.
     */
    private MainActivity home(String account) throws Exception {
        toWizard(account);
        click(page("Wizard"), R.id.btnStart);
        return complete("Kitchen", false);
    }

    /**
     * Null until the kettle has been added, which the until() conditions check before
     * isConnected().
     */
    static IKettle kettle() {
        return KettleHelper.getKettle(GUID);
    }

    /**
     * Returns null both when UIManager has no page under the key and when it has no view yet, so
     * until() conditions can wait for a page to appear.
     */
    static View page(String key) {
        Fragment page = (Fragment) UIManager.getInstance().getPage(key);
        return page == null ? null : page.getView();
    }

    /**
     * Input lines wrap their EditText (id editValue) inside the line's own view, so the line is
     * found first and then its edit field.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id).findViewById(R.id.editValue)).setText(text);
    }

    /**
     * Every click is followed by app.run(0), as every other driving step here is followed by
     * app.run, before the test looks at the result.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        app.run(0);
    }

    /** A line widget (TextLine) is tapped. */
    private void tap(View root, int id) {
        // The TextLine takes its tap on the inner pnlLine panel, so the click goes there rather
        // than to the line's root view.
        root.findViewById(id).findViewById(R.id.pnlLine).performClick();
        app.run(0);
    }

    /**
     * Polls the last toast for up to 10 s and needs an exact match, so a toast whose text differs
     * in any way fails the step.
     */
    private boolean toast(String text) {
        return app.until(() -> text.equals(AppRun.toast()), 10000);
    }

    /**
     * Only MainActivity has this custom title bar; the cast fails for any other activity.
     */
    static View bar(Activity a, int id) {
        return ((MainActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Opens the side menu and picks entry n (0 My kettles, 1 Modes). */
    private void menu(Activity main, int n) {
        // pnLeft opens the side menu; the item click then passes n as both the position and the
        // id.
        bar(main, R.id.pnLeft).performClick();
        app.run(100);
        ((ListView) main.findViewById(R.id.listViewMenus)).performItemClick(null, n, n);
        app.run(200);
    }

    /** The title bar's tool (add). */
    private void tool(Activity main) {
        // pnRight is the title bar's add button on whichever page is shown: the wizard from My
        // kettles, a new mode from the mode pages.
        bar(main, R.id.pnRight).performClick();
        app.run(200);
    }

    /** A long press on row n of a page's list, then the context-menu item. */
    static boolean contextItem(String key, int n, int item) {
        // No real long press happens: the menu info is built by hand with row n's position and its
        // adapter id.
        ListView list = (ListView) page(key).findViewById(R.id.listView);
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, n,
                list.getAdapter().getItemId(n));
        // The RoboMenuItem carries the item id and hands back that info, and the page's fragment
        // handles it as if it came from its context menu. The item ids used are 1 Delete and 2
        // Delete all on MyDevices, 3 Delete on SubModeSetting, and 101 and 102 on ModeSetting. The
        // caller runs the app afterwards when it needs to.
        return ((Fragment) UIManager.getInstance().getPage(key)).onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /**
     * Clicks row n with the id its adapter reports, then gives the page 200 ms to react.
     */
    private void row(String key, int n) {
        ListView list = (ListView) page(key).findViewById(R.id.listView);
        list.performItemClick(null, n, list.getAdapter().getItemId(n));
        app.run(200);
    }

    /** The dialog on top: its number or its button. */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Only the newest dialog is reached; the button is one of DialogInterface.BUTTON_*.
        app.run(100);
    }

    /**
     * Sets the first NumberPicker found in the newest dialog and confirms it. In modeSettings,
     * pick(2) on the purge-time dialog is stored as DT 120.
     */
    private void pick(int value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(d.getWindow().getDecorView(), NumberPicker.class)).setValue(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A depth-first search of the view tree: the first view of the class in child order wins, and
     * null comes back when none matches.
     */
    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The phone joins another Wi-Fi, as a user switches networks. */
    static void wifi(String ssid) {
        // The SSID is set on a shadow WifiInfo that becomes the WifiManager's connection info, and
        // the CONNECTIVITY_ACTION broadcast then lets the app's receivers notice the change.
        Context cx = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) cx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        cx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // ---- the jobs

    @Test
    public void addOnNetworkListSelectAndDelete() throws Exception {
        toWizard("net@example.com");
        click(page("Wizard"), R.id.btnStart);
        // The kettle is already on the network, so the search finds it directly; true walks the
        // wrong passwords and the empty fields first.
        MainActivity main = complete("Kitchen", true);

        menu(main, 0);
        List<String> texts = app.texts();
        assertTrue(texts.contains("Kitchen"));
        assertTrue(texts.contains("ID: " + KettleStandIn.NUMBER));
        // The row icon comes from the net_local drawable resource.
        assertEquals(R.drawable.net_local, shadowOf(((android.widget.ImageView) page("MyDevices")
                .findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Choosing the kettle's row takes the app home and puts the kettle's name in the title
        // bar.
        row("MyDevices", 0);
        assertTrue(UIManager.getInstance().getMain().isHome());
        assertEquals("Kitchen", ((TextView) bar(main, R.id.txtTitle)).getText().toString());

        menu(main, 0);
        // The Delete result is asserted, then run(200) lets the list reload before it is expected
        // empty.
        assertTrue(contextItem("MyDevices", 0, 1)); // Delete
        app.run(200);
        assertEquals(0, DeviceHelper.getCount());
        assertEquals(0, ((ListView) page("MyDevices").findViewById(R.id.listView)).getCount());

        // the title bar's add: the wizard finds it again, then Delete all
        tool(main);
        // The deleted kettle counts as new again, so the same search leads straight back to the
        // completion page.
        click(page("Wizard"), R.id.btnStart);
        complete("Hall", false);
        menu(main, 0);
        assertTrue(contextItem("MyDevices", 0, 2)); // Delete all
        app.run(200);
        assertEquals(0, DeviceHelper.getCount());
    }

    @Test
    public void addByEasyLink() throws Exception {
        // With the kettle stopped, the first search finds nothing and the wizard moves on to the
        // Wi-Fi page.
        StandIns.kettle.stop(); // plugged in a little later
        toWizard("easy@example.com");
        click(page("Wizard"), R.id.btnStart);
        assertTrue(app.until(() -> page("WizardPageNew_SetWifi") != null, 10000));
        View p = page("WizardPageNew_SetWifi");
        // The Wi-Fi page offers the phone's current network, HomeWifi, as the network for the
        // kettle.
        assertTrue(app.texts().contains("HomeWifi"));
        type(p, R.id.elWifiPwd, "wifi-pass");
        click(p, R.id.btnStart);
        // A condition that is never true just lets 5 s of app time pass while the search runs with
        // no kettle present.
        app.until(() -> false, 5000); // the search goes on
        StandIns.kettle.start(true); // the kettle waits for its Wi-Fi
        complete("Kitchen", false);
        // The kettle received the home network's name and password, and the app keeps the password
        // under the network's name as well as the network on the device record.
        assertEquals("HomeWifi", StandIns.kettle.wifiSsid());
        assertEquals("wifi-pass", StandIns.kettle.wifiPassword());
        assertEquals("wifi-pass", AppSetting.getString("HomeWifi", null));
        assertEquals("HomeWifi", DeviceHelper.getDevice(GUID).getSSID());
    }

    @Test
    public void addByApModeWhenEasyLinkFindsNothing() throws Exception {
        // The kettle stays stopped through the whole EasyLink search, so that search ends with
        // nothing found.
        StandIns.kettle.stop();
        toWizard("ap@example.com");
        click(page("Wizard"), R.id.btnStart);
        assertTrue(app.until(() -> page("WizardPageNew_SetWifi") != null, 10000));
        View p = page("WizardPageNew_SetWifi");
        type(p, R.id.elWifiPwd, "wifi-pass");
        click(p, R.id.btnStart);
        // After the failed search, up to 30 s, the AP-mode button appears and the start button
        // becomes Try again.
        assertTrue(app.until(() -> p.findViewById(R.id.btnAP).getVisibility() == View.VISIBLE, 30000));
        assertEquals("Try again", ((TextView) p.findViewById(R.id.btnStart)).getText().toString());

        click(p, R.id.btnAP);
        assertTrue(app.until(() -> page("WizardPageNew_AP_Start") != null, 5000));
        View ap = page("WizardPageNew_AP_Start");
        // The AP page starts with the Wi-Fi password already typed on the previous page.
        assertEquals("wifi-pass", ((EditText) ap.findViewById(R.id.elWifiPwd).findViewById(R.id.editValue)).getText().toString());
        // Pressing start while the phone is still on HomeWifi only brings up the request to join
        // the kettle's own network.
        click(ap, R.id.btnStart); // still on the home network
        assertTrue(toast("Please connect the phone to the Wi-Fi \"ismal_kettle\""));

        // Once the kettle runs and the phone is on its network, the second press sends it the home
        // network's name and password.
        StandIns.kettle.start(true);
        wifi("ismal_kettle");
        app.run(200);
        click(ap, R.id.btnStart);
        assertTrue(app.until(() -> StandIns.kettle.wifiSsid() != null, 10000));
        assertEquals("HomeWifi", StandIns.kettle.wifiSsid());
        StandIns.kettle.stop(); // the kettle restarts to join the home network, which takes a while
        wifi("HomeWifi");
        // The kettle is off while the search runs for 8 s; complete() waits for the search to find
        // it once it is back.
        app.until(() -> false, 8000); // the search goes on meanwhile
        StandIns.kettle.start(false);
        complete("Kitchen", false);
    }

    @Test
    public void wizardCountsOnlyNewKettles() throws Exception {
        MainActivity main = home("rules@example.com");
        menu(main, 0);
        tool(main);
        // The only kettle found is already stored, so the wizard treats the search as having found
        // nothing new.
        click(page("Wizard"), R.id.btnStart); // the search finds only the stored kettle: not new
        assertTrue(app.until(() -> page("WizardPageNew_SetWifi") != null, 10000));
        View p = page("WizardPageNew_SetWifi");
        click(p, R.id.btnStart); // stored on this Wi-Fi: not new either
        assertTrue(app.until(() -> p.findViewById(R.id.btnAP).getVisibility() == View.VISIBLE, 30000));
        // The toast is read right after the AP button shows rather than polled; it counts the one
        // known kettle.
        assertEquals("Found 1 kettle(s) already added; check the signal and try again", AppRun.toast());
        type(p, R.id.elWifiName, "OtherWifi"); // stored on another Wi-Fi: new, and keeps its name
        click(p, R.id.btnStart);
        assertTrue(app.until(() -> page("WizardPage_Complete") != null, 10000));
        assertEquals("Kitchen", ((EditText) page("WizardPage_Complete").findViewById(R.id.elName)
                .findViewById(R.id.editValue)).getText().toString());
        UIManager.getInstance().popBack(); // left unfinished: the stored kettle stays
        app.run(200);
        assertNotNull(DeviceHelper.getDevice(GUID));
        // p is still the Wi-Fi page's view after the completion page is closed.
        click(p, R.id.btnStart); // the same search again finds it, and finishing replaces it
        // complete() checks that GUID now has the name Hall, so the stored kettle was replaced and
        // not added twice.
        complete("Hall", false);
    }

    @Test
    public void demoKettleFromLoginPage() throws Exception {
        start();
        // The demo link on the login page goes home with VirtualKettle and no account.
        app.click(R.id.lnkVirtual);
        MainActivity main = (MainActivity) app.follow();
        app.run(500);
        assertTrue(VirtualKettle.existed());
        IKettle demo = KettleHelper.getKettle(VirtualKettle.GUID);
        assertTrue(demo.isConnected());
        int ct = demo.getCT();
        app.click(R.id.btnBoilup);
        press(DialogInterface.BUTTON_POSITIVE);
        // ct is read before boiling; the demo must raise it by at least 2 within 10 s.
        assertTrue(app.until(() -> demo.getCT() > ct + 1, 10000));

        menu(main, 0);
        assertTrue(app.texts().contains("Demo kettle"));
        // Delete on the demo kettle's row is refused, and the demo kettle stays.
        contextItem("MyDevices", 0, 1);
        assertTrue(toast("Not available in the demo"));
        assertTrue(VirtualKettle.existed());

        leaveDemo(main);
    }

    @Test
    public void kettleSettingsAndPassword() throws Exception {
        MainActivity main = home("set@example.com");
        menu(main, 0);
        click(page("MyDevices"), R.id.imgSet);
        View p = page("DeviceSetting");
        assertNotNull(p);
        assertTrue(app.texts().contains(KettleStandIn.NUMBER));
        assertTrue(app.texts().contains(String.valueOf(KettleStandIn.VERSION))); // firmware version
        type(p, R.id.elName, "");
        click(p, R.id.btnOK);
        assertTrue(toast("Please enter a name for the kettle"));

        tap(p, R.id.tlMode); // a group opens on a tap, and one of its modes is chosen
        ExpandableListView modes = (ExpandableListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ExpandableListView.class);
        int g = 0;
        // Finds the first group among the top-level modes; clicking it must expand it.
        while (!((WorkMode) modes.getExpandableListAdapter().getGroup(g)).isGroup())
            g++;
        modes.performItemClick(null, g, g);
        assertTrue(modes.isGroupExpanded(g));
        WorkMode sub = (WorkMode) modes.getExpandableListAdapter().getChild(g, 0);
        // With the groups before g collapsed, the expanded group's first child has flat position g
        // + 1; for example g = 3 puts it at 4, with its CM as the id.
        modes.performItemClick(null, g + 1, sub.getCM());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(sub.toString(), ((TextView) p.findViewById(R.id.tlMode).findViewById(R.id.txtValue)).getText().toString());
        tap(p, R.id.tlMode);
        modes = (ExpandableListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ExpandableListView.class);
        int n = 0;
        // The first top-level entry that is not a group is chosen directly, without expanding
        // anything.
        while (((WorkMode) modes.getExpandableListAdapter().getGroup(n)).isGroup())
            n++;
        WorkMode chosen = (WorkMode) modes.getExpandableListAdapter().getGroup(n);
        modes.performItemClick(null, n, n);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(chosen.toString(), ((TextView) p.findViewById(R.id.tlMode).findViewById(R.id.txtValue)).getText().toString());
        type(p, R.id.elName, "Office");
        click(p, R.id.btnOK);
        assertTrue(toast("Saved"));
        // Saving sends the chosen mode's CM to the kettle as DM in request 303.
        assertEquals(chosen.getCM(), StandIns.kettle.lastRequest(303).getInt("DM"));
        assertEquals("Office", DeviceHelper.getDevice(GUID).getName());

        // editing the kettle's default mode in the mode settings sends it to the kettle again
        UIManager.getInstance().returnHome();
        app.run(100);
        menu(main, 1);
        row("ModeSetting", indexOf((ListView) page("ModeSetting").findViewById(R.id.listView), chosen));
        View edit = page("ModeEdit");
        // Picks a target temperature that differs from the current one: the minimum unless TT
        // already is the minimum, then the maximum. For example TT 100 with min 40 gives 40, and
        // TT 40 with min 40 gives the maximum.
        int tt = chosen.getTT() > chosen.getTtMin() ? chosen.getTtMin() : chosen.getTtMax();
        tap(edit, R.id.tlTT);
        pick(tt);
        click(edit, R.id.btnOK);
        // Saving the mode sends the new TT to the kettle again through request 303, which is
        // awaited up to 5 s.
        assertTrue(app.until(() -> StandIns.kettle.lastRequest(303).getInt("TT") == tt, 5000));
        UIManager.getInstance().returnHome();
        app.run(100);
        menu(main, 0);

        click(page("MyDevices"), R.id.imgSet);
        tap(page("DeviceSetting"), R.id.tlPwd);
        View pwd = page("DeviceModifyPwd");
        // The checks come in the order the page applies them: old password, then length, then the
        // two new ones matching.
        type(pwd, R.id.elOldPwd, "000000");
        click(pwd, R.id.btnOK);
        assertTrue(toast("The old password is wrong"));
        type(pwd, R.id.elOldPwd, KettleStandIn.PASSWORD);
        type(pwd, R.id.elPwd1, "12345");
        click(pwd, R.id.btnOK);
        assertTrue(toast("The password must have 6 digits"));
        type(pwd, R.id.elPwd1, "654321");
        type(pwd, R.id.elPwd2, "654320");
        click(pwd, R.id.btnOK);
        assertTrue(toast("The two passwords differ"));
        type(pwd, R.id.elPwd2, "654321");
        // The kettle now refuses the old password the app sends, so the change fails on the kettle
        // and the stored password must stay the same.
        StandIns.kettle.setPassword("111111"); // the kettle refuses an old password it does not have
        click(pwd, R.id.btnOK);
        assertTrue(toast("THE KETTLE PASSWORD COULD NOT BE SET")); // as the notice service shows device errors
        assertEquals(KettleStandIn.PASSWORD, DeviceHelper.getDevice(GUID).getPassword());
        StandIns.kettle.setPassword(KettleStandIn.PASSWORD);
        // With the kettle's password restored, the same form succeeds, and both the kettle and the
        // device record hold 654321.
        click(pwd, R.id.btnOK);
        assertTrue(toast("Changed"));
        assertEquals("654321", StandIns.kettle.password());
        assertEquals("654321", DeviceHelper.getDevice(GUID).getPassword());
    }

    @Test
    public void modeSettings() throws Exception {
        start();
        app.click(R.id.lnkVirtual);
        MainActivity main = (MainActivity) app.follow();
        app.run(500);
        menu(main, 1);
        ListView list = (ListView) page("ModeSetting").findViewById(R.id.listView);
        int count = list.getCount();
        // The list shows the top-level modes without the usual ones.
        assertEquals(WorkModeHelper.getTopModesWithoutUsual().size(), count);

        // a new mode: the name is needed; the number dialogs set its temperature and purge time
        tool(main);
        View edit = page("ModeEdit");
        // The type choice between mode and group is only shown when a top-level mode is created.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pnlType).getVisibility());
        type(edit, R.id.elName, "");
        click(edit, R.id.btnOK);
        assertTrue(toast("Please enter a name for the mode"));
        type(edit, R.id.elName, "Tea");
        tap(edit, R.id.tlTT);
        pick(90);
        tap(edit, R.id.tlDT);
        pick(2);
        click(edit, R.id.btnOK);
        // The first new top-level mode gets code 100.
        WorkMode tea = WorkModeHelper.getWorkMode(100);
        assertEquals("Tea", tea.getName());
        assertEquals(90, tea.getTT());
        assertEquals(120, tea.getDT());
        // The list that was read before the addition now has one more row.
        assertEquals(count + 1, list.getCount());

        // a group with sub-modes: child codes are the parent's times 100 plus the first free number
        tool(main);
        edit = page("ModeEdit");
        click(edit, R.id.rdGroup);
        type(edit, R.id.elName, "Herbs");
        click(edit, R.id.btnOK);
        // The next top-level code is 101, used by the group.
        WorkMode herbs = WorkModeHelper.getWorkMode(101);
        assertTrue(herbs.isGroup());
        row("ModeSetting", indexOf(list, herbs));
        assertNotNull(page("SubModeSetting"));
        for (String name : new String[] {"Mint", "Sage"}) {
            tool(main);
            edit = page("ModeEdit");
            // Sub-modes are always single modes, so the type panel is hidden.
            assertEquals(View.GONE, edit.findViewById(R.id.pnlType).getVisibility());
            type(edit, R.id.elName, name);
            click(edit, R.id.btnOK);
        }
        // Children get 101 × 100 + 1 = 10101 and 10102, with parent 101.
        assertEquals("Mint", WorkModeHelper.getWorkMode(10101).getName());
        assertEquals(101, WorkModeHelper.getWorkMode(10102).getParent());
        ListView subs = (ListView) page("SubModeSetting").findViewById(R.id.listView);
        assertEquals(2, subs.getCount());
        ((EditText) page("SubModeSetting").findViewById(R.id.txtSearch)).setText("sa");
        app.run(100);
        assertEquals(1, subs.getCount());
        ((EditText) page("SubModeSetting").findViewById(R.id.txtSearch)).setText("");
        app.run(100);
        contextItem("SubModeSetting", 0, 3); // delete Mint
        assertEquals(1, subs.getCount());
        tool(main);
        type(page("ModeEdit"), R.id.elName, "Rose");
        click(page("ModeEdit"), R.id.btnOK);
        // The freed number 1 is taken again, so Rose gets 10101.
        assertEquals("Rose", WorkModeHelper.getWorkMode(10101).getName());

        // edit a mode with a default time (the time dialog), then delete the group with its sub-modes
        UIManager.getInstance().popBack();
        app.run(200);
        WorkMode timed = null;
        for (WorkMode m : WorkModeHelper.getTopModesWithoutUsual())
            if (!m.isGroup() && m.getDefaultSubcribeTime() != null)
                timed = m;
        row("ModeSetting", indexOf(list, timed));
        edit = page("ModeEdit");
        tap(edit, R.id.tlTime);
        // The time dialog is confirmed as it opens, so only the name changes.
        press(DialogInterface.BUTTON_POSITIVE);
        type(edit, R.id.elName, "Early tea");
        click(edit, R.id.btnOK);
        assertEquals("Early tea", WorkModeHelper.getWorkMode(timed.getCM()).getName());

        WorkMode water = WorkModeHelper.getWorkMode(14); // edit a built-in group: saved, and the page closes
        // Item 101 edits code 14, a built-in group; saving closes the edit page and writes the new
        // name to the database.
        contextItem("ModeSetting", indexOf(list, water), 101);
        app.run(200);
        type(page("ModeEdit"), R.id.elName, "Plain water");
        click(page("ModeEdit"), R.id.btnOK);
        assertNull(page("ModeEdit"));
        assertEquals("Plain water", DaoFactory.getInstance().getWorkModeDao().queryForId(water.getId()).getName());
        // Item 102 deletes Herbs with its sub-modes, leaving Tea as the only added row; a missing
        // code reads back as Unknown, and 101 is free again.
        contextItem("ModeSetting", indexOf(list, herbs), 102);
        assertEquals(count + 1, list.getCount());
        assertEquals("Unknown", WorkModeHelper.getWorkMode(10102).getName());
        assertEquals(101, WorkModeHelper.createNewCM(null));
        leaveDemo(main);
    }

    private void leaveDemo(MainActivity main) {
        // From home, the user panel in the side menu leads back to the login screen and removes
        // the demo kettle.
        UIManager.getInstance().returnHome();
        app.run(100);
        bar(main, R.id.pnLeft).performClick();
        app.run(100);
        app.click(R.id.pnlUser);
        assertTrue(app.follow() instanceof UserActivity);
        assertFalse(VirtualKettle.existed());
    }

    /**
     * Rows are compared by identity, so mode must be the instance the adapter holds; -1 means no
     * such row.
     */
    static int indexOf(ListView list, WorkMode mode) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getAdapter().getItem(i) == mode)
                return i;
        return -1;
    }
}
