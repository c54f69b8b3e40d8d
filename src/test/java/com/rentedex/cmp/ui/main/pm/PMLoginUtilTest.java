/*
 * Follows a meeting QR code through sign-in on the login screen. The server-site screen is opened,
 * and isPMQrCode is given the server's URL and a payload with isDeviceBinding true. The login
 * screen is then handed that screen's result. The binding dialog's button is pressed and the
 * success toast awaited. A fresh LoadActivity must then start LoginActivity with pm_logined set,
 * and that login must start a StackWebViewActivity whose url contains "meeting". The server is
 * stopped in finally even when a step fails.
 */
package com.rentedex.cmp.ui.main.pm;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static com.rentedex.cmp.ui.SignInTestEnv.toastText;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PMLoginUtilTest {

    @Test
    public void aMeetingQrCodeBindsTheTabletWhichThenStartsInTheMeeting() throws Exception {
        SignInTestEnv.pastFirstStart();
        SignInTestEnv env = new SignInTestEnv();
        try {
            // autoLogin false is passed so the login screen is built without signing in at once.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("autoLogin", false)).setup().get();
            login.findViewById(R.id.img_login_server_set).performClick();
            Intent serverSite = started(ServerSiteActivity.class);
            // the server screen read a meeting QR code ({"host":"http://127.0.0.1","port":...}) and set its server
            PMLoginUtil.getInstance().isPMQrCode("http://127.0.0.1:" + env.server.getPort(),
                    new JSONObject("{\"isDeviceBinding\":\"true\",\"accountId\":\"-2001\",\"key\":\"k1\"}"));
            // Hands the login screen the server screen's intent with result code 1 and no data, as
            // when that screen returns.
            shadowOf(login).receiveResult(serverSite, 1, null);
            waitFor("the device's form", () -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnBinding) != null;
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.btnBinding).performClick();
            waitFor("the binding", () -> toastText().contains(login.getString(R.string.pm_bind_success)));

            // A new launch starts from LoadActivity. The login intent it starts is used below to
            // build the login screen itself.
            Robolectric.buildActivity(LoadActivity.class).setup();
            Intent signedIn = started(LoginActivity.class);
            assertTrue(signedIn.getBooleanExtra("pm_logined", false));
            Robolectric.buildActivity(LoginActivity.class, signedIn).setup();
            assertTrue(started(StackWebViewActivity.class).getStringExtra("url").contains("meeting"));
        } finally {
            env.server.stop();
        }
    }
}
