package com.rentedex.cmp.ui;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.ui.main.MainActivity;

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

/** The start of a signed-in install: straight in, signing in again, or back to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignInTestEnv env;

    @Before
    public void setUp() throws Exception {
        SignInTestEnv.pastFirstStart();
        env = new SignInTestEnv();
        env.signIn();
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    @Test
    public void theNextStartSignsInByItself() throws Exception {
        Robolectric.buildActivity(LoadActivity.class).setup();
        assertTrue(started(MainActivity.class).getBooleanExtra("fastLogin", false));

        CookieManager.setSession(null);
        AndroidKt.putEncodedString(app.getSharedPreferences("loginType", 0).edit(), "lastLoginType", "ip").commit();
        Robolectric.buildActivity(LoadActivity.class).setup();
        started(MainActivity.class);
        assertTrue(CookieManager.isTokenOk());

        CookieManager.setSession(null);
        UserInfo user = CMPUserInfoManager.getUserInfo();
        user.setUserPassword(AndroidDesUtil.encode("changed"));
        CMPUserInfoManager.setUserInfo(user);
        Robolectric.buildActivity(LoadActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        waitFor("the stored account on the form", () -> "demo".equals(login.contentLayout.getCurTab().getAccount()));
    }

    @Test
    public void aFingerprintUnlocksBeforeEntering() throws Exception {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        user.setUserFingerPrintToUnlock(true);
        CMPUserInfoManager.setUserInfo(user);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor("the prompt", () -> SignInTestEnv.dialogText().contains(app.getString(R.string.biometric_hint)));
        Thread.sleep(200);
        assertNull(shadowOf(app).peekNextStartedActivity());
        fingerprint.authenticationSucceeds();
        started(MainActivity.class);
    }

    @Test
    public void orTheGestureDoes() throws Exception {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        user.setUserGesture(true);
        user.setGesturePassword(AndroidDesUtil.encode("14789"));
        CMPUserInfoManager.setUserInfo(user);
        Robolectric.buildActivity(LoadActivity.class).setup();
        waitFor("the gesture", () -> ShadowDialog.getLatestDialog() instanceof GestureVerifyDialog);
        GestureVerifyDialog gesture = (GestureVerifyDialog) ShadowDialog.getLatestDialog();
        gesture.verify("123");
        assertTrue(gesture.isShowing());
        gesture.verify("14789");
        started(MainActivity.class);
    }
}
