package com.bellazo.ikettle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellazo.common.Const;
import com.bellazo.common.api.PreferenceApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The shared harness of the start and the tests: runs the app in Robolectric against the stand-ins of stubs/, as a
 * user would. It keeps the activity stack (a started activity is followed: the one below pauses and stops, a
 * finished one is destroyed), advances the clock with the main looper while the app's background threads run,
 * presses keys, collects the texts on screen and saves screenshots under target/screens/.
 */
public class AppRun {

    private static FileLock portsLock;

    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();

    /**
     * Starts the stand-ins and sets server.host; call it from @BeforeClass, which Robolectric runs before it creates
     * the Application (Const reads server.host when KettleApp starts).
     */
    public static void standIns() throws Exception {
        // one JVM at a time on this machine holds the stand-ins' fixed ports
        if (portsLock == null)
            portsLock = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "standins.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        standin.StandIns.start();
    }

    /**
     * Points the app's discovery at this machine and connects a Wi-Fi.
     */
    public AppRun() throws Exception {
        standIns();
        PreferenceApi.setString("BoradcastHost", "127.0.0.1");
        PreferenceApi.setString("MulticastHost", "127.0.0.1");
        Context cx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWifi");
        WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = dhcp.ipAddress = 0x0100007f; // 127.0.0.1
        shadowOf(wm).setDhcpInfo(dhcp);
        cx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Launches an activity as the launcher does. */
    public Activity launch(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private Activity start(Intent intent) {
        ActivityController<? extends Activity> below = stack.peek();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> task = null;
            for (ActivityController<? extends Activity> c : stack)
                if (c.get().getClass() == cls && RuntimeEnvironment.getApplication().getPackageManager()
                        .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
                    task = c;
            if (task != null) {
                // singleTask: the activities above it close and it gets the intent
                while (stack.peek() != task) {
                    stack.peek().get().finish();
                    stack.pop().pause().stop().destroy();
                }
                task.newIntent(intent).restart().resume();
                run(0);
                return top();
            }
            if (below != null)
                below.pause();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (below != null)
            below.stop();
        run(0);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Follows the activity the top one started, if any; a finished top activity is destroyed and the one below it
     * resumed. Returns the activity on top.
     */
    public Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null)
            start(next);
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty())
                stack.peek().restart().resume();
            run(0);
        }
        return top();
    }

    /** Closes the activities left open, so that the next test starts from a clean frame. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.peek().get().finish();
            stack.pop().pause().stop().destroy();
        }
        run(0);
    }

    /** Runs the main looper and the clock for ms milliseconds, giving the background threads time. */
    public void run(long ms) {
        long step = 20;
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : step));
            sleep(5);
        }
    }

    /** Runs until the condition holds or about timeoutMs of real time has passed. */
    public boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the app's start-up (KettleApp.onAppInit) to complete. */
    public boolean inited() {
        return until(() -> Const.App != null && Const.App.isInited(), 20000);
    }

    public void key(int keyCode) {
        top().onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(0);
    }

    public void click(int viewId) {
        top().findViewById(viewId).performClick();
        run(0);
    }

    /** The texts shown: the top activity's views, a showing dialog and the latest toast. */
    public List<String> texts() {
        List<String> res = new ArrayList<>();
        collect(top().getWindow().getDecorView(), res);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), res);
        return res;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View v, List<String> res) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            res.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), res);
    }

    /** Saves the screen (and a dialog showing over it) as target/screens/NAME.png. */
    public File screen(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
