/*
 * Opens the default package's invoice list and, from its row, the invoice whose total is 553.00,
 * then checks the detail screen's fields, its save and the server's check. A price of 0 is
 * refused, with an error under the row and the not-verified tag; 560.50 is accepted, tagged as
 * verified and stored, so the server's search finds it. CardbagServer signs in before each test
 * and is stopped after it. The tall screen qualifier lets the lists lay out their rows so they can
 * be found by child index.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An invoice of a package, opened from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class CardbagDetailActivityTest {
    private CardbagServer server;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The row showing the field with this label. */
    private static View row(RecyclerView list, String label) {
        // Only laid-out children are searched; a row that is not laid out is not found and ends in
        // the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView key = row.findViewById(R.id.ll_detail_bill_extra_key);
            // Rows without a key view are skipped; contentEquals compares the label with the
            // CharSequence directly.
            if (key != null && label.contentEquals(key.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void fieldsAreShownEditedAndCheckedByTheServer() throws Exception {
        CardbagPackageActivity bag = Robolectric.buildActivity(CardbagPackageActivity.class,
                new CardbagServer.Page().open("openPackage", "[{\"id\":0,\"name\":\"默认卡包\"}]")).setup().get();
        RecyclerView invoices = bag.findViewById(R.id.rv_cardbag_list);
        // Waits until the adapter holds all five invoices of the package.
        await(() -> invoices.getAdapter().getItemCount() == 5);
        for (int i = 0; i < invoices.getChildCount(); i++) {
            // Clicks the row whose total text is 553.00; the next started activity must then be
            // that invoice's detail, with id 104.
            if ("553.00".contentEquals(((TextView) invoices.getChildAt(i).findViewById(R.id.tv_item_cardbag_invoice_total)).getText())) {
                invoices.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(bag).getNextStartedActivity();
        assertEquals(104L, intent.getLongExtra("invoiceId", 0));
        CardbagDetailActivity activity = Robolectric.buildActivity(CardbagDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_cardbag_detail);
        await(() -> list.getChildCount() > 0);
        // The first row is the bill head, which shows the ticket type.
        assertEquals("火车票", ((TextView) list.getChildAt(0).findViewById(R.id.tv_fragment_cardbag_detail_bill)).getText().toString());
        EditText price = row(list, "票价").findViewById(R.id.ll_detail_bill_extra_value);
        assertEquals("553.00", price.getText().toString());

        price.requestFocus();
        price.setText("0");
        activity.findViewById(R.id.bt_cardbag_detail_save).performClick();
        // After 0 is saved, the error view under the price row must become visible with the
        // server's message, and the tag must show the not-verified drawable.
        await(() -> row(list, "票价").findViewById(R.id.tv_item_card_detail_list_input_error).getVisibility() == View.VISIBLE);
        assertEquals("票价应大于 0", ((TextView) row(list, "票价").findViewById(R.id.tv_item_card_detail_list_input_error)).getText().toString());
        ImageView verify = list.getChildAt(0).findViewById(R.id.iv_item_card_verify_tag);
        assertEquals(R.drawable.card_verify_not, shadowOf(verify.getDrawable()).getCreatedFromResId());

        // The price row is found again, not reused, before 560.50 is entered and saved.
        price = row(list, "票价").findViewById(R.id.ll_detail_bill_extra_value);
        price.requestFocus();
        price.setText("560.50");
        activity.findViewById(R.id.bt_cardbag_detail_save).performClick();
        // The error must go back to GONE and the tag to the success drawable; the server's search
        // for 560.50 in package 0 must then return it as the first hit's total.
        await(() -> row(list, "票价").findViewById(R.id.tv_item_card_detail_list_input_error).getVisibility() == View.GONE);
        assertEquals(R.drawable.card_verify_success,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.iv_item_card_verify_tag)).getDrawable()).getCreatedFromResId());
        assertEquals("560.50", server.call("invoice/search", "{\"packageId\":0,\"condition\":\"560.50\"}")
                .getJSONArray("data").getJSONObject(0).getString("total"));
    }
}
