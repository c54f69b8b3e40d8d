/*
 * Tests FragmentMsg hosted alone in a plain FragmentActivity, with MsgEnv providing the server and
 * the signed-in session. Before each test, the shared pop-up state is cleared and the user is
 * signed in. A chat message is sent before the IM connects, and then the fragment is added. Most
 * tests call showList, which connects the IM and starts the auto refresh, and then find rows by
 * title through row(). After each test, the static update state and the refresh manager are reset
 * and the server stops, because these outlive the activity.
 */
package com.rentedex.cmp.ui.main.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusReceiver;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.ImportantMsgActivity;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.main.dialog.MultiDevicesLoginDialog;
import com.rentedex.cmp.ui.serversite.AssMsgListActivity;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;
import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.cmp.ui.main.conversation.manager.MsgDataAutoRefreshManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class FragmentMsgTest {
    /**
     * Sign-in environment for this test; its server is stopped in stop().
     */
    private MsgEnv env;
    private ActivityController<FragmentActivity> screen;
    private FragmentActivity activity;

    @Before
    public void signInAndOpenTheMessageTab() throws Exception {
        // the pop-up pages earlier tests left open are closed
        GreetingAndSmartMsgUtil.getInstance().currentMsgPageIsClose();
        // Clears the current dialog held by the singleton's INSTANCE, so a dialog an earlier test
        // left showing can't block this test's dialogs.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(OrderedDialogShowUtil.class, "INSTANCE"), "current", null);
        env = new MsgEnv();
        // Li Si wrote while the user was away: the IM hands it over when the user connects.
        RongIMClient.init(RuntimeEnvironment.getApplication(), "standin");
        // The ids used here come back in later assertions: the chat row opens with targetId -1002,
        // and the read receipt goes to -1001 with itemId -1002.
        RongIMClient.connect("-1002", null);
        RongIMClient.getInstance().sendMessage(Message.obtain("-1001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("午饭一起？")), null, null, null);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        // commitNow adds the fragment synchronously, so its views exist as soon as setup returns
        // and tests can read them right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentMsg.newInstance(true)).commitNow();
    }

    @After
    public void stop() {
        // Update checks and their tags are static, so they are cleared here or the next test would
        // start with an update already running.
        CMPCheckUpdate.cancel();
        CMPBackgroundCheckUpdate.clearUpdateTag();
        // The refresh manager is a singleton whose fetching would otherwise keep running into the
        // next test.
        MsgDataAutoRefreshManager.getInstance(activity).onDestroy();
        env.server.stop();
    }

    /** The IM connects and the fetch starts, as after sign-in; waits for both kinds of row. */
    private void showList() throws Exception {
        // The IM connects before the refresh starts, as it does after sign-in.
        env.connectIm(activity);
        MsgDataAutoRefreshManager.getInstance(activity).init();
        // Chat rows come from the IM and office rows from the server fetch, each asynchronously,
        // so both are awaited.
        MsgEnv.await(() -> row("Li Si") != null && row("协同") != null);
    }

    @Test
    public void officeMessagesAndChatsShareOneList() throws Exception {
        // Before any fetch the list has no rows, so the empty view shows; it hides once showList
        // fills the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());
        showList();
        assertEquals(View.GONE, activity.findViewById(R.id.view_empty).getVisibility());
        View office = row("协同");
        assertEquals("项目周报已提交", text(office, R.id.msg_tv_content));
        // The unread count is read from the bubble view's private text field, not from a TextView.
        assertEquals("2", bubble(office));
        View chat = row("Li Si");
        assertEquals("午饭一起？", text(chat, R.id.msg_tv_content));
        assertEquals("1", bubble(chat));
        // Only the announcement row is expected to show the do-not-remind icon.
        assertEquals(View.VISIBLE, row("公告").findViewById(R.id.msg_iv_dont_remind).getVisibility());
    }

    @Test
    public void openingRowsOpensTheirPagesAndClearsTheirUnread() throws Exception {
        showList();
        List<Message> sent = new ArrayList<>();
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                sent.add(message);
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode error) {
                return false;
            }
        });
        // Clicking a row both opens its page and clears its unread count; both results are checked
        // below.
        row("Li Si").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("rong://" + activity.getPackageName() + "/conversation/private?targetId=-1002&title=Li%20Si", chat.getDataString());
        row("协同").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Unread counts clear asynchronously after the clicks, so the test waits for both bubbles
        // to hide.
        MsgEnv.await(() -> row("Li Si").findViewById(R.id.msg_bubble_view).getVisibility() == View.GONE
                && row("协同").findViewById(R.id.msg_bubble_view).getVisibility() == View.GONE);
        // the read receipt for the user's other devices
        MsgEnv.await(() -> !sent.isEmpty());
        // The receipt is sent through RongIM, so it reaches the listener registered above; its
        // extra is JSON that names the opened conversation.
        assertEquals("-1001", sent.get(0).getTargetId());
        JSONObject receipt = new JSONObject(((CMPReadedMessage) sent.get(0).getContent()).getExtra());
        assertEquals("-1002", receipt.getString("itemId"));
        assertEquals("1", receipt.getString("conversationType"));
    }

    @Test
    public void theRowMenuPinsAndDeletesAChat() throws Exception {
        showList();
        // menu() long-clicks the row and picks the option by its displayed text.
        menu("Li Si", R.string.msg_menu_top);
        int pinned = activity.getResources().getColor(R.color.input_bg);
        // A pinned row gets a ColorDrawable background in input_bg; the check loops because the
        // list refreshes asynchronously.
        MsgEnv.await(() -> row("Li Si").getBackground() instanceof ColorDrawable && ((ColorDrawable) row("Li Si").getBackground()).getColor() == pinned);
        menu("Li Si", R.string.delete);
        // row() returns null once the deleted chat has no child view left.
        MsgEnv.await(() -> row("Li Si") == null);
    }

    /**
     * Searches the latest dialog's option list by text. If no option matches, it throws an
     * AssertionError naming the option, so a missing menu entry fails with a readable message.
     */
    private void menu(String title, int option) {
        row(title).performLongClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (activity.getString(option).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + activity.getString(option));
    }

    @Test
    public void draggingTheBubbleAwayMarksTheRowRead() throws Exception {
        showList();
        View bubble = row("协同").findViewById(R.id.msg_bubble_view);
        // A synthetic drag: down at (10,10), move to (400,400) at 10 ms, and up there at 20 ms.
        // That is 390 px along each axis, about 552 px in all, which the await below expects to
        // count as dragging the bubble away.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 400, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 400, 0));
        MsgEnv.await(() -> row("协同").findViewById(R.id.msg_bubble_view).getVisibility() == View.GONE);
    }

    @Test
    public void bannersShowOtherDevicesTheQuickEnterRowAndALostNetwork() throws Exception {
        showList();
        // The quick-enter header's count comes with the office rows, so it is awaited together
        // with them.
        MsgEnv.await(() -> row("协同") != null && "2".equals(text(activity.getWindow().getDecorView(), R.id.tv_header_quick_enter_meeting_number)));
        assertEquals("扫一扫", text(activity.getWindow().getDecorView(), R.id.tv_header_quick_enter_scan));
        TextView banner = activity.findViewById(R.id.msg_tv_offline);
        assertEquals("电脑已登录", banner.getText().toString());
        activity.findViewById(R.id.msg_ll_offline).performClick();
        // Clicking the banner that reports the other device opens the multi-device dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MultiDevicesLoginDialog);

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the receiver is called directly with the connectivity action, so
        // the banner switches to the network error without waiting for a system broadcast.
        shadowOf(network).setActiveNetworkInfo(null);
        new M3AppOnlineStatusReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MsgEnv.await(() -> activity.getString(R.string.common_net_error).equals(banner.getText().toString()));
    }

    @Test
    public void whileTheAppsUpdateClicksWaitAndTheBannerShowsTheProgressUntilTheEnd() throws Exception {
        showList();
        // Starts the package check as sign-in does; while it runs, the add icon shows the updating
        // toast and not the quick-create panel.
        CMPCheckUpdate.check(null); // the sign-in's check of the app packages
        activity.findViewById(R.id.msg_img_add).performClick();
        assertEquals(activity.getString(R.string.app_string_updating_hint), text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
        // row() measures and lays out the list, so the header's progress view has been laid out
        // before isShown is read.
        row("协同");
        TextView progress = activity.findViewById(R.id.download_toast_text);
        // The progress text starts with this prefix while packages download; the next await checks
        // that the banner hides at the end while the office row stays.
        MsgEnv.await(() -> progress.isShown() && progress.getText().toString().startsWith("正在更新应用 "));
        MsgEnv.await(() -> row("协同") != null && !activity.findViewById(R.id.download_toast_text).isShown());
    }

    @Test
    public void aPackageThatFailsShowsTheErrorBannerWhoseRetryFetchesItAgain() throws Exception {
        showList();
        // a file stands where the packages are saved, so each download fails
        ServerInfo server = ServerInfoManager.getServerInfo();
        // A plain file is created at the path the check's download uses, so every download fails
        // until it is deleted below.
        File cache = new File(FilePathUtils.getDataCache(activity), "zip" + server.getServerID() + "check");
        assertTrue(cache.createNewFile());
        CMPCheckUpdate.check(null);
        activity.findViewById(R.id.msg_img_add).performClick();
        // The await that follows also requires the check's "_check" download group to be finished,
        // so the error is the final state and not an intermediate one.
        TextView banner = activity.findViewById(R.id.download_toast_text);
        // all of them failed (the check's download group is done)
        MsgEnv.await(() -> banner.isShown() && activity.getString(R.string.app_update_error_hint).equals(banner.getText().toString())
                && !DownLoadManager.isDownloading(server.getBaseUrl() + server.getServerID() + "_check"));
        // Once the blocking file is removed, the retry's downloads can succeed, so the banner
        // hides and the update ends.
        assertTrue(cache.delete());
        activity.findViewById(R.id.download_toast_retry).performClick();
        MsgEnv.await(() -> !banner.isShown() && !CMPCheckUpdate.isUpdating());
    }

    /** The main screen's background update on the message tab: a failed download offers a retry, whose progress ends in the restart offer. */
    @Test
    public void theBackgroundUpdateBannerOffersARetryThenTheRestart() throws Exception {
        ServerInfo server = ServerInfoManager.getServerInfo();
        // The saved record has version 0.9.0 and its own MD5 value, so the server's package counts
        // as newer and the background update downloads it.
        AppInfo older = new AppInfo(); // the installed "my" package is older than the server's
        older.setAppId("52");
        older.setName("my");
        older.setDomain("m3");
        older.setVersion("0.9.0");
        older.setAppZipMd5("0ld");
        older.setServerID(server.getServerID());
        MAppManager.saveAppInfo(older);
        // Called after saving the record, before the update starts.
        MAppManager.resetStaticApps();
        // a file stands where the background update saves the packages, so each download fails
        File cache = new File(FilePathUtils.getDataCache(activity), "zip" + server.getServerID() + "cache");
        assertTrue(cache.createNewFile());
        FragmentMsg tab = FragmentMsg.newInstance(true);
        // The callback replaces the content with a new tab, so that tab's views are created after
        // the background update has reported.
        CMPBackgroundUtil.startUpdateZip((code, msg) -> activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow());
        MsgEnv.await(() -> tab.getView() != null);
        // The banner and its handle are private fields of the tab, so they are read by reflection.
        TextView banner = ReflectionHelpers.getField(tab, "msg_tv_offline");
        TextView handle = ((View) ReflectionHelpers.getField(tab, "msg_ll_offline")).findViewById(R.id.tv_header_msg_download_handle);
        // Waiting until the "_background" download group is done ensures the error text is final
        // before the handle's text is checked.
        MsgEnv.await(() -> activity.getString(R.string.header_update_error).equals(banner.getText().toString())
                && !DownLoadManager.isDownloading(server.getBaseUrl() + server.getServerID() + "_background"));
        assertEquals(activity.getString(R.string.header_re_update), handle.getText().toString());

        assertTrue(cache.delete());
        // The retry sets the banner to 0% at once, synchronously, then runs until the success
        // text, after which the handle offers a restart.
        handle.performClick();
        assertEquals(activity.getString(R.string.header_update_show, "0%"), banner.getText().toString());
        MsgEnv.await(() -> activity.getString(R.string.header_update_success_show).equals(banner.getText().toString()));
        assertEquals(activity.getString(R.string.header_update_restart), handle.getText().toString());
    }

    @Test
    public void anAssociatedAccountAddsTheOtherCompanyRowThatOpensItsMessages() throws Exception {
        AssociatedAccount other = new AssociatedAccount();
        other.setServerId("other-server");
        other.setUserId("-2001");
        other.setCompanyShortName("分公司");
        AssociatedAccountManager.addAssociatedAccountToCur(other);
        // Pausing and resuming plays the user returning to the tab, which is when the new
        // associated account's row is expected to appear.
        screen.pause().resume(); // the user comes back to the tab
        MsgEnv.await(() -> row(activity.getString(R.string.msg_from_other_company)) != null);
        row(activity.getString(R.string.msg_from_other_company)).performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssMsgListActivity.class.getName(), messages.getComponent().getClassName());
        // The messages page is opened with fromMsg set to true.
        assertTrue(messages.getBooleanExtra("fromMsg", false));
    }

    @Test
    public void titleActionsOpenTheQuickCreatePanelAndTheSearchPage() throws Exception {
        // No update runs in this test, so the add icon opens the quick-create dialog directly.
        activity.findViewById(R.id.msg_img_add).performClick();
        MsgEnv.await(() -> ShadowDialog.getLatestDialog() instanceof PopKJDialog && ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.msg_img_search).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        MsgEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CMPIntentUtil.getSearchPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theGreetingAndAnUnreadSmartMessagePopUpWhenTheTabShows() throws Exception {
        // showList is not called here: the tab showing on its own must start the greeting and the
        // pop-up. Each round takes at most one started intent.
        List<String> pages = new ArrayList<>();
        MsgEnv.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                pages.add(next.getComponent().getClassName());
            }
            return pages.contains(MessagePopActivity.class.getName()) && pages.contains(ImportantMsgActivity.class.getName());
        });
    }

    /**
     * Measures the list at exactly 1080×5000 px and lays it out, so the RecyclerView creates child
     * views for the rows that fit. Returns the first child whose name text equals the title, or
     * null when no laid-out row matches.
     */
    View row(String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.msg_tv_name);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the bubble view's private text field by reflection.
     */
    static String bubble(View row) {
        return ReflectionHelpers.getField(row.findViewById(R.id.msg_bubble_view), "text");
    }

    /**
     * Casts the found view to TextView; a missing id yields null and then a NullPointerException
     * on getText.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
