/*
 * Drives the leader's signing dialog over a small document file, from the click on its controls to
 * the result callback. Setup writes the document, opens the dialog with options and data, and
 * records each callback as a line in heard. The tests then click the dialog's views and compare
 * the recorded lines in order. They cover opening the document, signing being blocked when the
 * licence is refused, undo and redo, sticky notes, submit, return, back and prefilling a radio
 * field from the sign data.
 */
package com.rentedex.cmp.plugins.contentsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.caltemex.showpdf.DJContentView;
import com.rentedex.cmp.R;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.downloadManagement.utils.CaltemexSignResult;
import com.rentedex.cmp.ui.main.utile.PictureLongClickUtilTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The leader's signing dialog over a document, with the seal view's stand-in, whose licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class ContentSignLeaderDialogTest {
    /**
     * Each callback appends one line here, so a whole ordered sequence can be checked with one
     * toString comparison.
     */
    private final List<String> heard = new ArrayList<>();
    private MeetingTestEnv env;
    private Dialog dialog;

    @Before
    public void open() throws Exception {
        env = new MeetingTestEnv();
        File aip = new File(env.host.getFilesDir(), "opinion.aip");
        Files.write(aip.toPath(), "document".getBytes(StandardCharsets.UTF_8));
        // aipFilePath points at the file written just above; signDataStr holds one radio entry
        // whose value the last test expects to find in the content view.
        JSONObject data = new JSONObject().put("title", "批示").put("aipFilePath", aip.getPath()).put("canEdit", "true")
                .put("userName", "demo").put("baseUrl", env.base).put("affairId", "1").put("nodeName", "leader")
                .put("aipValidateUrl", "").put("aipValidateName", "")
                .put("signDataStr", "[{\"name\":\"选中\",\"type\":\"radio\",\"value\":\"1\"}]");
        // Only stickyNotes carries a URL, which the sticky-notes click hands to
        // startWebViewActivity.
        JSONObject options = new JSONObject().put("submit", "").put("Return", "").put("stickyNotes", "http://oa.test/notes");
        // show must report true, or no dialog was opened and every test below would fail on a null
        // dialog.
        assertTrue(ContentSignLeaderDialog.show(env.host, options, data, null, new ContentSignLeaderDialog.ResultCallback() {
            @Override
            public void startWebViewActivity(String url) {
                heard.add("open " + url);
            }

            @Override
            public void onResult(CaltemexSignResult contentSign, Map<String, Object> customParams) {
                // The method entry in customParams tells which action ended the dialog, such as
                // submit, Return or directBack.
                heard.add("result " + customParams.get("method"));
            }
        }));
        // The signing dialog is the latest one shown right after show; pumping lets the queued
        // loading of the document finish before any test looks at it.
        dialog = ShadowDialog.getLatestDialog();
        env.pump();
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void theAreaOpensTheDocumentTheRefusedLicenceKeepsSigningOffAndSubmitSaves() throws Exception {
        LinearLayout content = dialog.findViewById(R.id.ll_content);
        // The content layout's first child is the document view, which has loaded exactly one
        // page.
        assertEquals(1, ((DJContentView) content.getChildAt(0)).getPageCount());

        dialog.findViewById(R.id.ll_sign).performClick();
        // The sign click runs the licence check in the background, so the test waits until the
        // not-authorised toast appears, and the sign box stays unchecked.
        env.until(() -> env.host.getString(R.string.sign_not_auth).equals(PictureLongClickUtilTest.toast()));
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_sign)).isChecked());
        // Because signing never switched on, these edit controls open no confirmation, which the
        // next assertion checks.
        dialog.findViewById(R.id.ll_undo_all).performClick(); // not signing: no confirm
        dialog.findViewById(R.id.ll_undo).performClick();
        dialog.findViewById(R.id.ll_redo).performClick();
        // Either no newer dialog exists or any newer one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == dialog || !ShadowDialog.getLatestDialog().isShowing());

        dialog.findViewById(R.id.tv_sticky_notes).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        // The sticky-notes URL is opened first, then submit ends the dialog and closes it.
        assertEquals("[open http://oa.test/notes, result submit]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void returnAsksThenSavesAndBackLeavesAnUnchangedDocument() {
        // On this return prompt the positive button cancels, so nothing is reported and the
        // signing dialog stays open.
        dialog.findViewById(R.id.tv_return).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
        env.pump();
        assertTrue(heard.isEmpty());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_return).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // confirm
        env.pump();
        assertEquals("[result Return]", heard.toString());
    }

    @Test
    public void backOnAnUnchangedDocumentLeavesDirectly() {
        dialog.findViewById(R.id.ll_back).performClick();
        // With nothing changed, back leaves at once without a prompt and reports directBack.
        assertEquals("[result directBack]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPlainRadioValueInTheSignDataSetsItsField() {
        DJContentView view = (DJContentView) ((LinearLayout) dialog.findViewById(R.id.ll_content)).getChildAt(0);
        // The view keeps field values in a private map named values, read here by reflection; the
        // radio entry's value 1 is stored under its name.
        assertEquals("1", ReflectionHelpers.<Map<String, String>>getField(view, "values").get("选中"));
    }
}
