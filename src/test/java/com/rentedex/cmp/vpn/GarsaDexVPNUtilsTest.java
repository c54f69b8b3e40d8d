/*
 * Opens the server-address screen over a test environment and binds a VPN through
 * GarsaDexVPNUtils. Each listener callback is logged as a short string in heard, so a test can
 * compare the whole sequence at once. One test binds, stores, clears and reloads the VPN of a
 * stored server. The other fires the SDK's registered logout listeners as a forced gateway logout
 * and follows the resulting dialog to the sign-in screen. Teardown logs the SDK out before
 * stopping the server.
 */
package com.rentedex.cmp.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The VPN of a server through the VPN-SDK stand-in, with the server-address screen on top. */
@RunWith(RobolectricTestRunner.class)
public class GarsaDexVPNUtilsTest {
    /**
     * The callback log: a result adds "success code", a progress adds "progress", and a dialog
     * notice adds "dialog".
     */
    private final List<String> heard = new ArrayList<>();
    private final M3VPNContract.M3SFAuthResultListener listener = new M3VPNContract.M3SFAuthResultListener() {
        @Override
        public void onAuthResultCallback(boolean success, long code, String msg, String info) {
            heard.add(success + " " + code);
        }

        @Override
        public void onAuthProgress(int progress, long code, String msg, String info) {
            heard.add("progress");
        }

        @Override
        public void onPreShowDialog(boolean show) {
            heard.add("dialog");
        }
    };
    private ServerSiteTestEnv env;
    private Activity top;

    @Before
    public void setUp() throws Exception {
        env = new ServerSiteTestEnv();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ServerSiteActivity.class).putExtra("toScan", "0");
        top = Robolectric.buildActivity(ServerSiteActivity.class, open).setup().get();
    }

    @After
    public void tearDown() {
        SFUemSDK.getInstance().logout();
        env.server.stop();
    }

    @Test
    public void theStoredVPNOfTheCurrentServerConnectsAtSignIn() throws Exception {
        ServerInfo server = env.storeServer();
        GarsaDexVPNUtils vpn = GarsaDexVPNUtils.getInstance();
        // A successful bind first reports a dialog notice and then success with code 0, which
        // gives [dialog, true 0].
        vpn.bindVPN("", "https://vpn.example", "u", "secret", listener);
        assertEquals("[dialog, true 0]", heard.toString());
        assertTrue(vpn.isSetVPN());
        vpn.saveVPN(server.getServerID(), top);
        // The preference value under the server ID must not contain the password as plain text,
        // yet getVPN reads all three fields back in full.
        assertFalse(top.getSharedPreferences("vpn", Context.MODE_PRIVATE).getString(server.getServerID(), "").contains("secret"));
        VPNInfoData stored = GarsaDexVPNUtils.getVPN(server.getServerID(), top);
        assertEquals("https://vpn.example u secret", stored.urlVPN + " " + stored.userNameVPN + " " + stored.pwVPN);

        heard.clear();
        // All-null arguments clear the VPN: the listener hears a single failure with CODE_NO_VPN,
        // and isSetVPN turns false.
        vpn.bindVPN(null, null, null, null, listener);
        assertEquals("[false " + M3VPNContract.CODE_NO_VPN + "]", heard.toString());
        assertFalse(vpn.isSetVPN());

        heard.clear();
        // Binds again from what saveVPN stored and reports the same dialog-then-success pair.
        GarsaDexVPNUtils.checkVPNInfo(listener);
        assertEquals("[dialog, true 0]", heard.toString());
        assertTrue(vpn.isSetVPN());
    }

    @Test
    public void aLogoutForcedByTheGatewayLeadsToTheSignInScreen() throws Exception {
        GarsaDexVPNUtils.getInstance().bindVPN("", "https://vpn.example", "u", "secret", listener);
        // The SDK keeps its logout listeners in a private field. Reflection reads them, and a copy
        // of the list is iterated, so a listener that removes itself during onLogout cannot
        // disturb the loop.
        Field field = SFUemSDK.class.getDeclaredField("logoutListeners");
        field.setAccessible(true);
        for (SFLogoutListener gateway : new ArrayList<>((List<SFLogoutListener>) field.get(SFUemSDK.getInstance()))) {
            gateway.onLogout(null, new SFBaseMessage(2, "session ended by the gateway", ""));
        }
        // The reaction is posted to the main looper, and idling lets it run. Afterwards the VPN is
        // unset and a dialog is showing.
        shadowOf(top.getMainLooper()).idle();
        assertFalse(GarsaDexVPNUtils.getInstance().isSetVPN());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(top.getMainLooper()).idle();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen must be started with autoLogin false.
        assertFalse(next.getBooleanExtra("autoLogin", true));
    }
}
