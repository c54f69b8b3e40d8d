/*
 * Publishes a newer client version on the sign-in test environment's server and checks the prompt
 * that OtherCheckUtil.checkUpdate shows. The check runs both as the main-screen call and as the
 * about-page call with a callback. Each test stops the server in a finally block, so a failed wait
 * still frees it.
 */
package com.rentedex.cmp.utiles;

import static com.rentedex.cmp.ui.SignInTestEnv.clickInDialog;
import static com.rentedex.cmp.ui.SignInTestEnv.dialogText;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OtherCheckUtilTest {

    @Test
    public void aNewerClientIsOfferedToTheMainScreenAndTheAboutPage() throws Exception {
        SignInTestEnv env = new SignInTestEnv();
        try {
            env.server.publishClient("4.6.0");
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // With true, this is the main-screen call, and cancelling its prompt stores
            // SHOW_UPDATE_4.6.0 as false in the app's shared preferences.
            OtherCheckUtil.checkUpdate(screen, true, null);
            waitFor("the prompt", () -> dialogText().contains("发现新版本4.6.0"));
            clickInDialog("取消");
            assertFalse(SpeechApp.getInstance().getSharedPreferences().getBoolean("SHOW_UPDATE_4.6.0", true));

            AtomicBoolean refreshed = new AtomicBoolean();
            // With false, the about-page call prompts again even after that cancel. On cancel, the
            // page is told to refresh through refreshCurrentHtml.
            OtherCheckUtil.checkUpdate(screen, false, new CallbackContext("about", null) {
                @Override
                public void refreshCurrentHtml() {
                    refreshed.set(true);
                }
            });
            waitFor("the prompt again", () -> dialogText().contains("发现新版本4.6.0"));
            clickInDialog("取消");
            waitFor("the page answered", refreshed::get);
        } finally {
            env.server.stop();
        }
    }

    @Test
    public void aClientWithATwoDigitPatchNumberIsNewer() throws Exception {
        SignInTestEnv env = new SignInTestEnv();
        try {
            // A patch number of 10 must be compared as a number. Compared as text, 4.5.10 would
            // sort below 4.5.2 through 4.5.9 and the client would be answered as up to date.
            env.server.publishClient("4.5.10");
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicBoolean upToDate = new AtomicBoolean();
            OtherCheckUtil.checkUpdate(screen, false, new CallbackContext("about", null) {
                @Override
                public void success() {
                    upToDate.set(true);
                }
            });
            // Waits for either outcome, so a wrong up-to-date answer fails the assertTrue below
            // instead of running into the timeout.
            waitFor("the prompt or the answer", () -> upToDate.get() || dialogText().contains("发现新版本4.5.10"));
            assertTrue(dialogText().contains("发现新版本4.5.10"));
            clickInDialog("取消");
        } finally {
            env.server.stop();
        }
    }
}
