package com.rentedex.cpm.lib_cardbag.dialog;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cpm.lib_cardbag.CardbagServer;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.util.OneClickReimbursementUtils;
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

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The templates dialog, as one-click reimbursement opens it to choose the template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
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

    private List<TabData> templates() throws Exception {
        return new Gson().fromJson(server.call("template/list", null).getJSONArray("data").toString(),
                new TypeToken<List<TabData>>() {
                }.getType());
    }

    /** Taps the edit / sure text of the first group's header. */
    private static void tapHeaderButton(RecyclerView board) {
        float x = board.getWidth() - 10;
        float y = board.getResources().getDisplayMetrics().density * 28;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView group(RecyclerView board, int index) {
        return board.getChildAt(index).findViewById(R.id.item_group_recycler);
    }

    private static String name(RecyclerView group, int index) {
        return ((TextView) group.getChildAt(index).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void templatesAreSortedAndSavedThenAnOftenOneIsChosen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<TabData> chosen = new AtomicReference<>();
        new OneClickReimbursementUtils().showSelectTabDataDialog(activity, templates(), chosen::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView board = dialog.findViewById(R.id.recyclerView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("差旅报销", name(group(board, 0), 0));
        assertEquals("招待费报销", name(group(board, 1), 0));

        tapHeaderButton(board);
        group(board, 0).getChildAt(0).findViewById(R.id.tv_ddd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, group(board, 0).getAdapter().getItemCount());
        tapHeaderButton(board);
        await(() -> !dialog.isShowing());

        JSONArray saved = server.call("template/list", null).getJSONArray("data");
        assertEquals("日常报销", saved.getJSONObject(0).getString("templateName"));
        assertEquals("差旅报销", saved.getJSONObject(3).getString("templateName"));
        assertEquals(0, saved.getJSONObject(3).getInt("isOften"));
        boolean refreshed = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= SettingItemDialog.ACTION_CARD_CALL_TAB_REFRESH.equals(sent.getAction());
        }
        assertTrue(refreshed);

        new OneClickReimbursementUtils().showSelectTabDataDialog(activity, templates(), chosen::set);
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        group(second.findViewById(R.id.recyclerView), 0).getChildAt(0).performClick();
        assertEquals(1002, chosen.get().getTemplateId());
        assertFalse(second.isShowing());
    }
}
