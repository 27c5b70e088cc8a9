package com.bellazo.ikettle;

import android.app.Activity;

import com.bellazo.ikettle.ui.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; surefire skips it unless asked: mvn -q -o test -Dtest=Start): launches WelcomeActivity
 * with KettleApp against the stand-ins, follows the app to its main screen and on to the screen a gate opens,
 * prints the texts of each screen and saves it as target/screens/N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    @Test
    public void start() throws Exception {
        AppRun app = new AppRun();
        Activity a = app.launch(WelcomeActivity.class);
        int n = 1;
        show(app, n++);
        app.inited();
        app.run(1000);
        for (Activity next = app.follow(); next != a; next = app.follow()) {
            a = next;
            app.run(1000);
            show(app, n++);
        }
    }

    private static void show(AppRun app, int n) throws Exception {
        String name = n + "-" + app.top().getClass().getSimpleName();
        System.out.println("== " + name + " " + app.screen(name));
        for (String text : app.texts())
            System.out.println("   " + text);
    }
}
