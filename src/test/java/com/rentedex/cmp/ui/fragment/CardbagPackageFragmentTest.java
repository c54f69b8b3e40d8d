/*
 * Exercises the package screen that a Page opens with the openPackage action, against a
 * CardbagServer signed in before and stopped after each test. The open helper stores the latest
 * activity and its list in fields that row and tab read, so a test can reopen another package and
 * keep using the same helpers. The tests cover status tabs and word search, and deleting and
 * moving invoices with the result checked on the server. They also cover committing a package
 * either into its form page or back to the web page that asked through openCardbag, and the
 * recognition tips an upload shows until they time out.
 */
package com.rentedex.cmp.ui.fragment;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.CardbagDefaultActivity;
import com.rentedex.cmp.ui.CardbagInitFileActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cmp.ui.CardbagUpFileListActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A package, opened by a page through CMPOcrCardPlugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class CardbagPackageFragmentTest {
    private CardbagServer server;
    /**
     * Kept for a whole test so the page that opened the default bag is the same one whose WebView
     * later receives the answer.
     */
    private CardbagServer.Page page;
    private CardbagPackageActivity screen;
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
        page = new CardbagServer.Page();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets screen and list, then blocks until the list holds exactly the expected count, so a test
     * can call it again to switch packages.
     */
    private void open(String args, int invoices) throws Exception {
        screen = Robolectric.buildActivity(CardbagPackageActivity.class, page.open("openPackage", args)).setup().get();
        list = screen.findViewById(R.id.rv_cardbag_list);
        await(() -> list.getAdapter().getItemCount() == invoices);
    }

    private View row(String total) {
        // Runs pending main-looper work first, so the rows reflect the latest adapter changes
        // before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // Only attached children are searched, so a row must be on screen to be found; the match
        // is on its total text, e.g. 48.00.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (total.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_cardbag_invoice_total)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no invoice of " + total);
    }

    private String tab(int index) {
        // The tab view's first child holds one TextView per status tab in order; in the tests,
        // index 0 reads 全部(n) and index 1 reads 报销中(n).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_cardbag_home_my)).getChildAt(0);
        return ((TextView) tabs.getChildAt(index)).getText().toString();
    }

    @Test
    public void thePackageIsSearchedByStatusAndWordsAndItsInvoicesDeletedOrMoved() throws Exception {
        // Package 12 with edit false: the second tab counts both invoices and the top section is
        // hidden.
        open("[{\"id\":12,\"name\":\"日常报销 03-29\",\"templateId\":1002,\"formId\":2002,\"edit\":false}]", 2);
        assertEquals("报销中(2)", tab(1));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_ll_cardbag_package_top).getVisibility());
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_cardbag_home_my)).getChildAt(0)).getChildAt(2).performClick();
        // The third tab's filter leaves no invoices, and the count is asserted at once, without
        // waiting.
        assertEquals(0, list.getAdapter().getItemCount());

        // Reopening replaces screen and list with package 11, whose first tab shows 2.
        open("[{\"id\":11,\"name\":\"差旅报销 05-10\",\"templateId\":1001,\"formId\":2001}]", 2);
        assertEquals("全部(2)", tab(0));
        EditText search = screen.findViewById(R.id.edt_cardbag_package_search);
        search.setText("云程");
        // The search runs on the keyboard's search action, while clearing the text restores both
        // invoices without another action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        await(() -> list.getAdapter().getItemCount() == 2);

        // Deleting the 48.00 invoice takes the confirmation's positive button and leaves only the
        // 1200.00 one.
        row("48.00").findViewById(R.id.tv_item_cardbag_invoice_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        row("1200.00").findViewById(R.id.tv_item_cardbag_invoice_move).performClick();
        // The move dialog fills its package choices after a load, so the test waits for the radio
        // group to exist.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rg_cardbag_add_item_packages) != null);
        RadioGroup packages = ShadowDialog.getLatestDialog().findViewById(R.id.rg_cardbag_add_item_packages);
        assertEquals("默认卡包", ((RadioButton) packages.getChildAt(0)).getText().toString());
        // Picks the first choice, 默认卡包, and confirms; the list empties as its last invoice leaves.
        packages.check(packages.getChildAt(0).getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cardbag_add_item_sure).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        // The server confirms the move: package 11 is empty and package 0 holds six invoices.
        assertEquals(0, server.call("invoice/search", "{\"packageId\":11}").getJSONArray("data").length());
        assertEquals(6, server.call("invoice/search", "{\"packageId\":0}").getJSONArray("data").length());
    }

    @Test
    public void aCommittedPackageOpensItsFormOrGoesBackToThePageThatAskedForIt() throws Exception {
        open("[{\"id\":11,\"name\":\"差旅报销 05-10\",\"templateId\":1001,\"formId\":2001}]", 2);
        // Committing a package whose template has a form finishes this screen and starts the form
        // page with the transfer url.
        screen.findViewById(R.id.ll_cardbag_package_commit).performClick();
        await(() -> screen.isFinishing());
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", form.getStringExtra("url"));
        // The page info's param is a JSON string whose id is the package id as text.
        assertEquals("11", new JSONObject(((StackPageInfo) form.getSerializableExtra("pageInfo")).getParam()).getString("id"));

        // a form's page asks for invoices; its template has no form yet, so they go to a package first
        CardbagDefaultActivity bag = Robolectric.buildActivity(CardbagDefaultActivity.class,
                page.open("openCardbag", "[{\"templateId\":1003,\"formId\":0}]")).setup().get();
        RecyclerView invoices = bag.findViewById(R.id.rv_cardbag_default_list);
        // Five invoices are available to pick, and the test selects the first one through its
        // checkbox.
        await(() -> invoices.getAdapter().getItemCount() == 5);
        invoices.getChildAt(0).findViewById(R.id.cb_item_cardbag_default_select).performClick();
        bag.findViewById(R.id.bt_cardbag_default_plugin_sure).performClick();
        await(() -> bag.isFinishing());
        // The bag finishes and starts the package screen; building an activity from that intent
        // shows the new package with its one invoice.
        screen = Robolectric.buildActivity(CardbagPackageActivity.class, shadowOf(bag).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.rv_cardbag_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.ll_cardbag_package_commit).performClick();
        await(() -> screen.isFinishing());
        // Without a form, the commit answers the asking page through cordova.callbackFromNative
        // for openCardbag with true, then 1, then a result whose first package has id 10000. The
        // answer is passed as the assertion message so a failure prints it.
        String answer = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"openCardbag\",true,1,[{\"id\":10000,\"templateId\":1003,"));
    }

    @Test
    public void uploadsShowTheirTipsAndTheUploadList() throws Exception {
        open("[{\"id\":11,\"name\":\"差旅报销 05-10\",\"templateId\":1001,\"formId\":2001}]", 2);
        // Writes a three-byte file named taxi.jpg to the app cache, so the upload screen has a
        // real path to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taxi.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // packageId is passed as a string, and fileJson lists each file's path and type.
        Intent upload = new Intent(screen, CardbagInitFileActivity.class).putExtra("packageId", "11")
                .putExtra("fileJson", "{\"list\":[{\"filePath\":\"" + photo.getAbsolutePath() + "\",\"type\":\"jpg\"}]}");
        // Clicking upload on this separate activity is what makes the package screen show its
        // recognition tips.
        Robolectric.buildActivity(CardbagInitFileActivity.class, upload).setup().get()
                .findViewById(R.id.bt_cardbag_init_file_upload).performClick();

        View tips = screen.findViewById(R.id.ll_cardbag_package_tips_item);
        await(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("1 张发票正在识别", ((TextView) screen.findViewById(R.id.tv_package_delete_notice)).getText().toString());
        // The badge on the upload icon counts the one pending file.
        assertEquals("1", ((TextView) screen.findViewById(R.id.iv_fragment_cardbag_package_upload_tips)).getText().toString());
        screen.findViewById(R.id.iv_fragment_cardbag_package_upload).performClick();
        Intent uploads = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardbagUpFileListActivity.class.getName(), uploads.getComponent().getClassName());
        // The upload list receives the package id under the key cardbagId.
        assertEquals("11", uploads.getStringExtra("cardbagId"));
        // Advances the main looper's clock by five seconds, by which time the tips are hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, tips.getVisibility());
    }
}
