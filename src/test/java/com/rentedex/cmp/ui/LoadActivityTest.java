/*
 * Drives LoadActivity, the launch screen, under Robolectric against a local office server that
 * SignInTestEnv starts with one account already signed in, and checks which screen it opens next.
 * Before building LoadActivity, each test changes one piece of stored state: the session, the last
 * login type, the password, the unlock settings, the network, or the device binding. It then waits
 * through SignInTestEnv.started for the MainActivity or LoginActivity intent. setUp must mark the
 * first start as done before it creates the server environment and signs in, and tearDown stops
 * that server so the next test can start its own on a free port.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.hardware.fingerprint.FingerprintManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusReceiver;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** The start of a signed-in install: straight in, signing in again, or back to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    /**
     * Robolectric's application, whose shared preferences, system services and started-activity
     * queue the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SignInTestEnv env;

    @Before
    public void setUp() throws Exception {
        // Marks the privacy agreement and this version's guide as seen; without it LoadActivity
        // would show those instead of deciding how to sign in.
        SignInTestEnv.pastFirstStart();
        // Constructing the environment starts the server and points the stored server info at it,
        // so it must come before signIn, which posts to that server.
        env = new SignInTestEnv();
        // Stores the account's user, session and headers, so every test begins from a signed-in
        // install.
        env.signIn();
    }

    @After
    public void tearDown() {
        // Stops only the server; SignInTestEnv.stop would also cancel CMPCheckUpdate, which this
        // class never starts itself.
        env.server.stop();
    }

    @Test
    public void theNextStartSignsInByItself() throws Exception {
        // With the session from setUp still valid, the launch goes straight to MainActivity and
        // marks it with fastLogin true.
        Robolectric.buildActivity(LoadActivity.class).setup();
        assertTrue(started(MainActivity.class).getBooleanExtra("fastLogin", false));

        // Clearing the session and recording "ip" as the last login type makes LoadActivity sign
        // in again with the stored account; isTokenOk afterwards shows a new session was obtained.
        CookieManager.setSession(null);
        AndroidKt.putEncodedString(app.getSharedPreferences("loginType", Context.MODE_PRIVATE).edit(), "lastLoginType", "ip").commit();
        Robolectric.buildActivity(LoadActivity.class).setup();
        started(MainActivity.class);
        assertTrue(CookieManager.isTokenOk());

        // Storing a different password, DES-encoded as the app stores it, makes the next automatic
        // sign-in fail on the server.
        CookieManager.setSession(null);
        UserInfo user = CMPUserInfoManager.getUserInfo();
        user.setUserPassword(AndroidDesUtil.encode("changed"));
        CMPUserInfoManager.setUserInfo(user);
        Robolectric.buildActivity(LoadActivity.class).setup();
        // The started intent is used to build LoginActivity, so its extras apply; the wait checks
        // the form is refilled with the stored account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        waitFor("the stored account on the form", () -> "demo".equals(login.contentLayout.getCurTab().getAccount()));
    }

    @Test
    public void theAppsLinkWithoutParametersStillStartsIt() throws Exception {
        // A VIEW intent carrying only the app's scheme and host, with no query, must still lead to
        // MainActivity.
        Robolectric.buildActivity(LoadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rentedex://m3"))).setup();
        started(MainActivity.class);
    }

    @Test
    public void aFingerprintUnlocksBeforeEntering() throws Exception {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // With this flag set on the stored user, LoadActivity demands a biometric unlock before
        // entering.
        user.setUserFingerPrintToUnlock(true);
        CMPUserInfoManager.setUserInfo(user);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Without detected hardware the shadow manager reports no fingerprint support and no
        // prompt would appear.
        fingerprint.setIsHardwareDetected(true);
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor("the prompt", () -> SignInTestEnv.dialogText().contains(app.getString(R.string.biometric_hint)));
        // Gives the app a moment, then checks nothing has started: entry stays blocked until
        // authentication succeeds.
        Thread.sleep(200);
        assertNull(shadowOf(app).peekNextStartedActivity());
        fingerprint.authenticationSucceeds();
        started(MainActivity.class);
    }

    @Test
    public void orTheGestureDoes() throws Exception {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // Turns on the gesture lock and stores the pattern "14789" encoded the same way as
        // passwords.
        user.setUserGesture(true);
        user.setGesturePassword(AndroidDesUtil.encode("14789"));
        CMPUserInfoManager.setUserInfo(user);
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor("the gesture", () -> ShadowDialog.getLatestDialog() instanceof GestureVerifyDialog);
        GestureVerifyDialog gesture = (GestureVerifyDialog) ShadowDialog.getLatestDialog();
        // A wrong pattern leaves the dialog showing; only the stored one lets the app go on to
        // MainActivity.
        gesture.verify("123");
        assertTrue(gesture.isShowing());
        gesture.verify("14789");
        started(MainActivity.class);
    }

    @Test
    public void withoutNetworkTheStoredPackagesAndNavBarEnterOffline() throws Exception {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The current active network is kept so the finally block can restore it.
        NetworkInfo online = network.getActiveNetworkInfo();
        MainScreenEnv signedIn = null;
        try {
            network(null);
            // Offline with nothing stored yet, LoadActivity cannot enter and falls back to
            // LoginActivity.
            Robolectric.buildActivity(LoadActivity.class).setup(); // no packages nor nav bar yet
            started(LoginActivity.class);
            network(online);
            // Signing in through MainScreenEnv while online stores the packages and nav bar that
            // an offline start needs.
            signedIn = new MainScreenEnv(); // a sign-in that stores them
            network(null);
            Robolectric.buildActivity(LoadActivity.class).setup();
            // Offline entry goes to MainActivity without fastLogin and sets the offline-login
            // flag.
            assertTrue(!started(MainActivity.class).getBooleanExtra("fastLogin", true) && CMPUserInfoManager.isOffLineLogin());
        } finally {
            // Static state outlives a single test, so the network, the offline flag and
            // RepeatLoginUtil's officeTime are reset even when an assertion above fails.
            network(online);
            CMPUserInfoManager.setIsOffLineLogin(false);
            ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "officeTime", 0L);
            // Stopped only if the constructor got as far as creating it.
            if (signedIn != null) {
                signedIn.stop();
            }
        }
    }

    @Test
    public void anAccountBoundToAnotherDeviceAsksToBindThisOne() throws Exception {
        // Signs in a second account so the binding below applies to it rather than to the one from
        // setUp.
        env.signIn("wangwu", "wangwu123");
        // Binds that account to another client number through the server's device-bind endpoint;
        // the response is closed because only the side effect matters.
        OkHttpRequestUtil.postSyncResponse(true, ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/security/device/bind",
                "{\"clientNum\":\"another-phone\"}", 5000, "application/json", null, false).close();
        CookieManager.setSession(null);
        // Forces a fresh automatic sign-in, which the server refuses for this device, so
        // LoadActivity asks whether to bind it.
        AndroidKt.putEncodedString(app.getSharedPreferences("loginType", Context.MODE_PRIVATE).edit(), "lastLoginType", "ip").commit();
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor("the binding question", () -> SignInTestEnv.dialogText().contains(app.getString(R.string.login_bindtip)));
        SignInTestEnv.clickInDialog(app.getString(R.string.common_sure));
        started(LoginActivity.class);
        waitFor("the server's answer", () -> SignInTestEnv.toastText().contains("设备绑定申请已提交"));
        // The server's recorded reports must include the client number sent with the bind request.
        assertTrue(env.server.reports().contains("clientNum"));
    }

    private void network(NetworkInfo info) {
        // A null NetworkInfo means offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The receiver is called directly with a connectivity intent so the app's online state
        // follows the change at once.
        new M3AppOnlineStatusReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the work the receiver posted to the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
