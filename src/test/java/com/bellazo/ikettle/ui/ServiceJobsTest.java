/*
 * Robolectric tests that drive the kettle app's service pages from a signed-in start through the
 * side menu, title bar and dialogs: feedback chat, tips, share, about, app update, kettle firmware
 * and crash reporting. Each test calls start() first, which seeds an account on RestServer and
 * remembered credentials, launches WelcomeActivity and waits for MainActivity's home page. The
 * helpers menu(), row(), clickMenu(), page(), dialog() and toast() poll through app.until() so the
 * UI's asynchronous work can finish before assertions. State that outlives a test in the JVM
 * (session, RestServer data, stored tips) is cleared in close(), while the kettle device record is
 * adjusted per test in start(boolean).
 */
package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.service.AbsUpdateService;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.dao.DaoFactory;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.ChatMsg;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.Tips;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.TipsHelper;
import com.bellazo.ikettle.service.AppUpdateService;
import com.bellazo.ikettle.ui.activity.HelpActivity;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.Scanner;

import standin.KettleStandIn;
import standin.RestServer;
import standin.StandIns;

/**
 * The jobs of the service pages, each from the start against the stand-ins (feedback chat, tips, share, about, app
 * update, kettle firmware, crash report), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once per class, before any test builds an AppRun.
        AppRun.standIns();
    }

    /**
     * The running app of the current test; null if start() was never reached, which close()
     * checks.
     */
    private AppRun app;
    private MainActivity main;
    /**
     * The RestServer account id, used to post and read the chat of that user.
     */
    private long userId;

    @After
    public void close() {
        // Closing the app first, then logging out and resetting the server, leaves the next test
        // with no session and fresh server data.
        if (app != null)
            app.close();
        AuthManager.getInstance().logout();
        RestServer.reset();
        try {
            // the database outlives the test in this JVM; the next test starts with no tips, as a new install
            DaoFactory.getInstance().getTipsDao().getDao().deleteBuilder().delete();
        } catch (Exception e) {
            // Wrapped because the JUnit @After method here declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** A signed-in user who added the kettle earlier starts the app and reaches the home page. */
    private MainActivity start() throws Exception {
        return start(true);
    }

    /** As start(); with no kettle added yet, the first-device wizard finds it on the Wi-Fi and adds it. */
    private MainActivity start(boolean added) throws Exception {
        // The account must exist on the server before the welcome page tries to sign in with the
        // stored credentials below.
        userId = RestServer.addAccount("svc@example.com", "secret", "Sue");
        app = new AppRun();
        PreferenceApi.setBool("IsOwnUser", true);
        PreferenceApi.setString("LastAccount", "svc@example.com");
        PreferenceApi.setString("svc@example.com", MD5Utils.Md5("secret"));
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        assertTrue(app.until(() -> AuthManager.getInstance().getCurrentUser() != null, 10000));
        Device known = DeviceHelper.getDevice(StandIns.kettle.guid()); // (added by an earlier test in this JVM)
        // Removing the device makes the home page start the first-device wizard instead of going
        // straight home.
        if (!added && known != null)
            DeviceHelper.removeDevice(known);
        // Adding the record directly, with the kettle's guid, MAC number and password, skips the
        // wizard for tests that only need a known kettle.
        if (added && known == null) {
            Device d = new Device();
            d.setName("Kitchen");
            d.setGuid(StandIns.kettle.guid());
            d.setMAC(KettleStandIn.NUMBER);
            d.setPassword(KettleStandIn.PASSWORD);
            DeviceHelper.addDevice(d);
        }
        app.run(1000);
        // follow() moves to the activity the welcome page started; it must be MainActivity or the
        // cast fails.
        main = (MainActivity) app.follow();
        app.run(500);
        if (!added) {
            // With no device, MainActivity has started the wizard on top of itself.
            Activity wizard = app.follow();
            app.click(R.id.btnStart);
            // The search on the Wi-Fi can take several seconds, hence the 15 s wait for the
            // completion page before the name and password fields are filled.
            assertTrue(app.until(() -> UIManager.getInstance().getPage(PageKey.WizardPage_Complete.toString()) != null, 15000));
            app.run(300);
            ((EditText) wizard.findViewById(R.id.elName).findViewById(R.id.editValue)).setText("Kitchen");
            ((EditText) wizard.findViewById(R.id.elPwd).findViewById(R.id.editValue)).setText(KettleStandIn.PASSWORD);
            app.click(R.id.btnFinish);
            // Finishing the wizard returns to MainActivity, which follow() then resumes.
            assertTrue(app.until(() -> wizard.isFinishing(), 10000));
            app.follow();
            app.run(500);
        }
        assertTrue(UIManager.getInstance().getMain().isHome());
        return main;
    }

    /** Opens the side menu and returns its list. */
    private ListView menu() {
        // The MENU key toggles the menu, so it is pressed only while the list is hidden; pressing
        // it when shown would close it.
        if (!main.findViewById(R.id.listViewMenus).isShown())
            app.key(KeyEvent.KEYCODE_MENU);
        app.run(300);
        return (ListView) main.findViewById(R.id.listViewMenus);
    }

    /** The menu row of that name, from the open menu. */
    private View row(String name) {
        ListView menus = menu();
        for (int i = 0; i < menus.getChildCount(); i++) {
            View v = menus.getChildAt(i);
            // Matches on the visible text of each child; only rows currently laid out are
            // searched.
            if (name.equals(((TextView) v.findViewById(R.id.txtMenuItem)).getText().toString()))
                return v;
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * True when the row's right icon shows the app_new drawable, the mark for unread or new
     * content.
     */
    private boolean badged(String name) {
        Drawable d = ((ImageView) row(name).findViewById(R.id.imgRight)).getDrawable();
        // a row without the badge holds an empty bitmap
        return ((BitmapDrawable) d).getBitmap() != null && shadowOf(d).getCreatedFromResId() == R.drawable.app_new;
    }

    private void clickMenu(String name) {
        ListView menus = menu();
        View v = row(name);
        // Goes through the ListView's item-click path with the row's real position, the same route
        // a tap takes; the id passed is 0.
        menus.performItemClick(v, menus.getPositionForView(v), 0);
        app.run(300);
    }

    /** Waits for the page to show on top and returns its view. */
    private View page(PageKey key) {
        assertTrue(key + " not shown", app.until(() -> {
            Fragment f = (Fragment) UIManager.getInstance().getPage(key.toString());
            // A page counts as shown only once its fragment is resumed and its view is on screen,
            // not merely registered with UIManager.
            return f != null && f.isResumed() && f.getView() != null && f.getView().isShown();
        }, 10000));
        app.run(200);
        // The short run lets the page's own loading start before callers inspect its views.
        return ((Fragment) UIManager.getInstance().getPage(key.toString())).getView();
    }

    private AlertDialog dialog() {
        // Waits for a dialog that is actually showing, since the latest one may be an earlier,
        // dismissed dialog.
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean toast(String text) {
        // Compares against the text of the latest toast that AppRun reports, polling up to 10 s.
        return app.until(() -> text.equals(AppRun.toast()), 10000);
    }

    private static Intent nextStarted() {
        // Takes and removes the next queued activity start, or null when none is queued; tests
        // poll it for starts that happen later.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedbackChatShowsHistorySendsAndReceives() throws Exception {
        start();
        // 22 notes: one more than the first page of 20 can hold, so the refresh has 2 earlier
        // messages to load.
        for (int i = 1; i <= 22; i++)
            RestServer.say(userId, "Note " + i);
        menu();
        assertTrue(app.until(() -> badged("Feedback"), 5000)); // the service wrote since the last visit
        clickMenu("Feedback");
        View root = page(PageKey.Feedback);
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertTrue(app.until(() -> list.getCount() == 20, 5000)); // the latest page of the history
        ((SwipeRefreshLayout.OnRefreshListener) UIManager.getInstance().getPage(PageKey.Feedback.toString())).onRefresh();
        assertTrue(app.until(() -> list.getCount() == 22, 5000)); // and what came before it
        // After the refresh the oldest note sits at position 0, so the list is in time order.
        assertEquals("Note 1", ((ChatMsg) list.getItemAtPosition(0)).getContent());

        ((EditText) root.findViewById(R.id.editMsg)).setText("Is descaling safe?");
        root.findViewById(R.id.btnSend).performClick();
        assertTrue(app.until(() -> list.getCount() == 23, 5000));
        assertEquals("", ((EditText) root.findViewById(R.id.editMsg)).getText().toString());
        // Index 22 on the server is the 23rd message: after notes 0 to 21, the one just sent.
        assertEquals("Is descaling safe?", RestServer.chat(userId).get(22).get("message"));
        // the service's answer arrives while the page is open
        assertTrue(app.until(() -> list.getCount() == 24, 15000));
        assertTrue(((ChatMsg) list.getItemAtPosition(23)).getContent().contains("we will answer your question"));
        app.run(100);

        app.key(KeyEvent.KEYCODE_BACK);
        menu();
        app.run(1000);
        // The badge clears because the messages were read while the page was open.
        assertFalse(badged("Feedback")); // read while the page was open
        app.key(KeyEvent.KEYCODE_MENU);
        RestServer.say(userId, "Anything else?");
        menu();
        assertTrue(app.until(() -> badged("Feedback"), 5000));
    }

    /**
     * The resource id of the icon on the right of the custom title bar, which shows whether unseen
     * tips exist.
     */
    private int titleTool() {
        View bar = main.getSupportActionBar().getCustomView();
        return shadowOf(((ImageView) bar.findViewById(R.id.imgRight)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tipsFetchedOnHomeListedWithPicturesAndOpened() throws Exception {
        long day = 24 * 3600 * 1000L;
        // Four days old: outside the three-day window of the first fetch, so it must never be
        // stored.
        RestServer.addTip("Old news", "Older than the first window.", System.currentTimeMillis() - 4 * day);
        start();
        // the first fetch takes the last three days: the three recent tips, not the old one
        assertTrue(app.until(() -> TipsHelper.getLast(null, 10).size() == 3, 5000));
        assertTrue(app.until(() -> titleTool() == R.drawable.tips_new, 5000));
        main.getSupportActionBar().getCustomView().findViewById(R.id.pnRight).performClick();
        View root = page(PageKey.Tips);
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertTrue(app.until(() -> list.getCount() == 3, 5000));
        // Pictures load asynchronously; each poll runs the loop 50 ms until the first row's image
        // holds a real bitmap.
        assertTrue(app.until(() -> {
            app.run(50);
            ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.imgTips);
            return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null;
        }, 10000));
        assertTrue(app.texts().contains("Green tea likes 80 degrees"));

        // a tip's article
        int pos = 0;
        // Searches by title because the list order is not fixed by this test.
        while (!"Keep-warm saves power".equals(((Tips) list.getItemAtPosition(pos)).getTitle()))
            pos++;
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        View web = page(PageKey.TipsWeb);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/rest/app/"));
        // Fetches the article URL the WebView loaded and checks the server renders the tip's title
        // as its heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>Keep-warm saves power</h2>"));
        }

        app.key(KeyEvent.KEYCODE_BACK);
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(UIManager.getInstance().getMain().isHome());
        // Opening the tips page marks them seen, so the plain tips icon returns.
        assertEquals(R.drawable.titlebar_tips, titleTool()); // seen
        // back on the home page again, the next fetch starts after the newest tip: only the new one comes
        RestServer.addTip("Fresh water tastes better", "Do not boil the same water twice.");
        // Visiting another page and returning home triggers the next fetch, which asks only for
        // tips after the newest stored one.
        clickMenu("About");
        page(PageKey.About);
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(app.until(() -> titleTool() == R.drawable.tips_new, 5000));
        // A query a minute ahead counts four stored tips: the three earlier ones and the fresh
        // one, still without the old one.
        assertEquals(4, TipsHelper.getLast(new Date(System.currentTimeMillis() + 60000), 10).size());
    }

    @Test
    public void shareOffersThePhonesTargets() throws Exception {
        // the phone has a messenger that takes shared pictures
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        pm.addActivityIfNotPresent(wechat).nonLocalizedLabel = "WeChat";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(wechat, filter);

        start();
        clickMenu("Share");
        View root = page(PageKey.Share);
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        // Exactly one entry: the share page lists only activities matching the send filter.
        assertEquals(1, grid.getCount());
        TextView target = (TextView) grid.getChildAt(0);
        assertEquals("WeChat", target.getText().toString());
        target.performClick();
        Intent it = nextStarted();
        assertEquals(Intent.ACTION_SEND, it.getAction());
        assertEquals(wechat, it.getComponent());
        assertEquals("image/*", it.getType());
        assertEquals("My kettle", it.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.share_text), it.getStringExtra(Intent.EXTRA_TEXT));
        File png = new File(((Uri) it.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] b = Files.readAllBytes(png.toPath());
        // Bytes 1 to 3 of a PNG file's signature read PNG, so the shared stream is a real PNG
        // picture.
        assertEquals("PNG", new String(b, 1, 3, "US-ASCII"));
        UIManager.getInstance().popBack();
        clickMenu("Share"); // opened again: the picture is written anew, not appended
        page(PageKey.Share);
        // Equal length after reopening shows the file was written anew; appending would make it
        // longer.
        assertEquals(b.length, png.length());
    }

    @Test
    public void aboutShowsVersionSiteServiceTermsAndHelp() throws Exception {
        start();
        clickMenu("About");
        View root = page(PageKey.About);
        assertTrue(app.texts().contains("version 1.0.0"));
        // Each line of the About page is a row whose pnlLine panel handles the click.
        root.findViewById(R.id.tlSite).findViewById(R.id.pnlLine).performClick();
        Intent it = nextStarted();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("http://www.example.com/", it.getDataString());
        root.findViewById(R.id.tlService).findViewById(R.id.pnlLine).performClick();
        it = nextStarted();
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals("tel:4000000000", it.getDataString());

        root.findViewById(R.id.tlTerm).findViewById(R.id.pnlLine).performClick();
        page(PageKey.Terms);
        assertTrue(app.texts().stream().anyMatch(t -> t.startsWith("Terms of use\n\n1. ")));
        app.key(KeyEvent.KEYCODE_BACK);
        // Returning from the terms page re-fetches the About view, since the earlier reference may
        // belong to a view that was replaced.
        root = page(PageKey.About);

        root.findViewById(R.id.tlHelp).findViewById(R.id.pnlLine).performClick();
        HelpActivity help = (HelpActivity) app.follow();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        int[] pictures = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            // Tapping the picture of the current page advances the pager; the third tap finishes
            // the help activity.
            helpPicture(pager, pictures[i]).performClick();
            app.run(500);
        }
        assertTrue(help.isFinishing());
        // After help finishes, the app is back on MainActivity.
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void appUpdateFromTheMenuDownloadsAndInstalls() throws Exception {
        start(); // the server offers version code 2; this is 1
        menu();
        // The badge appears once the app has compared its version code 1 with the server's 2.
        assertTrue(app.until(() -> badged("Check for updates"), 5000));
        clickMenu("Check for updates");
        AlertDialog confirm = dialog();
        assertEquals(main.getString(R.string.update_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(toast("Downloading the update…"));
        Intent[] install = new Intent[1];
        // Filled through a one-element array because the lambda can only assign to an element, not
        // a local variable.
        assertTrue(app.until(() -> (install[0] = nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer receives the downloaded file, which must match the server's app_2.apk byte
        // for byte.
        assertArrayEquals(get("/files/app_2.apk"), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

        // the same version code as installed is no update
        RestServer.setAppVersion(1, "1.0.0");
        // null means no answer yet; the listener sets true or false, and failure leaves it null
        // until the wait runs out.
        Boolean[] newer = new Boolean[1];
        AppUpdateService.getInstance().checkVersion(main, new AbsUpdateService.CheckVersionListener() {
            public void onWithNewest(String downUrl) {
                newer[0] = true;
            }

            public void onWithoutNewest() {
                newer[0] = false;
            }

            public void onCheckFailure(Exception e) {
            }
        });
        assertTrue(app.until(() -> newer[0] != null, 5000));
        assertFalse(newer[0]);
    }

    @Test
    public void kettleFirmwareUpdateReachesTheKettle() throws Exception {
        // Starting through the wizard makes the app find and add the kettle on the Wi-Fi itself.
        start(false);
        IKettle kettle = KettleHelper.getKettle(StandIns.kettle.guid());
        // The firmware is sent only over a local connection, so the test waits for a Local
        // channel.
        assertTrue(app.until(() -> kettle.isConnected() && kettle.getChannelType() == ChannelType.Local, 15000));
        clickMenu("My kettles");
        View root = page(PageKey.MyDevices);
        ((ListView) root.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.imgSet).performClick();
        root = page(PageKey.DeviceSetting);
        View ota = root.findViewById(R.id.llOta);
        assertEquals(View.VISIBLE, ota.getVisibility());
        // The setting page shows the kettle's current firmware version.
        assertTrue(app.texts().contains(String.valueOf(KettleStandIn.VERSION)));

        // the server's firmware is the kettle's own version: nothing newer
        RestServer.setOtaVersion(KettleStandIn.VERSION, "1.0");
        ota.findViewById(R.id.txtLink).performClick();
        AlertDialog newest = dialog();
        assertEquals("This is the newest version", shadowOf(newest).getMessage().toString());
        newest.dismiss();

        RestServer.setOtaVersion(KettleStandIn.VERSION + 1, "1.1");
        // With no answer from the kettle, the update times out and reports failure.
        StandIns.kettle.setSilent(true); // a kettle that does not answer the firmware: no success
        update(ota);
        assertTrue(toast("Firmware update failed"));
        StandIns.kettle.setSilent(false);
        // The app closed the link after the failure; the long wait covers finding the kettle
        // again.
        assertTrue(app.until(() -> kettle.isConnected(), 20000)); // found again after the link was closed
        update(ota);
        assertTrue(toast("Firmware updated"));
        // The kettle now holds the bytes of ota_VERSION+1.bin from the server.
        assertArrayEquals(get("/files/ota_" + (KettleStandIn.VERSION + 1) + ".bin"), StandIns.kettle.firmware());
    }

    private void update(View ota) {
        // Clicking the link checks the server version; with a newer one the confirm dialog appears
        // and its OK starts the update.
        ota.findViewById(R.id.txtLink).performClick();
        AlertDialog confirm = dialog();
        assertEquals("New kettle firmware is available. Update now?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void crashIsReportedToTheServer() throws Exception {
        start();
        // An exception no code catches in a named thread goes to the default handler, which
        // reports the crash.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boiled dry");
        }, "worker");
        t.start();
        t.join();
        // (the Applications of earlier tests in this JVM stay on the event bus and report too)
        assertTrue(app.until(() -> !RestServer.bugReports.isEmpty(), 10000));
        // Taking the first report is enough: every report comes from this same crash and carries
        // the same message and thread name.
        String report = RestServer.bugReports.get(0);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boiled dry"));
        assertTrue(report, report.contains("thread: worker"));
    }

    /** A file the REST stand-in serves. */
    private static byte[] get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8080" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Finds the pager child whose image was created from the given resource; the pager's children
     * must all be ImageViews.
     */
    private static View helpPicture(ViewGroup pager, int resId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = (ImageView) pager.getChildAt(i);
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == resId)
                return v;
        }
        throw new AssertionError("no picture " + resId);
    }
}
