/*
 * Checks the menu's app update flow against a local HttpServer whose status and body each step
 * sets before calling AppUpdateService.start. setUp points AppConst.RestUrlPrefix and
 * RestUrl.Url_AppUpdate at that server, and gives both context fields the Robolectric activity's
 * application context, so the service's request lands in the one handler. The single test then
 * runs four answers in order. Two polling helpers idle the main looper until the resulting dialog
 * or toast appears.
 */
package com.bellazo.ikettle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.bellazo.common.Const;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.RestUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The app update check from the menu (AppUpdateService.start): a newer version asks to download,
 * the same version says it is the newest, a server error or an answer that is no version says the check failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateServiceTest {
    private HttpServer server;
    /**
     * Volatile because the handler reads status and body on the server's own thread while answer
     * writes them on the test thread.
     */
    private volatile int status;
    private volatile String body;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/app/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Every request under /rest/app/ gets the same answer. The length passed to
                // sendResponseHeaders is the byte count, so the UTF-8 body goes out with a fixed
                // Content-Length.
                byte[] b = body.getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "application/json");
                ex.sendResponseHeaders(status, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Const.AppContext = activity.getApplicationContext();
        AppConst.AppContext = Const.AppContext;
        String prefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/app/";
        AppConst.RestUrlPrefix = prefix;
        RestUrl.Url_AppUpdate = prefix + activity.getString(R.string.url_appUpgrade);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void checkRoutesToNewestWithoutAndFailure() throws Exception {
        // A verCode of 999 must count as newer than the app, so the service shows the download
        // confirmation dialog; a verCode of 0 below gets the newest-version toast.
        answer(200, "{\"verCode\":999,\"verName\":\"9.9\",\"downUrl\":\"http://127.0.0.1/kettle.apk\"}");
        AppUpdateService.getInstance().start(activity);
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.update_confirm), shadowOf(dialog).getMessage().toString());

        answer(200, "{\"verCode\":0,\"verName\":\"0\",\"downUrl\":\"\"}");
        AppUpdateService.getInstance().start(activity);
        assertEquals(activity.getString(R.string.update_newest), waitForToast());

        // A 500 status, and a 200 status carrying HTML instead of JSON, must both end in the same
        // check-failure toast.
        answer(500, "{}");
        AppUpdateService.getInstance().start(activity);
        assertEquals(activity.getString(R.string.update_check_failure), waitForToast());

        answer(200, "<html>busy</html>");
        AppUpdateService.getInstance().start(activity);
        assertEquals(activity.getString(R.string.update_check_failure), waitForToast());
    }

    private void answer(int status, String body) {
        this.status = status;
        this.body = body;
        // Clearing earlier toasts lets waitForToast return only the toast this step produces.
        ShadowToast.reset();
    }

    private AlertDialog waitForDialog() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds. Each pass idles the main looper so
        // work the service posted from its request thread runs before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing())
                return d;
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private String waitForToast() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null)
                return text;
            Thread.sleep(10);
        }
        throw new AssertionError("no toast");
    }
}
