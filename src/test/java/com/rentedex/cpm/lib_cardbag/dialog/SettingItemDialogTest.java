/*
 * Opens the card bag default screen through the plugin, selects a card and taps one-click
 * reimbursement to reach SettingItemDialog. Its board lists template groups, each with its own
 * inner RecyclerView. The first test edits the first group, removes its first template, saves, and
 * checks the server's template list and the tab-refresh broadcast. The second test builds the
 * dialog directly with 32 templates and checks that edit mode still turns on. The edit and sure
 * text of the header is hit with touches at a fixed position.
 */
package com.rentedex.cpm.lib_cardbag.dialog;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.ui.CardbagDefaultActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.rongyun.entity.TabData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The templates dialog, as the bag's one-click reimbursement opens it to choose the template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class SettingItemDialogTest {
    private CardbagServer server;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the edit / sure text of the first group's header. */
    private static void tapHeaderButton(RecyclerView board) {
        // The touch lands 10 pixels inside the right edge and 28 dp down; at density 2.0 that is
        // 56 pixels from the top.
        float x = board.getWidth() - 10;
        float y = board.getResources().getDisplayMetrics().density * 28;
        // A down and an up 10 ms apart at the same point make a tap. The looper is then idled so
        // the click handler runs.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView group(RecyclerView board, int index) {
        // Each board child is one group, and its item_group_recycler holds that group's templates.
        return board.getChildAt(index).findViewById(R.id.item_group_recycler);
    }

    private static String name(RecyclerView group, int index) {
        return ((TextView) group.getChildAt(index).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theOneClickTemplatesAreSortedAndSaved() throws Exception {
        CardbagDefaultActivity bag = Robolectric.buildActivity(CardbagDefaultActivity.class,
                new CardbagServer.Page().open("openCardbag", "[{}]")).setup().get();
        RecyclerView list = bag.findViewById(R.id.rv_cardbag_default_list);
        // Five rows must come from the server before the first row's checkbox is ticked and
        // one-click is tapped.
        await(() -> list.getAdapter().getItemCount() == 5);
        list.getChildAt(0).findViewById(R.id.cb_item_cardbag_default_select).performClick();
        bag.findViewById(R.id.bt_cardbag_default_oneKey).performClick();
        // The dialog only appears after a server reply, so the test waits for it rather than
        // reading it straight away.
        await(() -> ShadowDialog.getLatestDialog() instanceof SettingItemDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView board = dialog.findViewById(R.id.recyclerView);
        // One more idle lets the inner group lists lay out their rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("差旅报销", name(group(board, 0), 0));
        assertEquals("招待费报销", name(group(board, 1), 0));

        tapHeaderButton(board);
        // In edit mode each template shows tv_ddd. Clicking the first one in group 0 removes it
        // and leaves a single template.
        group(board, 0).getChildAt(0).findViewById(R.id.tv_ddd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, group(board, 0).getAdapter().getItemCount());
        // The second header tap saves, and the dialog closes once saving has finished.
        tapHeaderButton(board);
        await(() -> !dialog.isShowing());

        JSONArray saved = server.call("template/list", null).getJSONArray("data");
        assertEquals("日常报销", saved.getJSONObject(0).getString("templateName"));
        // After saving, the removed template sits at index 3 of the server's list with isOften 0.
        assertEquals("差旅报销", saved.getJSONObject(3).getString("templateName"));
        assertEquals(0, saved.getJSONObject(3).getInt("isOften"));
        boolean refreshed = false;
        // Every broadcast sent during the test is scanned, and any one with the tab-refresh action
        // counts.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= SettingItemDialog.ACTION_CARD_CALL_TAB_REFRESH.equals(sent.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void aLongOftenListStillEntersEditMode() throws Exception {
        // 32 templates with ids 0 to 31; the first 30 have isOften 1 and the last two have 0.
        TabData[] tabs = new TabData[32];
        for (int i = 0; i < tabs.length; i++) {
            // Gson accepts these unquoted names and values because its fromJson reads leniently.
            tabs[i] = new Gson().fromJson("{id:" + i + ",templateName:t" + i + ",isOften:" + (i < 30 ? 1 : 0) + "}", TabData.class);
        }
        List<TabData> looked = Arrays.asList(tabs);
        SettingItemDialog dialog = new SettingItemDialog(Robolectric.buildActivity(Activity.class).setup().get(), looked, looked, null);
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView board = dialog.findViewById(R.id.recyclerView);
        // The board lays out a single group row here.
        assertEquals(1, board.getChildCount());

        tapHeaderButton(board);
        // A visible tv_ddd on the first template shows that the header tap turned edit mode on.
        assertEquals(View.VISIBLE, group(board, 0).getChildAt(0).findViewById(R.id.tv_ddd).getVisibility());
    }
}
