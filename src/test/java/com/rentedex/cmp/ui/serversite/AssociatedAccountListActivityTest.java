/*
 * Drives the associated-account screens under Robolectric against the local office server started
 * by ServerSiteTestEnv. Each test first has a home server entry and a signed-in user stored, then
 * opens the list, follows the intent it starts into the form, types and saves, and checks the
 * accounts stored for the current user. Saving goes over the network, so outcomes are awaited with
 * waitFor, and later() comes before each save click so the throttled button accepts it. One test
 * adds and deletes an account; two others edit the note under a 4.x and a 3.x home server and
 * prove the stored password still decodes.
 */
package com.rentedex.cmp.ui.serversite;

import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.later;
import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.toasted;
import static com.rentedex.cmp.ui.serversite.ServerSiteTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The signed-in user of a home server adds an account of the stand-in, edits it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AssociatedAccountListActivityTest {
    /**
     * Replaced in every setUp, and tearDown stops its server, so each test gets a fresh server on
     * its own port.
     */
    private ServerSiteTestEnv env;

    @Before
    public void setUp() throws Exception {
        // Constructing the env resets stored server info and starts the server, so it must come
        // before home() writes the home entry and before env.port is read.
        env = new ServerSiteTestEnv();
        // Clears associated accounts left by an earlier test, so the emptiness and count checks
        // start from zero.
        AssociatedAccountManager.reset();
        // 4.5.0 is at or above 4.0.0, so by home()'s comment the newer form applies;
        // anAccountEditedInTheOlderFormKeepsSigningIn writes the entry again with 3.0.0.
        home("4.5.0");
        UserInfo me = new UserInfo();
        // Matches the serverID inside the home entry's JSON, tying this user to that home server.
        me.setServerID("home-office");
        me.setUserID("-7");
        CMPUserInfoManager.setUserInfo(me, true);
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    /** The home server, at the stand-in's address under an id of its own; from V_8_0 (4.0.0) on it takes the versionapi.v8_0 form. */
    private void home(String version) {
        ServerInfoRealmObject home = new ServerInfoRealmObject();
        home.setServerID("home-office_http://127.0.0.1:" + env.port);
        home.setJsonString("{\"serverID\":\"home-office\",\"serverVersion\":\"" + version + "\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"" + env.port + "\"}");
        // Writing the entry again with another version is how a test switches the home server's
        // version.
        ServerInfoManager.setServerInfoByRealm(home);
    }

    /** Opens the screen the list opens: for a tap on the row, or for "add" with row < 0. */
    private static Activity openFromList(int row) {
        // setup() runs the list through create, start and resume, so its title bar and rows exist
        // before anything is clicked.
        Activity list = Robolectric.buildActivity(AssociatedAccountListActivity.class).setup().get();
        if (row < 0) {
            ((TitledLinearLayout) list.findViewById(R.id.ass_acc_title)).getRightDefaultTv().performClick();
        } else {
            ListView rows = list.findViewById(R.id.ass_acc_list);
            // Clicks the child view at that index with position and id both set to row; the row
            // must be laid out, so row 0 needs one saved account.
            rows.performItemClick(rows.getChildAt(row), row, row);
        }
        // Robolectric records the started intent instead of launching it, and the helper builds
        // the returned activity from that intent.
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AssociatedAccountListActivity.class, next).setup().get();
    }

    private static void save(Activity form, String port, String password) {
        ((ClearAbleEditText) form.findViewById(R.id.et_server_set_url)).setText("127.0.0.1");
        ((ClearAbleEditText) form.findViewById(R.id.et_server_set_port)).setText(port);
        ((ClearAbleEditText) form.findViewById(R.id.et_server_set_user_name)).setText("demo");
        ((ClearAbleEditText) form.findViewById(R.id.et_server_set_pwd)).setText(password);
        // Advances the main looper two seconds so the throttled save button takes this click even
        // right after an earlier one.
        later();
        form.findViewById(R.id.btn_server_set_save).performClick();
    }

    @Test
    public void addsAnAccountTheServerSignsInThenDeletesIt() throws Exception {
        Activity form = openFromList(-1);
        // With every field empty the save button starts disabled.
        assertFalse(form.findViewById(R.id.btn_server_set_save).isEnabled());
        save(form, env.port, "wrong");
        // waitFor polls up to 400 rounds of 25 ms and returns quietly on timeout, so the assert
        // after it is what fails if the error toast never came.
        waitFor(() -> toasted("用户名或密码错误"));
        assertTrue(toasted("用户名或密码错误"));
        // A rejected sign-in stores no account.
        assertTrue(AssociatedAccountManager.queryAssociatedAccountOfCur().isEmpty());

        save(form, env.port, "demo123");
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        List<AssociatedAccount> accounts = AssociatedAccountManager.queryAssociatedAccountOfCur();
        assertEquals(1, accounts.size());
        // The server id and company short name come from the server's answer to the successful
        // sign-in.
        assertEquals("standin-office-1", accounts.get(0).getServerId());
        assertEquals("Demo Co.", accounts.get(0).getCompanyShortName());

        // A VPN entry saved under the account's server id, so the delete can be shown to remove it
        // as well.
        GarsaDexVPNUtils.getInstance().saveVPN("standin-office-1", "", "https://vpn.example", "u", "p", form);
        Activity edit = openFromList(0);
        edit.findViewById(R.id.btn_server_set_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the main-looper work queued by the dialog's positive button before the finishing
        // and storage checks.
        shadowOf(edit.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertTrue(AssociatedAccountManager.queryAssociatedAccountOfCur().isEmpty());
        // Deleting the account also clears the VPN entry stored under its server id.
        assertNull(GarsaDexVPNUtils.getVPN("standin-office-1", edit));
    }

    @Test
    public void anAccountEditedInTheFormKeepsSigningIn() throws Exception {
        Activity unchanged = addThenEdit();
        // Back on an unchanged form just finishes it; the form is then reopened from row 0 and
        // saved with a note.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        saveNote(openFromList(0));
    }

    @Test
    public void anAccountEditedInTheOlderFormKeepsSigningIn() throws Exception {
        // Rewrites the home entry with 3.0.0, below 4.0.0, before the account is added and edited.
        home("3.0.0");
        saveNote(addThenEdit());
    }

    /** Adds the account and opens it again: the form shows the saved name and password as typed. */
    private Activity addThenEdit() throws Exception {
        Activity form = openFromList(-1);
        save(form, env.port, "demo123");
        waitFor(form::isFinishing);
        Activity edit = openFromList(0);
        // Only the user name is read from the field; the password is checked after saving, decoded
        // from storage.
        assertEquals("demo", ((ClearAbleEditText) edit.findViewById(R.id.et_server_set_user_name)).getText().toString());
        return edit;
    }

    /** Saving a new note keeps the account signing in. */
    private static void saveNote(Activity edit) throws Exception {
        ((ClearAbleEditText) edit.findViewById(R.id.et_server_set_hint)).setText("branch");
        later();
        edit.findViewById(R.id.btn_server_set_save).performClick();
        // Waits for the network sign-in behind the save to finish the form.
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        // get(0) relies on the single account from addThenEdit still being the only one.
        AssociatedAccount saved = AssociatedAccountManager.queryAssociatedAccountOfCur().get(0);
        assertEquals("branch", saved.getDesc());
        // The password is stored encoded; decoding must give back the demo123 typed in
        // addThenEdit, so editing the note left it intact.
        assertEquals("demo123", AndroidDesUtil.decode(saved.getPassword()));
    }
}
