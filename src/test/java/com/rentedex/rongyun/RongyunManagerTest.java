/*
 * Checks two IM features after MsgEnv has signed in and connected the IM for each test: being
 * kicked by another device, and a scanned group code opening that group's chat. Before signing in,
 * setup resets the flag and the two static times of RepeatLoginUtil by reflection. The server of
 * the environment is stopped after each test.
 */
package com.rentedex.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class RongyunManagerTest {
    private MsgEnv env;
    private FragmentActivity activity;

    @Before
    public void signIn() throws Exception {
        // an earlier test's account switch or re-login may have left the alerts off
        HandlerCommonErrorUtile.ignoreSessionValid = false;
        // Both static times go back to 0 together with the flag above, before the environment
        // signs in again.
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "repeatTime", 0L);
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "officeTime", 0L);
        env = new MsgEnv();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // Connects the IM for user "-1001", the id the first test asserts as the current user.
        env.connectIm(activity);
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void signInConnectsTheImAndBeingKickedGivesError1005() {
        assertEquals("-1001", RongIM.getInstance().getCurrentUserId());
        // the IM cloud reports that the user signed in on another device
        RongIMClient.ConnectionStatusListener listener = ReflectionHelpers.getStaticField(RongIMClient.class, "connectionStatusListener");
        listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Intent alert = null;
        // Scans every broadcast sent and keeps the last one with the dialog action; its "code"
        // extra must be 1005. The session must be cleared as well.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action.equals(sent.getAction())) alert = sent;
        }
        assertEquals(1005, alert.getIntExtra("code", 0));
        assertNull(CookieManager.getSession());
    }

    @Test
    public void aScannedGroupCodeJoinsAndOpensTheGroup() throws Exception {
        HmsScanActivity scan = Robolectric.buildActivity(HmsScanActivity.class).setup().get();
        // A scan result with type and targetid is handled as the camera would pass it. The chat
        // opens later, so the test waits for a started activity.
        scan.handleResultFormCamera("{\"type\":\"zhixin\",\"targetid\":\"g-200\"}", "QR_CODE");
        MsgEnv.await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        // The data is a group conversation URI with targetId g-200 and the group's title,
        // percent-encoded as UTF-8.
        assertEquals("rong://" + scan.getPackageName() + "/conversation/group?targetId=g-200&title=%E7%A0%94%E5%8F%91%E9%83%A8",
                shadowOf(scan).getNextStartedActivity().getDataString());
    }
}
