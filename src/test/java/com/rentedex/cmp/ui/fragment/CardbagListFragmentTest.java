/*
 * Drives the template's card list screen against a CardbagServer that signs in fresh before each
 * test and stops after it. A Page reaches the screen through the openCardList action and a JSON
 * argument array. One test checks a card's name and total, that tapping it starts
 * CardbagCommonPackageActivity with its package id, and that deleting it after confirmation
 * empties the list and shows the empty-state container. The other test pages through the user's
 * own reimbursements and opens one read-only. Assertions read the screen and the started intents,
 * and they also read the server itself wherever a change must be stored.
 */
package com.rentedex.cmp.ui.fragment;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.ui.CardbagCommonPackageActivity;
import com.rentedex.cmp.ui.CardbagListActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A template's packages, opened by a page through CMPOcrCardPlugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class CardbagListFragmentTest {
    /**
     * A template's JSON object left without its closing brace, so each test appends its own fields
     * and the brace. Adding "}]" makes a one-element array, and adding ",\"mine\":true}]" makes
     * the same template flagged as the user's own.
     */
    private static final String TRAVEL = "{\"id\":1,\"templateId\":1001,\"formId\":2001,\"templateName\":\"差旅报销\"";
    /**
     * Replaced in each signIn, so every test starts from the server's initial data.
     */
    private CardbagServer server;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    private CardbagListActivity open(String args) {
        // Builds the activity from the intent the Page makes for the action and arguments, then
        // runs setup so the activity is created, started and resumed before any view is read.
        return Robolectric.buildActivity(CardbagListActivity.class, new CardbagServer.Page().open("openCardList", args)).setup().get();
    }

    @Test
    public void theCardsBeingFilledInOpenTheirPackageAndAreDeleted() throws Exception {
        CardbagListActivity screen = open("[" + TRAVEL + "}]");
        RecyclerView cards = screen.findViewById(R.id.rv_cardbag_list);
        // The list fills asynchronously, so the count is awaited rather than read right after
        // setup; this one template argument yields two items.
        await(() -> cards.getAdapter().getItemCount() == 2);
        // Child 0 is the first attached row, which the 1200dp-tall screen from the Config
        // qualifiers keeps on screen.
        View card = cards.getChildAt(0);
        assertEquals("差旅报销 05-10", ((TextView) card.findViewById(R.id.tv_item_cardbag_card_name)).getText().toString());
        assertEquals("1248.00", ((TextView) card.findViewById(R.id.tv_item_cardbag_card_total)).getText().toString());
        card.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardbagCommonPackageActivity.class.getName(), opened.getComponent().getClassName());
        // The package id, 11, travels as a long extra; the fallback 0 would show the extra was
        // missing.
        assertEquals(11, opened.getLongExtra("id", 0));

        // Delete first asks for confirmation, and the card is removed only when the dialog's
        // positive button is pressed.
        card.findViewById(R.id.tv_item_cardbag_card_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> cards.getAdapter().getItemCount() == 0);
        // With no cards left, the empty-state container becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shadowContainer_card_list).getVisibility());
        // Queries the server directly, so this checks what the deletion stored rather than what
        // the screen shows: package 0 must then hold seven invoices.
        assertEquals(7, server.call("invoice/search", "{\"packageId\":0}").getJSONArray("data").length());
    }

    @Test
    public void myReimbursementsArePagedAndOpenReadOnly() throws Exception {
        CardbagListActivity screen = open("[" + TRAVEL + ",\"mine\":true}]");
        RecyclerView mine = screen.findViewById(R.id.rv_cardbag_list);
        // The first page holds eleven items; scrolling toward the end loads the next page, after
        // which thirteen are expected.
        await(() -> mine.getAdapter().getItemCount() == 11);
        mine.scrollBy(0, 5000);
        await(() -> mine.getAdapter().getItemCount() == 13);
        mine.scrollBy(0, 5000);
        // After the last page, the final row is a footer TextView reading 没有更多了 instead of a
        // reimbursement.
        TextView end = (TextView) mine.getChildAt(mine.getChildCount() - 1);
        assertEquals("没有更多了", end.getText().toString());
        // Scrolls back to the top so that child 0 is the first reimbursement again.
        mine.scrollBy(0, -10000);
        mine.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardbagPackageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("差旅报销 11-01", opened.getStringExtra("title"));
        // The fallback is true, so only an explicit false extra passes: the package opens without
        // editing.
        assertFalse(opened.getBooleanExtra("edit", true));
    }
}
