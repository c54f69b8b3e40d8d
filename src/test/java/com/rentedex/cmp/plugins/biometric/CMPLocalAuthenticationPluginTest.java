/*
 * Robolectric tests call CMPLocalAuthenticationPlugin through MeetingTestEnv, using Robolectric's
 * ShadowFingerprintManager as the sensor. start marks hardware as present, and the tests change
 * the hardware flag and enrolled prints between calls. The verify tests run the action under a
 * callback ID, pump pending work, then make the sensor succeed or press the prompt's positive
 * button, and wait for the answer with env.await.
 */
package com.rentedex.cmp.plugins.biometric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;

import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** A page unlocks with the fingerprint through CMPLocalAuthenticationPlugin; Robolectric's shadow is the sensor. */
@RunWith(RobolectricTestRunner.class)
public class CMPLocalAuthenticationPluginTest {
    private MeetingTestEnv env;
    private ShadowFingerprintManager sensor;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
        // Extracting the shadow of the system FingerprintManager lets the tests set what the
        // plugin sees.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void supportTypeAndGetEnrolledStateAnswerFromTheSensor() throws Exception {
        // With hardware present, supportType answers 1; with hardware gone, it answers 0.
        env.call("CMPLocalAuthenticationPlugin", "supportType", "[]", "true,1,[1]");
        sensor.setDefaultFingerprints(1);
        env.call("CMPLocalAuthenticationPlugin", "getEnrolledState", "[]", "true,1,[1]");
        sensor.setIsHardwareDetected(false);
        env.call("CMPLocalAuthenticationPlugin", "supportType", "[]", "true,1,[0]");
    }

    @Test
    public void setLocalAuthenticationStateKeepsWhatGetAnswers() throws Exception {
        // The state answers an empty string before anything has been set.
        env.call("CMPLocalAuthenticationPlugin", "getLocalAuthenticationState", "[]", "true,1,[\"\"]");
        env.call("CMPLocalAuthenticationPlugin", "setLocalAuthenticationState", "[true]", "true,1");
        env.call("CMPLocalAuthenticationPlugin", "getLocalAuthenticationState", "[]", "true,1,[\"true\"]");
    }

    @Test
    public void verifySucceedsOnAMatchingFingerprint() throws Exception {
        env.exec("CMPLocalAuthenticationPlugin", "verify", "verify1", "[{\"callbackTitle\":\"Password\"}]");
        // Pending work is run first, so the verification is waiting before the sensor reports a
        // match.
        env.pump();
        sensor.authenticationSucceeds();
        env.await("verify1", "true,1");
    }

    @Test
    public void verifyReportsGivingUpAsItsError() throws Exception {
        env.exec("CMPLocalAuthenticationPlugin", "verify", "verify2", "[{\"callbackTitle\":\"Password\"}]");
        env.pump();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the prompt's positive button must end verify with error code 10.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        env.await("verify2", "false,9,[{\"code\":10,");
    }
}
