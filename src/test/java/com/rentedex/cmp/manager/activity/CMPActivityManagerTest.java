/*
 * Checks that CMPActivityManager reports the app coming to the front and going back, and asks for
 * a new sign-in after a long absence. With SignInTestEnv signed in, opening an activity must
 * produce a wakeUp report. Stopping it must produce a hide report and a toast. The last request
 * time is then set eleven minutes back and the server version to 2.4.0, so the next activity start
 * must open LoadActivity with autoLogin set.
 */
package com.rentedex.cmp.manager.activity;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static com.rentedex.cmp.ui.SignInTestEnv.toastText;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CMPActivityManagerTest {

    @Test
    public void comingToTheFrontAndGoingBackAreReportedAndALongAbsenceSignsInAgain() throws Exception {
        SignInTestEnv env = new SignInTestEnv();
        env.signIn();
        try {
            Thread.sleep(500); // the app registers its lifecycle hooks on a thread of its own
            // Zeroing the shared activity counter makes the activity set up next the first one
            // counted.
            CMPActivityManager.getCount().set(0);
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            waitFor("the wake-up report", () -> env.server.reports().contains("\"path\":\"wakeUp\""));
            screen.pause().stop();
            waitFor("the hide report", () -> env.server.reports().contains("\"path\":\"hide\""));
            waitFor("the message", () -> toastText().contains(SpeechApp.getInstance().getString(R.string.exit_to_back)));

            // back after more than ten minutes on a server older than 6.1 SP2: sign in again
            CMPActivityManager.setLastRequestTime(System.currentTimeMillis() - 11 * 60 * 1000);
            ServerInfoManager.getServerInfo().setServerVersion("2.4.0");
            Robolectric.buildActivity(Activity.class).setup();
            assertTrue(started(LoadActivity.class).getBooleanExtra("autoLogin", false));
        } finally {
            // The env's server is stopped even when a wait or an assertion fails.
            env.server.stop();
        }
    }
}
