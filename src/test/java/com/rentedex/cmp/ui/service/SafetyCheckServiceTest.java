/*
 * Checks SafetyCheckService's periodic recheck of the signed-in user against the server from
 * SignInTestEnv. RxJava's computation scheduler is replaced by a TestScheduler, so the countdown
 * moves only when a test advances it, 55 s per round here. A test signs in, drops the stored
 * password and session at some point, runs the service, advances the clock, and expects
 * LoadActivity started with autoLogin false. finally resets the scheduler hook and stops the
 * server, so a failed assertion leaves neither the fake clock nor the server behind.
 */
package com.rentedex.cmp.ui.service;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class SafetyCheckServiceTest {

    @Test
    public void theSignedInUserIsRecheckedAndSignedOutWhenTheCheckFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignInTestEnv env = new SignInTestEnv();
        TestScheduler clock = new TestScheduler();
        // Every scheduler asked for as computation becomes the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            env.signIn();
            LoginUtile.initBgRequest(app);
            // initBgRequest starts the service, which Robolectric records rather than runs, so it
            // is built by hand below.
            assertEquals(SafetyCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

            Robolectric.buildActivity(android.app.Activity.class).setup();
            dropTheSignIn();
            Robolectric.buildService(SafetyCheckService.class).create().startCommand(0, 1);
            // The real sleep gives work off the main thread time before the fake clock jumps 55 s.
            Thread.sleep(300);
            clock.advanceTimeBy(55, TimeUnit.SECONDS);
            // getBooleanExtra defaults to true, so the assert passes only if LoadActivity was
            // started with autoLogin set to false.
            assertFalse(started(LoadActivity.class).getBooleanExtra("autoLogin", true));
        } finally {
            RxJavaPlugins.reset();
            env.server.stop();
        }
    }

    @Test
    public void aPassedCheckWithNoLockSetStillStartsTheNextCountdown() throws Exception {
        SignInTestEnv env = new SignInTestEnv();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            env.signIn();
            Robolectric.buildActivity(android.app.Activity.class).setup();
            Robolectric.buildService(SafetyCheckService.class).create().startCommand(0, 1);
            Thread.sleep(300);
            clock.advanceTimeBy(55, TimeUnit.SECONDS);
            // Runs the main-looper work of the first, passing check before the sign-in is dropped.
            shadowOf(Looper.getMainLooper()).idle();
            // the first check passed; the next one, 55 s on, finds the user's sign-in gone
            dropTheSignIn();
            Thread.sleep(300);
            clock.advanceTimeBy(55, TimeUnit.SECONDS);
            assertFalse(started(LoadActivity.class).getBooleanExtra("autoLogin", true));
        } finally {
            RxJavaPlugins.reset();
            env.server.stop();
        }
    }

    /** The stored password and the session are gone, so the next check fails. */
    private static void dropTheSignIn() {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // An empty password is saved back and the session cookie cleared, leaving nothing to sign
        // in again with.
        user.setUserPassword("");
        CMPUserInfoManager.setUserInfo(user);
        CookieManager.setSession(null);
    }
}
