/*
 * Drives CardbagDefaultActivity, the default invoice bag, as a page opens it with openCardbag,
 * against CardbagServer's five fixture invoices. The tests cover model tabs, search, selection
 * with linked invoices and totals, moving to an existing or new package, deletion, one-click
 * reimbursement, and camera or file uploads. open waits until all five are listed; row finds a
 * laid-out row by its total, so the tall w400dp-h1200dp screen keeps every row among the list's
 * children. select clicks a row's checkbox and idles the main looper so the counters update, and
 * server.call checks the results on the server.
 */
package com.rentedex.cmp.ui.fragment;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.CardbagDefaultActivity;
import com.rentedex.cmp.ui.CardbagInitFileActivity;
import com.rentedex.cmp.ui.CardbagSelectFileActivity;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.json.JSONArray;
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

/**
 * The default bag, opened by a page through CMPOcrCardPlugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class CardbagDefaultFragmentTest {
    private CardbagServer server;
    private CardbagDefaultActivity bag;
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        // Signs in and starts the cardbag server before each test; stop shuts it down afterwards.
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open(String args) throws Exception {
        // Page().open builds the intent a page's openCardbag call would produce, carrying the
        // given JSON arguments.
        bag = Robolectric.buildActivity(CardbagDefaultActivity.class, new CardbagServer.Page().open("openCardbag", args)).setup().get();
        list = bag.findViewById(R.id.rv_cardbag_default_list);
        // The default bag starts with five invoices.
        await(() -> list.getAdapter().getItemCount() == 5);
    }

    /** The row of the invoice with this sum. */
    private View row(String total) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the total text exactly, so "20.00" does not match "20.0" or "120.00".
            if (total.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_cardbag_default_total)).getText())) {
                return list.getChildAt(i);
            }
        }
        // A row not yet laid out as a child also ends up here.
        throw new AssertionError("no invoice of " + total);
    }

    private void select(String total) {
        row(total).findViewById(R.id.cb_item_cardbag_default_select).performClick();
        // Runs the posted list and footer updates so the assertions that follow see them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) bag.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void invoicesAreBrowsedByModelAndSearchedAndSelectedWithTheirDeputies() throws Exception {
        // One empty argument object opens the bag with no template or form.
        open("[{}]");
        // The tab layout's first child holds the five model tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) bag.findViewById(R.id.tab_cardbag_default_up)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("出租车票", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The third model tab filters the list to its one invoice; the first tab shows all five
        // again.
        tabs.getChildAt(2).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        tabs.getChildAt(0).performClick();
        await(() -> list.getAdapter().getItemCount() == 5);

        EditText search = bag.findViewById(R.id.edt_cardbag_default_search);
        search.setText("上海");
        // The search runs on the IME search action and narrows the list to one match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        // Clearing the text restores all five without another search action.
        await(() -> list.getAdapter().getItemCount() == 5);

        // Selecting the 356.00 invoice also checks its linked 20.00 one: 2 selected, 356 + 20 =
        // 376.0.
        select("356.00");
        assertEquals("已选 2张", text(R.id.tv_cardbag_default_num));
        assertEquals("合计 376.0 元", text(R.id.tv_cardbag_default_total));
        assertTrue(((CheckBox) row("20.00").findViewById(R.id.cb_item_cardbag_default_select)).isChecked());
        // Adding 35.50 gives 3 selected and 376 + 35.5 = 411.5.
        select("35.50");
        assertEquals("已选 3张", text(R.id.tv_cardbag_default_num));
        assertEquals("合计 411.5 元", text(R.id.tv_cardbag_default_total));
        // Unselecting 356.00 also unchecks 20.00, leaving only 35.50.
        select("356.00");
        assertEquals("已选 1张", text(R.id.tv_cardbag_default_num));
        assertEquals(false, ((CheckBox) row("20.00").findViewById(R.id.cb_item_cardbag_default_select)).isChecked());
        // Select-all checks every invoice: 356 + 20 + 35.5 + 553 + 88 = 1052.5 over 5.
        bag.findViewById(R.id.cb_cardbag_default_list_all).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row("20.00").findViewById(R.id.cb_item_cardbag_default_select)).isChecked());
        assertEquals("已选 5张", text(R.id.tv_cardbag_default_num));
        assertEquals("合计 1052.5 元", text(R.id.tv_cardbag_default_total));
    }

    private void choosePackage(Dialog dialog, String name) {
        RadioGroup packages = dialog.findViewById(R.id.rg_cardbag_add_item_packages);
        // Checks the radio button whose text matches; if none matches, nothing is checked before
        // sure is tapped.
        for (int i = 0; i < packages.getChildCount(); i++) {
            if (((RadioButton) packages.getChildAt(i)).getText().toString().equals(name)) {
                packages.check(packages.getChildAt(i).getId());
            }
        }
        dialog.findViewById(R.id.tv_cardbag_add_item_sure).performClick();
    }

    @Test
    public void selectedInvoicesMoveToAPackageOrANewOneAndInvoicesAreDeleted() throws Exception {
        open("[{}]");
        select("35.50");
        bag.findViewById(R.id.bt_cardbag_default_add).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        choosePackage(ShadowDialog.getLatestDialog(), "差旅报销 05-10");
        // The moved invoice leaves the default bag, the selection count resets, and the server now
        // lists three invoices in package 11.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("已选 0张", text(R.id.tv_cardbag_default_num));
        assertEquals(3, server.call("invoice/search", "{\"packageId\":11}").getJSONArray("data").length());

        select("553.00");
        bag.findViewById(R.id.bt_cardbag_default_add).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cardbag_add_item_new).performClick();
        // Choosing a new package opens the create-package page instead of moving anything yet.
        assertEquals("http://ocr.v5.cmp/v1.0.0/html/createOcr.html", nextStarted(bag).getStringExtra("url"));
        // the page made the package and tells the bag
        bag.sendBroadcast(new Intent("actionCreateCardbagBack").putExtra("data", "{\"id\":11}"));
        // The broadcast with the new package's id reopens the package dialog so the move can be
        // confirmed.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cardbag_add_item_sure).performClick();
        // The 553.00 invoice is moved, leaving three in the list.
        await(() -> list.getAdapter().getItemCount() == 3);

        row("88.00").findViewById(R.id.tv_item_cardbag_default_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        // The server agrees: package id 0, the default bag, holds the last two invoices.
        assertEquals(2, server.call("invoice/search", "{\"packageId\":0}").getJSONArray("data").length());
    }

    @Test
    public void oneClickReimbursementPutsTheInvoicesInAPackageAndOpensItsForm() throws Exception {
        open("[{}]");
        select("35.50");
        // One-click reimbursement opens a template dialog; tapping the first template in the first
        // group moves the selection and closes the bag.
        bag.findViewById(R.id.bt_cardbag_default_oneKey).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView templates = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        ((RecyclerView) templates.getChildAt(0).findViewById(R.id.item_group_recycler)).getChildAt(0).performClick();
        await(() -> bag.isFinishing());

        Intent form = nextStarted(bag);
        assertEquals(StackWebViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", form.getStringExtra("url"));
        // The form page's parameters carry template 1001 and the id of the new package, which the
        // server says holds the 35.50 invoice.
        JSONObject params = new JSONObject(((StackPageInfo) form.getSerializableExtra("pageInfo")).getParam());
        assertEquals("1001", params.getString("templateId"));
        JSONArray inPackage = server.call("invoice/search", "{\"packageId\":" + params.getString("id") + "}").getJSONArray("data");
        assertEquals("35.50", inPackage.getJSONObject(0).getString("total"));
    }

    @Test
    public void filesFromTheCameraOrTheDeviceGoToTheUploadScreen() throws Exception {
        // These arguments name a template and a form and show the upload button used below.
        open("[{\"templateId\":1003,\"formId\":0}]");
        bag.findViewById(R.id.bt_cardbag_default_plugin_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cardbag_package_select_camera).performClick();
        Intent pick = nextStarted(bag);
        // The chooser starts CardbagSelectFileActivity, which is built from that intent so it acts
        // on the same request.
        CardbagSelectFileActivity camera = Robolectric.buildActivity(CardbagSelectFileActivity.class, pick).setup().get();
        Intent capture = nextStarted(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is given a content URI to write the photo to.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The picker's result code and data are relayed to the bag by hand, as the system would
        // deliver them.
        shadowOf(bag).receiveResult(pick, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent upload = nextStarted(bag);
        assertEquals(CardbagInitFileActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives JSON describing a jpg file.
        assertTrue(upload.getStringExtra("fileJson").contains(".jpg\",\"type\":\"jpg\""));

        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "receipt.pdf");
        // A one-byte PDF in the app's files dir stands for a document picked on the device.
        Files.write(picked.toPath(), new byte[]{1});
        bag.findViewById(R.id.bt_cardbag_default_plugin_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cardbag_package_select_file).performClick();
        pick = nextStarted(bag);
        CardbagSelectFileActivity files = Robolectric.buildActivity(CardbagSelectFileActivity.class, pick).setup().get();
        // The system file picker's answer is simulated with the file's URI.
        shadowOf(files).receiveResult(nextStarted(files), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(bag).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        upload = nextStarted(bag);
        assertTrue(upload.getStringExtra("fileJson").contains("receipt.pdf\",\"type\":\"pdf\""));
        // Files added from the default bag go to the upload screen under the default bag's name.
        assertEquals("默认卡包", upload.getStringExtra("packageName"));
    }
}
