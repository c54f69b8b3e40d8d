/*
 * Exercises the server-address screens under Robolectric against the local office server from
 * ServerSiteTestEnv: adding a server by typing or by scanning a QR code, listing stored servers,
 * choosing one as current, and deleting one together with its accounts and VPN entry. Each test
 * opens ServerSiteActivity with a toScan extra, reads which fragment fills ll_common_content,
 * clicks through views, and uses waitFor where a network check runs. Outcomes are read from the
 * activity's result code, ServerInfoManager and the realm. Scanning renders the code into a PNG
 * and feeds it through the scanner's album pick, which the AlbumPicture shadow decodes.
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

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.AssociatedAccountRealmObject;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteAddFragmentNew;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteListFragmentNew;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ServerSiteActivityTest {
    /**
     * Reassigned in the first test after its server is stopped, so tearDown stops the server still
     * running.
     */
    private ServerSiteTestEnv env;

    @Before
    public void setUp() throws Exception {
        // Starting a server also resets stored server info, so each test begins with no current
        // server.
        env = new ServerSiteTestEnv();
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    private ServerSiteActivity open(String toScan) {
        // toScan travels as a string: with no stored server 0 opens the add form; with one stored,
        // 0 opens the list and 1 the add form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerSiteActivity.class).putExtra("toScan", toScan);
        return Robolectric.buildActivity(ServerSiteActivity.class, intent).setup().get();
    }

    private static Fragment shown(ServerSiteActivity activity) {
        // The fragment now in the content container tells which screen is up.
        return activity.getSupportFragmentManager().findFragmentById(R.id.ll_common_content);
    }

    /**
     * Types host and port, waits out the button throttle with later(), then clicks save; empty
     * strings exercise the missing-field checks.
     */
    private static void type(ServerSiteActivity activity, String url, String port) {
        ((ClearAbleEditText) activity.findViewById(R.id.et_server_set_url)).setText(url);
        ((ClearAbleEditText) activity.findViewById(R.id.et_server_set_port)).setText(port);
        later();
        activity.findViewById(R.id.btn_server_set_save).performClick();
    }

    @Test
    public void aNewInstallAddsAServerOnceTheServerAnswers() throws Exception {
        ServerSiteActivity activity = open("0");
        assertTrue(shown(activity) instanceof ServerSiteAddFragmentNew);

        // Each bad input gets its own toast: no address first, then no port, then a malformed
        // address.
        type(activity, "", "");
        assertTrue(toasted(R.string.server_no_address));
        type(activity, "127.0.0.1", "");
        assertTrue(toasted(R.string.server_no_port));
        type(activity, "not an address!", env.port);
        assertTrue(toasted(R.string.server_url_format_error));

        // With the server stopped the check fails: the dialog closes, nothing is stored, and the
        // form stays open for another try.
        env.server.stop();
        type(activity, "127.0.0.1", env.port);
        // Reading the latest dialog's visibility relies on the save having shown one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ServerInfoManager.getServerInfoList().isEmpty());
        assertFalse(activity.isFinishing());

        // A new env starts another server on a new port; tearDown later stops this one, the first
        // having been stopped above.
        env = new ServerSiteTestEnv();
        type(activity, "127.0.0.1", env.port);
        waitFor(activity::isFinishing);
        assertEquals(ServerSiteActivity.C_sServerSiteActivity_OK, shadowOf(activity).getResultCode());
        ServerInfo current = ServerInfoManager.getServerInfo();
        assertEquals("standin-office-1", current.getServerID());
        assertEquals(env.port, current.getPort());
        // The env starts its port search between 7100 and 7899, below 8000, so the save also shows
        // the dangerous-port toast.
        assertTrue(toasted(R.string.dangerous_port));
    }

    @Test
    public void storedServersAreListedAndBackPopsTheAddForm() throws Exception {
        // With one server stored, toScan 0 opens the list.
        env.storeServer();
        ServerSiteActivity activity = open("0");
        assertTrue(shown(activity) instanceof ServerSiteListFragmentNew);
        activity.findViewById(R.id.img_scan_add).performClick();
        // Fragment transactions are posted, so the looper is idled before the shown fragment is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ServerSiteAddFragmentNew);
        // The first back pops the add form to the list; the second, with nothing left to pop,
        // finishes the activity.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ServerSiteListFragmentNew);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // toScan 1 opens the add form even though a server is stored.
        assertTrue(open("1").getSupportFragmentManager().findFragmentById(R.id.ll_common_content) instanceof ServerSiteAddFragmentNew);
    }

    @Test
    public void theChosenServerIsCheckedAndBecomesCurrent() throws Exception {
        ServerInfo stored = env.storeServer();
        stored.setHint("office");
        stored.setUse(false);
        // The stored server is written back with a hint and not in use, then the current server is
        // reset, leaving one stored server and none current.
        ServerInfoManager.setServerInfoByRealm(stored.getRealmObj(), false);
        ServerInfoManager.resetServerInfo();
        assertNull(ServerInfoManager.getServerInfo());
        ServerSiteActivity none = open("0");
        // Saving with no row chosen just finishes and still leaves no current server.
        none.findViewById(R.id.btn_server_select_save).performClick();
        assertTrue(none.isFinishing());
        assertNull(ServerInfoManager.getServerInfo());

        ServerSiteActivity activity = open("0");
        RecyclerView list = activity.findViewById(R.id.rv_server_select);
        // Clicking the row's content view chooses it; save then checks it and finishes with
        // RESULT_FIRST_USER.
        list.getChildAt(0).findViewById(R.id.content).performClick();
        activity.findViewById(R.id.btn_server_select_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals(android.app.Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // The hint set earlier shows that the stored entry, not a fresh one, became current.
        assertEquals("office", ServerInfoManager.getServerInfo().getHint());
    }

    @Test
    public void deletingAServerDropsItsAccountsAndVPN() throws Exception {
        ServerInfo stored = env.storeServer();
        UserInfo me = new UserInfo();
        me.setServerID(stored.getServerID());
        me.setUserID("-1001");
        CMPUserInfoManager.setUserInfo(me, true);
        AssociatedAccount other = new AssociatedAccount();
        other.fill(stored, me);
        other.setUserId("-1002");
        // The user signs into the stored server and a second account with another user id is
        // associated with it, so deletion has an account to drop.
        AssociatedAccountManager.addAssociatedAccountToCur(other);
        assertEquals(1, AssociatedAccountManager.queryAssociatedAccountOfCur().size());
        ServerSiteActivity activity = open("0");
        GarsaDexVPNUtils.getInstance().saveVPN(stored.getServerID(), "", "https://vpn.example", "u", "p", activity);
        RecyclerView list = activity.findViewById(R.id.rv_server_select);
        // The row's right-hand icon opens that server's edit form; idling lets it attach before
        // the delete button is looked up.
        list.getChildAt(0).findViewById(R.id.iv_server_select_right).performClick();
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.btn_server_set_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button is the one that confirms the delete; idling runs it before
        // the checks.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(ServerSiteActivity.C_sServerSiteActivity_Delete, shadowOf(activity).getResultCode());
        assertTrue(ServerInfoManager.getServerInfoList().isEmpty());
        assertNull(GarsaDexVPNUtils.getVPN(stored.getServerID(), activity));
        // Counted straight from the default realm, not through the current user, so no associated
        // account row of any user survives.
        assertEquals(0, Realm.getDefaultInstance().where(AssociatedAccountRealmObject.class).findAll().size());
    }

    /** The album's picture as the platform reads it (Robolectric's own shadow answers a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class AlbumPicture {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads whatever bytes the resolver registered for the uri and closes the stream after
            // decoding; decodeStream gives null for bytes it cannot read.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Native graphics keep real Bitmap pixels, which the QR rendering and decoding need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = AlbumPicture.class)
    public void aScannedCodeFillsTheFormAndAMeetingCodeSavesAtOnce() throws Exception {
        // Camera and storage permissions are granted up front so no prompt stops the scanner or
        // the album pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServerSiteActivity activity = open("0");
        // A JSON code with host, port and note fills the three fields without saving.
        scan(activity, "{\"host\":\"127.0.0.1\",\"port\":\"" + env.port + "\",\"note\":\"office\"}");
        assertEquals("127.0.0.1", ((ClearAbleEditText) activity.findViewById(R.id.et_server_set_url)).getText().toString());
        assertEquals(env.port, ((ClearAbleEditText) activity.findViewById(R.id.et_server_set_port)).getText().toString());
        assertEquals("office", ((ClearAbleEditText) activity.findViewById(R.id.et_server_set_hint)).getText().toString());
        // Text that is not a server code gives the scan error toast and fills nothing new.
        scan(activity, "not a server code");
        assertTrue(toasted(R.string.server_scan_err));

        scan(activity, "{\"host\":\"http://127.0.0.1\",\"port\":\"" + env.port + "\",\"isDeviceBinding\":\"true\"}");
        waitFor(activity::isFinishing);
        assertEquals(ServerSiteActivity.C_sServerSiteActivity_OK, shadowOf(activity).getResultCode());
        assertEquals(env.port, ServerInfoManager.getServerInfo().getPort());
    }

    /** Picks a picture of the code from the album in the scanner the form opens, and hands its answer back. */
    private static void scan(ServerSiteActivity activity, String code) throws Exception {
        // Lets the throttled scan icon take the click.
        later();
        activity.findViewById(R.id.img_scan_add).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        HmsScanActivity scanner = Robolectric.buildActivity(HmsScanActivity.class, open).setup().get();
        // img_btn starts the album pick, whose intent is captured the same way as the scanner's.
        scanner.findViewById(R.id.img_btn).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        // Encodes the text as a 240 by 240 QR matrix; get(x, y) is true for dark modules, painted
        // black on white pixel by pixel.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Lossless PNG so the decoder sees exactly the painted modules.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The uri ends in the code's hashCode, so each scanned text gets its own uri within a
        // test.
        Uri uri = Uri.parse("content://media/external/images/media/" + code.hashCode());
        shadowOf(scanner.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the scanner the album result; it decodes the picture and sets its own result.
        shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        // The scanner's result code and intent go back to the form as its answer, and idling
        // applies them.
        shadowOf(activity).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(activity.getMainLooper()).idle();
    }
}
