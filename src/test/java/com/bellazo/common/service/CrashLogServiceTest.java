/*
 * Checks that an exception thrown on a background thread reaches the App's onReportBug. It uses a
 * Robolectric Application subclass that only records the report. The test joins the worker and
 * then inspects the log for the exception, its message and the thread name. It also checks that
 * the app is not registered on EventBus afterwards.
 */
package com.bellazo.common.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bellazo.common.App;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An uncaught exception on any thread becomes a crash log that App.onEvent hands to onReportBug.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashLogServiceTest.ReportingApp.class)
public class CrashLogServiceTest {

    /** The shared layer's App as is, keeping what it reports. */
    public static class ReportingApp extends App {
        /**
         * The last log passed to onReportBug; null means nothing was reported.
         */
        String report;

        @Override
        protected void onReportBug(String bugLog) {
            report = bugLog;
        }
    }

    @Test
    public void crashReachesOnReportBug() throws Exception {
        ReportingApp app = (ReportingApp) RuntimeEnvironment.getApplication();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        }, "worker");
        worker.start();
        // The uncaught-exception handler runs on the dying worker before it terminates, so once
        // join returns the report is already set.
        worker.join();

        assertNotNull(app.report);
        assertTrue(app.report.contains("IllegalStateException: boom in worker"));
        assertTrue(app.report.contains("thread: worker"));
        assertFalse(EventBus.getDefault().isRegistered(app));
    }
}
