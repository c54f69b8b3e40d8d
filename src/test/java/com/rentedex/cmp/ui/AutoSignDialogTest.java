/*
 * Checks that AutoSignInUtil.checkNotify shows either the on-work or the off-work Wi-Fi sign-in
 * notice in a dialog when run on a worker thread while the shadowed Wi-Fi reports the office SSID.
 * SignInTestEnv signs the user in first, and its server is stopped in finally.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.ui.SignInTestEnv.dialogText;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.main.utile.AutoSignInUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoSignDialogTest {

    @Test
    public void theOfficeWifiSignInIsNoticedOnTheMainScreensCheck() throws Exception {
        SignInTestEnv env = new SignInTestEnv();
        env.signIn();
        try {
            Activity main = Robolectric.buildActivity(Activity.class).setup().get();
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("OfficeWiFi");
            shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            // checkNotify runs off the main thread, so the test can poll with waitFor until the
            // dialog text appears.
            new Thread(() -> AutoSignInUtil.checkNotify(main)).start();
            // Either notice is accepted.
            waitFor("the notice", () -> dialogText().contains(main.getString(R.string.wifi_sign_in_on_work))
                    || dialogText().contains(main.getString(R.string.wifi_sign_in_off_work)));
        } finally {
            env.server.stop();
        }
    }
}
