/*
 * Robolectric tests that drive the app through AppRun from the launcher screen and check the UI
 * frame's jobs: the splash and loading dialog, the login and wizard gates, the side menu, back
 * handling with a two-press exit, and the page stack rules of UIManager. Each test builds its own
 * AppRun, advances simulated time with run() and continues with the activity that follow()
 * returns. The shared singletons UIManager and AuthManager persist between tests, so close() signs
 * out after every test.
 */
package com.bellazo.ikettle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.JunProgress;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.activity.MainActivity;
import com.bellazo.ikettle.ui.activity.UserActivity;
import com.bellazo.ikettle.ui.activity.WelcomeActivity;
import com.bellazo.ikettle.ui.activity.WizardActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the UI frame, each from the start (splash, gates, side menu, back and exit), and the frame's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class UiFrameTest {

    /**
     * Runs once before any test, ahead of every AppRun built by the tests.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    /**
     * Set by each test; left null if a test fails before creating it, which is why close() checks
     * for null.
     */
    private AppRun app;

    @After
    public void close() {
        if (app != null)
            app.close();
        // Sign-out resets the AuthManager singleton, so a login made in gatesOnResume does not
        // carry into the next test.
        AuthManager.getInstance().logout();
    }

    /** From the launcher to the main screen (the gate's screen is not followed). */
    private static MainActivity main(AppRun app) {
        // Launching the welcome screen shows the version text at once, and init has already run at
        // that point.
        app.launch(WelcomeActivity.class);
        assertTrue(app.texts().contains("V1.0.0"));
        assertTrue(app.inited());
        app.run(1000);
        // The cast throws ClassCastException if the splash hands over to any activity other than
        // MainActivity.
        return (MainActivity) app.follow();
    }

    private static View bar(Activity a, int id) {
        // Title bar views live in the action bar's custom view, not in the activity's content.
        return ((MainActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    private static String title(Activity a) {
        return ((TextView) bar(a, R.id.txtTitle)).getText().toString();
    }

    private static int tool(Activity a) {
        ImageView img = (ImageView) bar(a, R.id.imgRight);
        // Yields the drawable resource id of the right-hand tool icon, or 0 when its panel is
        // hidden; for example, the home page gives R.drawable.titlebar_tips.
        return bar(a, R.id.pnRight).getVisibility() == View.VISIBLE ? Shadows.shadowOf(img.getDrawable()).getCreatedFromResId() : 0;
    }

    private static boolean menuOpen(Activity a) {
        // isShown is true only if the list and all its ancestors are visible, so a hidden menu
        // panel reads as closed.
        return a.findViewById(R.id.listViewMenus).isShown();
    }

    @Test
    public void splashLeadsToMainScreen() throws Exception {
        app = new AppRun();
        MainActivity main = main(app);
        // Taken before the extra run, while the loading dialog is still the newest dialog.
        Dialog loading = ShadowDialog.getLatestDialog(); // shown until start-up completes
        assertTrue(loading instanceof JunProgress);
        assertEquals("Loading…", ((TextView) loading.findViewById(com.bellazo.common.ui.R.id.txtMsg)).getText().toString());
        // A further 1000 ms lets start-up finish and dismiss the dialog.
        app.run(1000);
        assertFalse(loading.isShowing());
        assertTrue(UIManager.getInstance().getMain().isHome());
        assertEquals("Kettle", title(main));
        assertTrue(app.texts().containsAll(Arrays.asList("Boil", "Keep warm", "More", "History", "Schedule")));
    }

    @Test
    public void gatesOnResume() throws Exception {
        standin.RestServer.addAccount("gate@example.com", "secret1", "Gate");
        app = new AppRun();
        main(app);
        // After the main screen appears, more time lets the gate open the user screen with the
        // registration panel.
        app.run(1000);
        final Activity user = app.follow();
        assertTrue(user instanceof UserActivity);
        assertEquals(View.VISIBLE, user.findViewById(R.id.pnlRegist).getVisibility());

        ((EditText) user.findViewById(R.id.elAccount).findViewById(R.id.editValue)).setText("gate@example.com");
        ((EditText) user.findViewById(R.id.elPwd).findViewById(R.id.editValue)).setText("secret1");
        app.click(R.id.btnOK);
        // Polls up to 10000 ms for the user screen to finish after the OK click.
        assertTrue(app.until(() -> user.isFinishing(), 10000));
        assertTrue(app.follow() instanceof MainActivity);
        app.run(500);
        assertTrue(app.follow() instanceof WizardActivity);
        app.run(500);
        assertTrue(app.texts().contains("Search for the kettle"));
    }

    @Test
    public void sideMenuOpensOnHomeAndRunsEntries() throws Exception {
        app = new AppRun();
        main(app);
        app.run(1000);
        app.follow();
        // Choosing the demo kettle skips the login and wizard gates and returns to a MainActivity.
        app.click(R.id.lnkVirtual); // a new user tries the demo kettle
        MainActivity main = (MainActivity) app.follow();
        app.run(500);

        bar(main, R.id.pnLeft).performClick();
        app.run(100);
        assertTrue(menuOpen(main));
        assertTrue(app.texts().contains("Leave the demo"));
        // On home, the menu key toggles the side menu, so this press closes it.
        app.key(KeyEvent.KEYCODE_MENU);
        assertFalse(menuOpen(main));

        app.key(KeyEvent.KEYCODE_MENU);
        ListView menus = (ListView) main.findViewById(R.id.listViewMenus);
        assertEquals(6, menus.getCount());
        menus.performItemClick(null, 0, 0); // My kettles
        app.run(100);
        assertFalse(menuOpen(main));
        assertEquals("My kettles", title(main));
        // Away from home, the menu key leaves the menu closed.
        app.key(KeyEvent.KEYCODE_MENU);
        assertFalse(menuOpen(main));
        // On a page, the left title bar panel acts as back and returns home instead of opening the
        // menu.
        bar(main, R.id.pnLeft).performClick(); // back on a page
        app.run(100);
        assertFalse(menuOpen(main));
        assertTrue(UIManager.getInstance().getMain().isHome());

        app.key(KeyEvent.KEYCODE_MENU);
        app.click(R.id.pnlUser); // the user panel: leave the demo, to the login screen
        assertFalse(menuOpen(main));
        assertTrue(app.follow() instanceof UserActivity);
    }

    @Test
    public void backPopsThenTwoPressesExit() throws Exception {
        app = new AppRun();
        MainActivity main = main(app);
        app.run(1000);
        UIManager.getInstance().postPage(PageKey.MyDevices.toString());
        app.run(100);
        // Back on a page pops to home without finishing the activity.
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(UIManager.getInstance().getMain().isHome());
        assertFalse(main.isFinishing());

        app.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to exit", AppRun.toast());
        // 2100 ms is past the two-second window, so the next press shows the toast again rather
        // than exiting.
        app.run(2100);
        app.key(KeyEvent.KEYCODE_BACK); // the 2 s window has passed: a toast again
        assertFalse(main.isFinishing());
        SecurityManager sm = System.getSecurityManager();
        // Starts at -1 so that the assertion fails if exit is never called.
        final int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                // Records the exit code and throws so that System.exit does not stop the test JVM.
                status[0] = code;
                throw new SecurityException("exit");
            }

            // Left empty so that every other permission check passes while this manager is
            // installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            app.key(KeyEvent.KEYCODE_BACK);
        } catch (SecurityException e) {
            // App.exit ends the process
        } finally {
            // Restores the previous manager even when the key press throws.
            System.setSecurityManager(sm);
        }
        assertEquals(0, status[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void frameRules() throws Exception {
        app = new AppRun();
        MainActivity main = main(app);
        app.run(1000);
        UIManager ui = UIManager.getInstance();
        assertEquals(R.drawable.titlebar_tips, tool(main));

        // postPage from another thread runs on the main thread; the tool follows the page on top
        Thread t = new Thread(() -> ui.postPage(PageKey.MyDevices.toString()));
        t.start();
        // join only ensures the post was made; run(100) lets the main thread carry it out.
        t.join();
        app.run(100);
        assertEquals("My kettles", title(main));
        assertEquals(R.drawable.titlebar_add, tool(main));
        assertFalse(ui.getMain().isHome());

        ui.postPage(PageKey.ModeSetting.toString());
        app.run(100);
        // Three entries are home, My kettles and ModeSetting.
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
        ui.popBack();
        app.run(100);
        assertEquals("My kettles", title(main));
        assertEquals(R.drawable.titlebar_add, tool(main));
        ui.returnHome();
        app.run(100);
        assertTrue(ui.getMain().isHome());
        // returnHome drops every page above home, leaving one entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.drawable.titlebar_tips, tool(main));
        // At home, both returnHome and popBack leave the stack at one entry.
        ui.returnHome(); // already home: nothing changes
        ui.popBack();
        app.run(100);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(ui.getPage(PageKey.Home.toString()));

        // init runs on two threads at once and reads the configuration once
        Field config = UIManager.class.getDeclaredField("config");
        config.setAccessible(true);
        // Clearing the private config field forces init to read the configuration again.
        config.set(ui, null);
        Thread other = new Thread(() -> ui.init(R.xml.ui_config));
        other.start();
        ui.init(R.xml.ui_config);
        Object first = config.get(ui);
        other.join();
        // The same object after both threads have finished shows that only one of them assigned
        // the configuration.
        assertSame(first, config.get(ui));
        List<?> menus = ui.getMenus();
        // Six menu entries, the same count as the side menu list shows.
        assertEquals(6, menus.size());
    }
}
