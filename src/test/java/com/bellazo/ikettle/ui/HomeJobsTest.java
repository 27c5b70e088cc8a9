/*
 * Runs the home page's kettle jobs against StandIns.kettle, reached over the local network, and
 * checks both what the UI shows and the mode and requests the kettle records. Each test builds an
 * AppRun, reaches the signed-in home page with KettleSteps.home, then drives buttons and dialogs.
 * confirm, kettleMode and stop are the shared steps, and the tests that start a mode and leave it
 * running end it through stop. close restores the kettle's tick, warning and idle mode afterwards,
 * and Seen counts the EventBus events caused for one kettle object.
 */
package com.bellazo.ikettle.ui;

import static com.bellazo.ikettle.ui.KettleSteps.bar;
import static com.bellazo.ikettle.ui.KettleSteps.click;
import static com.bellazo.ikettle.ui.KettleSteps.dialogView;
import static com.bellazo.ikettle.ui.KettleSteps.find;
import static com.bellazo.ikettle.ui.KettleSteps.flag;
import static com.bellazo.ikettle.ui.KettleSteps.home;
import static com.bellazo.ikettle.ui.KettleSteps.kettle;
import static com.bellazo.ikettle.ui.KettleSteps.press;
import static com.bellazo.ikettle.ui.KettleSteps.type;
import static com.bellazo.ikettle.ui.KettleSteps.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.ChannelType;
import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.ikettle.AppRun;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.Device;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.DeviceHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

import standin.KettleStandIn;
import standin.StandIns;

/**
 * The jobs of the home page with the kettle stand-in: connection and its flag, live status, starting, keeping warm,
 * morning drink, stopping, scheduling, the full mode list, history, the password dialog, the notices and a second kettle.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    private AppRun app;

    @After
    public void close() throws Exception {
        // Undoes the settings tests change: the kettle answers again and ticks once a second. A
        // mode other than 10, the mode each stop waits for, is stopped before the app closes.
        StandIns.kettle.setSilent(false);
        StandIns.kettle.setTickMillis(1000);
        if (kettle() != null && StandIns.kettle.mode() != 10)
            kettle().stopMode(null);
        if (app != null) {
            app.run(500);
            app.close();
        }
        KettleSteps.cleanUp();
        // Warning 10 is the value the connection test returns to after its low-water check.
        StandIns.kettle.setWarning(10);
    }

    private boolean confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns false instead of failing when no dialog is showing, so callers assert whether a
        // confirmation was expected.
        if (d == null || !d.isShowing())
            return false;
        press(app, DialogInterface.BUTTON_POSITIVE);
        return true;
    }

    private boolean kettleMode(int cm) {
        // The kettle's own mode and the app's view of it must both show the code within six
        // seconds, e.g. 11 after starting a boil.
        return app.until(() -> StandIns.kettle.mode() == cm && kettle().getWorkingMode().getCM() == cm, 6000);
    }

    private void stop(MainActivity main) {
        // The wait's result is not checked; if the button never shows, the click below is what
        // fails.
        app.until(() -> main.findViewById(R.id.btnStop).isShown(), 3000);
        app.click(R.id.btnStop);
        assertTrue(confirm());
        assertTrue(kettleMode(10));
    }

    private static void time(TimePicker picker, int minutesAhead) {
        // Works from the current time plus the offset, so Calendar carries hours and days over:
        // 23:58 plus 3 minutes gives 00:01.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        picker.setHour(c.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(c.get(Calendar.MINUTE));
    }

    @Test
    public void connectsLocallyOrByCloudAndReconnects() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "link@example.com", false);
        // Signing in on the home network connects locally, shown by the net_local flag.
        assertEquals(R.drawable.net_local, flag(main));

        // live status from the kettle's reports
        StandIns.kettle.setTemperature(55);
        assertTrue(app.until(() -> kettle().getCT() == 55, 4000));
        // A warning code of 16 reported by the kettle reaches the app as the Low water level
        // state.
        StandIns.kettle.setWarning(16);
        assertTrue(app.until(() -> "Low water level".equals(kettle().getWorkWarm().getName()), 4000));
        StandIns.kettle.setWarning(10);

        // (the app's connectivity service is a singleton that keeps the context of the run's first application)
        com.bellazo.common.service.ConnectivtyService cs = com.bellazo.common.service.ConnectivtyService.getInstance();
        // The ConnectivityManager is read from the service's private field cm, because the shadow
        // must be the one the service queries, not the current application's.
        java.lang.reflect.Field f = cs.getClass().getDeclaredField("cm");
        f.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) f.get(cs);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // no network for a moment, the kettle off a little longer: a search round that misses it is not the last;
        // the reconnect loop, stopped while there was no network, runs again for the lost link below
        Seen seen = new Seen(kettle());
        // Both networks are removed and the service is told, then the kettle stops while there is
        // still no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cs.checkConnectivty();
        StandIns.kettle.stop();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        cs.checkConnectivty();
        // A plain wait of 3.5 seconds, since the condition is never true, so search rounds run
        // while the kettle is off.
        app.until(() -> false, 3500);
        StandIns.kettle.start(false);
        assertTrue(app.until(() -> kettle().isConnected() && kettle().getChannelType() == ChannelType.Local, 15000));
        EventBus.getDefault().unregister(seen);
        // Seen, registered before the outage, records no move to the cloud, so the reconnect
        // stayed local.
        assertEquals(0, seen.clouds);

        // a lost link: its requests time out twice, the flag shows it broken, it is found again on the home network
        StandIns.kettle.dropConnections();
        // Allows up to 25 seconds for the timeouts to mark the kettle disconnected.
        assertTrue(app.until(() -> !kettle().isConnected(), 25000));
        app.run(100);
        assertEquals(R.drawable.net_broken, flag(main));
        assertTrue(app.until(() -> kettle().isConnected() && kettle().getAuthState() == AuthState.Succes, 15000));
        assertEquals(ChannelType.Local, kettle().getChannelType());

        // away from the home Wi-Fi: through the cloud relay
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        cs.checkConnectivty();
        app.run(200);
        // With only mobile data active, the dropped link is rebuilt through the cloud, allowed up
        // to 30 seconds.
        StandIns.kettle.dropConnections();
        assertTrue(app.until(() -> kettle().isConnected() && kettle().getChannelType() == ChannelType.Cloud
                && kettle().getAuthState() == AuthState.Succes, 30000));
        app.run(200);
        assertEquals(R.drawable.net_cloud, flag(main));
        StandIns.kettle.setTemperature(60);
        // A temperature change still reaches the app over the cloud link.
        assertTrue(app.until(() -> kettle().getCT() == 60, 8000));
        // Wi-Fi is made active again and the service is told, so the shared service ends the test
        // on the home network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        cs.checkConnectivty();
        app.run(200);
    }

    /** Counts what the app does with one kettle: the messages sent to it, its moves to the cloud. */
    public static class Seen {
        /**
         * Compared by reference in both handlers, so only events for this exact kettle object
         * count.
         */
        final Object kettle;
        /**
         * Volatile because EventBus may deliver on other threads while the test reads the counts.
         */
        volatile int sends, clouds;

        Seen(Object kettle) {
            this.kettle = kettle;
            // Registers on construction; each use unregisters after its window so the counts stop
            // changing.
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus finds these handlers by the onEvent name and the parameter's event type.
         */
        public void onEvent(com.bellazo.common.io.event.SendMessageEvent e) {
            if (e.getKey() == kettle)
                sends++;
        }

        public void onEvent(com.bellazo.common.device.event.DeviceChannelChangedEvent e) {
            if (e.getDevice() == kettle && e.getChannelType() == ChannelType.Cloud)
                clouds++;
        }
    }

    @Test
    public void aSecondKettleTimesOutAloneAndStopsWhenRemoved() throws Exception {
        app = new AppRun();
        home(app, "two@example.com", false);
        // a second kettle on the same hung link: only its own requests time out for it, the first stays connected
        StandIns.kettle.setSilent(true);
        Device other = new Device();
        // The second kettle uses the first one's host and TCP port with its own GUID, so both go
        // to the kettle that is now silent.
        other.setGuid("ABCDKETTL000000000001");
        other.setName("Office");
        DeviceHelper.addDevice(other, new DeviceInfo("127.0.0.1", StandIns.kettle.tcpPort(), "100", "ABCD", "KETTL",
                "000000000001", "123456"));
        IKettle office = KettleHelper.getKettle(other.getGuid());
        assertTrue(app.until(() -> office.isConnected(), 5000));
        // The office kettle first connects, then times out on its unanswered requests and
        // disconnects, while the first kettle stays connected.
        assertTrue(app.until(() -> !office.isConnected(), 10000));
        app.run(200);
        assertTrue(kettle().isConnected());

        // removed, it sends nothing more
        StandIns.kettle.setSilent(false);
        DeviceHelper.removeDevice(other);
        app.run(100);
        Seen seen = new Seen(office);
        app.run(6000);
        EventBus.getDefault().unregister(seen);
        // In the six seconds after removal, no SendMessageEvent carries the removed kettle.
        assertEquals(0, seen.sends);
    }

    @Test
    public void startStopKeepWarmAndMorningDrink() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "start@example.com", false);

        app.click(R.id.btnBoilup);
        assertTrue(confirm());
        assertTrue(kettleMode(11));
        stop(main);

        app.click(R.id.btnWarmup);
        // The warm-up dialog's NumberPicker sets the target, and the same 60 arrives as TT in the
        // kettle's last 301 request.
        find(dialogView(), NumberPicker.class).setValue(60);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(kettleMode(12));
        assertEquals(60, StandIns.kettle.lastRequest(301).getInt("TT"));
        stop(main);

        // morning drink, from the full mode list, at a time picked in the time dialog
        app.click(R.id.btnMode4);
        GridView grid = (GridView) main.findViewById(R.id.gridMode);
        // Item 0 of the mode grid is morning drink; choosing it opens a time dialog instead of a
        // confirmation.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        app.run(100);
        time(find(dialogView(), TimePicker.class), 300);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(kettleMode(13));
        // ORT is checked only against a lower bound below the 300 minutes picked.
        assertTrue(StandIns.kettle.lastRequest(301).getInt("ORT") > 290);
        app.run(200);
        // A timed mode shows the clock panel on the home page.
        assertTrue(main.findViewById(R.id.pnlClock).isShown());
        stop(main);
    }

    @Test
    public void scheduleChecksTheTime() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "plan@example.com", false);
        app.click(R.id.btnRight);
        TimePicker picker = (TimePicker) main.findViewById(R.id.timePicker);

        // Three minutes ahead is below the six-minute minimum, so confirming gives the toast and
        // nothing starts.
        time(picker, 3);
        click(app, v("Subscribe", R.id.btnBoilup));
        assertTrue(confirm());
        assertEquals("Please choose a time at least 6 minutes ahead", AppRun.toast());

        // morning drink needs hours to be ready
        time(picker, 10);
        click(app, v("Subscribe", R.id.btnMode4));
        GridView grid = (GridView) main.findViewById(R.id.gridMode);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        app.run(100);
        // Ten minutes passes the minimum but is too soon for morning drink, so the kettle stays in
        // mode 10.
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Too soon: the kettle cannot be ready by then", AppRun.toast());
        assertEquals(10, StandIns.kettle.mode());

        // popBack leaves the mode list and returns to the schedule page before the next try.
        com.bellazo.common.ui.UIManager.getInstance().popBack();
        app.run(100);
        time(picker, 10);
        click(app, v("Subscribe", R.id.btnBoilup));
        assertTrue(confirm());
        assertTrue(kettleMode(11));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 10);
        // The clock shows the scheduled time as HH:mm: 10 minutes after 09:55 gives 10:05.
        String at = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        assertTrue(app.until(() -> main.findViewById(R.id.pnlClock).isShown(), 3000));
        assertEquals(at, ((TextView) main.findViewById(R.id.txtClock)).getText().toString());
        stop(main);
    }

    @Test
    public void fullModeListAndCustomMode() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "list6@example.com", false);
        app.click(R.id.btnMode4);
        GridView grid = (GridView) main.findViewById(R.id.gridMode);
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1)); // Boiled water, a group
        app.run(100);
        ListView subs = (ListView) main.findViewById(R.id.listView);
        // The group at item 1 lists three modes. The search filters them by part of the name, as
        // with rap, or by the first letters of the words, as with pw for Purified water.
        assertEquals(3, subs.getCount());
        EditText search = (EditText) main.findViewById(R.id.txtSearch);
        search.setText("rap");
        app.run(100);
        assertEquals(1, subs.getCount());
        search.setText("pw"); // first letters
        app.run(100);
        assertEquals(1, subs.getCount());
        assertEquals("Purified water", ((WorkMode) subs.getAdapter().getItem(0)).getName());
        search.setText("xyz"); // no match: no mode to start
        app.run(100);
        assertEquals(0, subs.getCount());
        search.setText("rb");
        app.run(100);
        // rb leaves one match, and starting it after the confirmation puts the kettle in mode
        // 1403.
        subs.performItemClick(null, 0, subs.getAdapter().getItemId(0));
        app.run(100);
        assertTrue(confirm());
        assertTrue(kettleMode(1403));
        stop(main);

        // the custom mode with adjusted settings
        app.click(R.id.btnMode3);
        assertTrue(app.texts().contains("Custom"));
        // The TT line's inner pnlLine opens the number dialog for the custom mode's temperature.
        click(app, main.findViewById(R.id.tlTT).findViewById(R.id.pnlLine));
        find(dialogView(), NumberPicker.class).setValue(80);
        press(app, DialogInterface.BUTTON_POSITIVE);
        app.click(R.id.btnOK);
        assertTrue(confirm());
        assertTrue(kettleMode(99));
        assertEquals(80, StandIns.kettle.lastRequest(301).getInt("TT"));
        // The adjusted value is both sent in the start request and kept in the stored custom mode
        // 99.
        assertEquals(80, WorkModeHelper.getWorkMode(99).getTT());
        stop(main);
    }

    @Test
    public void historyStepsRepeatsAndSchedules() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "hist@example.com", false);
        app.click(R.id.btnBoilup);
        assertTrue(confirm());
        assertTrue(kettleMode(11));
        stop(main);
        app.click(R.id.btnWarmup);
        find(dialogView(), NumberPicker.class).setValue(70);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(kettleMode(12));
        stop(main);

        app.click(R.id.btnLeft); // History
        // The history opens on the newest use, with the button to newer uses hidden. One step back
        // reaches the older of the two uses, with the button to older uses hidden.
        assertEquals(View.GONE, v("History", R.id.btnRight).getVisibility());
        click(app, v("History", R.id.btnLeft)); // to the older use
        assertEquals(View.VISIBLE, v("History", R.id.btnRight).getVisibility());
        assertEquals(View.GONE, v("History", R.id.btnLeft).getVisibility());
        ViewGroup shown = (ViewGroup) v("History", R.id.modePanel);
        // Each history entry shows a single mode.
        assertEquals(1, shown.getChildCount());
        click(app, v("History", R.id.btnStart)); // repeat it now
        assertTrue(confirm());
        assertTrue(kettleMode(11));
        stop(main);

        app.click(R.id.btnLeft);
        click(app, v("History", R.id.btnSubcribe)); // schedule the latest one: the boil just repeated
        time(find(dialogView(), TimePicker.class), 30);
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(kettleMode(11));
        // For a pick 30 minutes ahead, only ORT of at least 28 is asserted.
        assertTrue(StandIns.kettle.lastRequest(301).getInt("ORT") >= 28);
        stop(main);
    }

    @Test
    public void wrongPasswordOpensTheDialogAndRetries() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "auth@example.com", false);
        StandIns.kettle.setPassword("654321");
        StandIns.kettle.dropConnections();
        // The kettle's password is changed and its links dropped, so the next login fails; the
        // auth state may take up to 40 seconds to become Failure.
        assertTrue(app.until(() -> kettle().getAuthState() == AuthState.Failure, 40000));

        app.click(R.id.btnBoilup);
        Dialog auth = ShadowDialog.getLatestDialog();
        // Starting a mode while unauthorised opens the password dialog, prefilled with the stored
        // password.
        assertTrue(auth.isShowing());
        EditText pwd = (EditText) auth.findViewById(R.id.elPwd).findViewById(R.id.editValue);
        assertEquals(KettleStandIn.PASSWORD, pwd.getText().toString());
        pwd.setText("65432");
        press(app, DialogInterface.BUTTON_POSITIVE);
        // Five digits are refused with a toast, and the dialog stays open.
        assertEquals("The password must have 6 digits", AppRun.toast());
        assertTrue(auth.isShowing());
        pwd.setText("654321");
        press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.until(() -> kettle().getAuthState() == AuthState.Succes, 5000));
        // The accepted password is saved on the stored device.
        assertEquals("654321", com.bellazo.ikettle.entity.helper.DeviceHelper.getDevice(StandIns.kettle.guid()).getPassword());
        app.run(100);
        assertTrue(confirm()); // the start is retried
        assertTrue(kettleMode(11));
        stop(main);
    }

    @Test
    public void noticesReachTheUser() throws Exception {
        app = new AppRun();
        MainActivity main = home(app, "note@example.com", false);
        // Ticks of 5 ms let the boil run to its end quickly, which posts exactly one notification
        // titled Finished and returns the kettle to mode 10.
        StandIns.kettle.setTickMillis(5);
        app.click(R.id.btnBoilup);
        assertTrue(confirm());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(app.until(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        assertEquals("Finished", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        assertTrue(kettleMode(10));

        // a kettle error reaches the user as a toast
        StandIns.kettle.setTickMillis(1000);
        app.click(R.id.btnBoilup);
        assertTrue(confirm());
        assertTrue(kettleMode(11));
        // Starting a mode directly while the boil runs brings the kettle's busy error. The app
        // shows it as a toast, compared here without regard to case, and the main activity stays
        // open.
        kettle().startMode(WorkModeHelper.getWorkMode(11), null);
        assertTrue(app.until(() -> "The kettle is busy".equalsIgnoreCase(AppRun.toast()), 4000));
        assertFalse(main.isFinishing());
    }
}
