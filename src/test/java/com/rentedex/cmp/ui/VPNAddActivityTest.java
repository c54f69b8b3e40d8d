/*
 * Opens VPNAddActivity the way ServerSiteActivity's advanced settings start it and checks what it
 * hands back. Blank fields return result 1002 with no data, which removes the VPN. A URL without a
 * name shows a toast and leaves the form open. A complete form returns the trimmed URL, the user
 * name and the password, which ServerSiteActivity takes as a VPN that is set. fill builds a new
 * activity from the given intent, types the three fields, taps save and returns it for inspection.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.view.ClearAbleEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The VPN settings as the server form opens them (its "advanced settings"). */
@RunWith(RobolectricTestRunner.class)
public class VPNAddActivityTest {

    private static VPNAddActivity fill(Intent open, String url, String name, String pw) {
        // Each call builds a new activity from the same intent, so nothing typed in an earlier
        // fill carries over.
        VPNAddActivity vpn = Robolectric.buildActivity(VPNAddActivity.class, open).setup().get();
        ((ClearAbleEditText) vpn.findViewById(R.id.et_server_set_url)).setText(url);
        ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_name)).setText(name);
        ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_pw)).setText(pw);
        vpn.findViewById(R.id.btn_vpn_set_save).performClick();
        return vpn;
    }

    @Test
    public void theFormReturnsTheVPNOrItsRemoval() {
        // toScan "0" opens the server form as a form to fill in by hand.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), ServerSiteActivity.class).putExtra("toScan", "0");
        ServerSiteActivity server = Robolectric.buildActivity(ServerSiteActivity.class, form).setup().get();
        server.findViewById(R.id.btn_vpn_not_set).performClick();
        Intent open = shadowOf(server).getNextStartedActivity();
        assertEquals(VPNAddActivity.class.getName(), open.getComponent().getClassName());

        // With URL and password blank and a name of one space, the form counts as empty: result
        // 1002 and no data intent, which means removal.
        ShadowActivity removed = shadowOf(fill(open, "", " ", ""));
        assertEquals(1002, removed.getResultCode());
        assertNull(removed.getResultIntent());

        // A URL with an empty name shows the name-empty toast and sets no result.
        VPNAddActivity missing = fill(open, "https://vpn.example", "", "");
        assertTrue(toasted(R.string.vpn_name_empty));
        // The privacy link opens StackWebViewActivity, and cancel finishes the form.
        missing.findViewById(R.id.tv_vpn_privacy).performClick();
        assertEquals(StackWebViewActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
        missing.findViewById(R.id.cancel).performClick();
        assertTrue(missing.isFinishing());

        // The trailing space after the URL is trimmed off in the returned url extra.
        ShadowActivity full = shadowOf(fill(open, "https://vpn.example ", "u", "p"));
        Intent result = full.getResultIntent();
        assertEquals("https://vpn.example", result.getStringExtra("url"));
        assertEquals("u", result.getStringExtra("username"));
        assertEquals("p", result.getStringExtra("pw"));
        // Handing the result back with code 1002 makes the server form show its VPN-is-set button.
        shadowOf(server).receiveResult(open, 1002, result);
        assertEquals(View.VISIBLE, server.findViewById(R.id.btn_vpn_is_set).getVisibility());
    }
}
