package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.utils.MD5Utils;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.entity.ChatMsg;
import com.bellazo.ikettle.entity.Tips;
import com.bellazo.ikettle.entity.helper.TipsHelper;
import com.bellazo.ikettle.ui.activity.HelpActivity;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import standin.RestServer;

/**
 * The jobs of the app service (chat, tips, share, about, updates, crash reports), each from the start against the
 * stand-ins, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    private AppRun app;
    private MainActivity main;
    private View root;

    @After
    public void close() {
        if (app != null)
            app.close();
        AuthManager.getInstance().logout();
        RestServer.reset();
    }

    /** Logged in as the last run left it, from the launcher to the main screen. */
    private MainActivity start() throws Exception {
        RestServer.addAccount("sue@example.com", "pw", "Sue");
        app = new AppRun();
        com.bellazo.common.api.PreferenceApi.setString("LastAccount", "sue@example.com");
        com.bellazo.common.api.PreferenceApi.setString("sue@example.com", MD5Utils.Md5("pw"));
        app.launch(WelcomeActivity.class);
        assertTrue(app.inited());
        assertTrue(app.until(() -> AuthManager.getInstance().isAuth(), 10000));
        app.run(1000);
        main = (MainActivity) app.follow();
        app.run(1000);
        return main;
    }

    private View bar(int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    private Fragment page(PageKey key) {
        assertTrue(key + " not shown", app.until(() -> {
            Fragment f = (Fragment) UIManager.getInstance().getPage(key.toString());
            return f != null && f.isResumed() && f.getView() != null && f.getView().isShown();
        }, 10000));
        app.run(100);
        Fragment f = (Fragment) UIManager.getInstance().getPage(key.toString());
        root = f.getView();
        return f;
    }

    /** Opens the side menu and returns its list. */
    private ListView menu() {
        bar(R.id.pnLeft).performClick();
        app.run(500);
        return (ListView) main.findViewById(R.id.listViewMenus);
    }

    private boolean badged(ListView menus, int position) {
        View row = menus.getAdapter().getView(position, null, menus);
        Drawable badge = ((ImageView) row.findViewById(R.id.imgRight)).getDrawable();
        return badge instanceof BitmapDrawable && ((BitmapDrawable) badge).getBitmap() != null; // app_new, else none
    }

    @Test
    public void feedbackChat() throws Exception {
        start();
        long me = RestServer.account("sue@example.com").userId;
        for (int i = 1; i <= 25; i++)
            RestServer.say(me, "Note " + i);
        ListView menus = menu();
        assertTrue(app.until(() -> badged(menus, 3), 5000)); // the service wrote since the last visit
        menus.performItemClick(null, 3, 0);
        page(PageKey.Feedback);
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertTrue(app.until(() -> list.getCount() == 20, 5000)); // the latest page of history
        assertEquals("Note 6", ((ChatMsg) list.getAdapter().getItem(0)).getContent());

        ((SwipeRefreshLayout.OnRefreshListener) page(PageKey.Feedback)).onRefresh(); // pull to refresh
        assertTrue(app.until(() -> list.getCount() == 25, 5000));
        assertEquals("Note 1", ((ChatMsg) list.getAdapter().getItem(0)).getContent());

        ((EditText) root.findViewById(R.id.editMsg)).setText("Is descaling needed?");
        root.findViewById(R.id.btnSend).performClick();
        assertTrue(app.until(() -> list.getCount() == 26, 5000));
        assertEquals("", ((EditText) root.findViewById(R.id.editMsg)).getText().toString());
        assertEquals("Is descaling needed?", RestServer.chat(me).get(25).get("message"));
        // the service's answer arrives while the page is open
        assertTrue(app.until(() -> list.getCount() == 27, 10000));
        ChatMsg answer = (ChatMsg) list.getAdapter().getItem(26);
        assertTrue(answer.isIncoming());
        assertTrue(answer.getContent().contains("we will answer your question here shortly"));

        UIManager.getInstance().returnHome();
        app.run(500);
        ListView again = menu();
        app.run(1000);
        assertFalse(badged(again, 3));
    }

    @Test
    public void shareToAnOfferedTarget() throws Exception {
        start();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        for (String pkg : new String[] { "com.tencent.mm", "org.example.mail" }) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".ShareActivity";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkg;
            ri.nonLocalizedLabel = pkg.equals("com.tencent.mm") ? "WeChat" : "Mail";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, ri);
        }
        menu().performItemClick(null, 2, 0);
        page(PageKey.Share);
        GridView grid = (GridView) root.findViewById(R.id.gridView);
        assertEquals(1, grid.getCount()); // only the listed share apps
        TextView target = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals("WeChat", target.getText().toString());
        target.performClick();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, it.getAction());
        assertEquals("com.tencent.mm.ShareActivity", it.getComponent().getClassName());
        assertEquals("I boil my water from my phone with this Wi-Fi kettle.", it.getStringExtra(Intent.EXTRA_TEXT));
        File picture = new File(((Uri) it.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
    }

    @Test
    public void aboutSiteServiceTermsAndHelp() throws Exception {
        start();
        menu().performItemClick(null, 5, 0);
        page(PageKey.About);
        assertTrue(app.texts().contains("version 1.0.0"));
        View about = root;
        about.findViewById(R.id.tlSite).findViewById(R.id.pnlLine).performClick();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("http://www.example.com/", it.getDataString());
        about.findViewById(R.id.tlService).findViewById(R.id.pnlLine).performClick();
        it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals("tel:4000000000", it.getDataString());

        about.findViewById(R.id.tlTerm).findViewById(R.id.pnlLine).performClick();
        page(PageKey.Terms);
        assertTrue(app.texts().stream().anyMatch(t -> t.startsWith("Terms of use\n\n1. ")));
        UIManager.getInstance().popBack();
        page(PageKey.About);

        about.findViewById(R.id.tlHelp).findViewById(R.id.pnlLine).performClick();
        Activity help = app.follow();
        assertTrue(help instanceof HelpActivity);
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        int[] pictures = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            for (int c = 0; c < pager.getChildCount(); c++) {
                ImageView img = (ImageView) pager.getChildAt(c);
                if (shadowOf(img.getDrawable()).getCreatedFromResId() == pictures[i])
                    img.performClick(); // a tap moves on, the last one closes
            }
            app.run(500);
        }
        assertTrue(help.isFinishing());
        assertFalse(app.follow() instanceof HelpActivity);
    }

    /** The dialog showing now, or null. */
    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void appUpdateFromTheMenu() throws Exception {
        start();
        ListView menus = menu();
        assertTrue(app.until(() -> badged(menus, 4), 5000)); // version 2 on the server, 1 here
        menus.performItemClick(null, 4, 0);
        assertTrue(app.until(() -> dialog() != null, 5000));
        assertTrue(app.texts().contains("A new version is available. Download it now?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // no system download service here: the app fetches the file itself, then hands it to the installer
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] install = new Intent[1];
        assertTrue(app.until(() -> (install[0] = host.getNextStartedActivity()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version.txt")); // the server's package of version 1.1.0
        }

        RestServer.setAppVersion(1, "1.0.0"); // the same version as installed
        menu().performItemClick(null, 4, 0);
        assertTrue(app.until(() -> "This is the newest version".equals(AppRun.toast()), 5000));
        RestServer.stop();
        try {
            menu().performItemClick(null, 4, 0);
            assertTrue(app.until(() -> "The update check failed".equals(AppRun.toast()), 10000));
        } finally {
            RestServer.start();
        }
    }

    @Test
    public void tipsBadgeListAndArticle() throws Exception {
        start();
        ImageView tool = (ImageView) bar(R.id.imgRight);
        assertTrue(app.until(() -> shadowOf(tool.getDrawable()).getCreatedFromResId() == R.drawable.tips_new, 10000));
        assertEquals(3, TipsHelper.getLast(null, 10).size());

        bar(R.id.pnRight).performClick();
        page(PageKey.Tips);
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertTrue(app.until(() -> list.getCount() == 3, 5000));
        app.run(500);
        // the newest tip is at the top, with its picture from the server
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(app.texts().contains("Green tea likes 80 degrees"));
        ImageView picture = (ImageView) row.findViewById(R.id.imgTips);
        assertTrue(app.until(() -> picture.getDrawable() != null, 5000));
        row.findViewById(R.id.pnlViewWeb).performClick();
        page(PageKey.TipsWeb);
        WebView web = (WebView) root.findViewById(R.id.webView);
        Tips tip = (Tips) list.getAdapter().getItem(0);
        assertEquals("http://127.0.0.1:8080/rest/app/getTipsDetail?id=" + tip.getId(), shadowOf(web).getLastLoadedUrl());

        // the home page shows again: only tips published since the last one are fetched
        UIManager.getInstance().returnHome();
        app.run(1000);
        assertEquals(R.drawable.titlebar_tips, shadowOf(tool.getDrawable()).getCreatedFromResId());
        RestServer.addTip("Fresh water tastes better", "Empty the kettle before the night.");
        UIManager.getInstance().postPage(PageKey.MyDevices.toString());
        app.run(200);
        UIManager.getInstance().returnHome();
        assertTrue(app.until(() -> shadowOf(tool.getDrawable()).getCreatedFromResId() == R.drawable.tips_new, 10000));
        Thread.sleep(1100); // the list reads tips published before the current second
        List<Tips> tips = TipsHelper.getLast(null, 10);
        assertEquals(4, tips.size());
        assertEquals("Fresh water tastes better", tips.get(0).getTitle());
    }
}
