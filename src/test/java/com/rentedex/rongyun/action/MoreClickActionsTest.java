/*
 * Exercises the action bar that multi-select shows in a private chat: delete, forward one by one,
 * combined forward, transfer opinion and collect. Setup sends one message to "other" and two to
 * "peer", then opens peer's conversation. It long-presses the first row, picks the menu's last
 * item to start multi-select, and ticks the second row, so both of peer's messages are selected.
 * texts reads a chat's latest messages oldest first, and clickAction presses a bar button by its
 * exact label. Tests that need the office server create a MsgEnv or start an OfficeServer and stop
 * it afterwards.
 */
package com.rentedex.rongyun.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.message.MergeTransmitMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import officeserver.OfficeServer;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MoreClickActionsTest {
    private FragmentActivity activity;

    @Before
    public void openChatAndSelectTwoMessages() {
        // Realm is set up first, then the IM is initialised and connected as "me" before any
        // message is sent.
        Realm.init(RuntimeEnvironment.getApplication());
        RongIM.init(RuntimeEnvironment.getApplication(), "key");
        RongIM.connect("me", null);
        // Clears the send listener left by an earlier test's chat screen before this test's
        // messages go out.
        RongIM.getInstance().setSendMessageListener(null); // a chat screen of an earlier test left its own
        // "other" gets a message first, so it has a conversation and appears in the forward
        // picker.
        send("other", "earlier chat");
        send("peer", "hello");
        send("peer", "bye");
        activity = Robolectric.setupActivity(FragmentActivity.class);
        RongConversationFragment fragment = new RongConversationFragment();
        fragment.setUri(Uri.parse("rong://" + activity.getPackageName() + "/conversation/private?targetId=peer"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = activity.findViewById(R.id.rc_list);
        // A long press on row 0 opens a menu. Its last item (count - 1) switches the list to
        // multi-select, and the click on row 1 then adds the second message.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, menu.getListView().getCount() - 1, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }

    private static void send(String to, String text) {
        RongIM.getInstance().sendMessage(Message.obtain(to, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), null, null, null);
    }

    /**
     * Depends on getLatestMessages calling back before it returns; otherwise the returned list is
     * empty. Each text is inserted at index 0, so newest-first ["bye", "hello"] becomes ["hello",
     * "bye"].
     */
    private static List<String> texts(String targetId) {
        List<String> texts = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 10,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message message : messages) {
                            texts.add(0, ((TextMessage) message.getContent()).getContent());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return texts;
    }

    private void clickAction(String name) {
        ViewGroup bar = activity.findViewById(R.id.rc_more_actions);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Matches the button's text exactly; if no button matches, the AssertionError names
            // the missing label.
            if (name.equals(((Button) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no action " + name);
    }

    @Test
    public void deleteRemovesTheSelectedMessages() {
        clickAction("删除");
        // Deleting completes on the main looper, so it is idled before reading the chat.
        shadowOf(Looper.getMainLooper()).idle();
        // Both selected messages were all that peer's chat held, so none remain, the list adapter
        // is empty, and the action bar is hidden.
        assertEquals(new ArrayList<String>(), texts("peer"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.rc_list)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rc_more_actions).getVisibility());
    }

    @Test
    public void forwardOneByOneSendsCopiesToTheChosenConversation() throws Exception {
        clickAction("逐条转发");
        // The action starts the picker for a result. FORWARD_TYPE is 0 for one-by-one forwarding
        // and 1 for the combined forward.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, picker.getIntExtra(ContactForwardActivity.FORWARD_TYPE, -1));
        ContactForwardActivity forward = Robolectric.buildActivity(ContactForwardActivity.class, picker).setup().get();
        ListView chats = forward.findViewById(com.rentedex.cmp.R.id.contact_forward_list);
        // Taps the row whose text is "other". The conversation built in setup makes that row
        // exist.
        for (int i = 0; i < chats.getCount(); i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            if ("other".equals(((TextView) row).getText().toString())) {
                chats.performItemClick(row, i, i);
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(forward.isFinishing());

        // Polls for up to 10 s, sleeping 100 ms and idling the main looper each time, until
        // "other" holds 3 messages: its own, then the two copies in their original order.
        long deadline = System.currentTimeMillis() + 10000;
        while (texts("other").size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> expected = new ArrayList<>();
        expected.add("earlier chat");
        expected.add("hello");
        expected.add("bye");
        assertEquals(expected, texts("other"));
    }

    @Test
    public void combinedForwardSendsOneMergedMessage() throws Exception {
        // Created before the click; its server is stopped after the wait, before the assertions.
        MsgEnv env = new MsgEnv();
        clickAction(activity.getString(com.rentedex.cmp.R.string.rong_combine_forward));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, picker.getIntExtra(ContactForwardActivity.FORWARD_TYPE, -1));
        ContactForwardActivity forward = Robolectric.buildActivity(ContactForwardActivity.class, picker).setup().get();
        ListView chats = forward.findViewById(com.rentedex.cmp.R.id.contact_forward_list);
        for (int i = 0; i < chats.getCount(); i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            if ("other".equals(((TextView) row).getText().toString())) {
                chats.performItemClick(row, i, i);
            }
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        List<Message> merged = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until "other" holds 2 messages: its earlier one plus a single
        // merged message rather than one copy per selected message.
        while (merged.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared before each query so that a repeated callback does not add the same messages
            // twice.
            merged.clear();
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "other", 10, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    merged.addAll(messages);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            // Idles again, so the results posted by the query reach the list before the loop
            // checks its size.
            shadowOf(Looper.getMainLooper()).idle();
        }
        env.server.stop();
        assertEquals(2, merged.size());
        // Index 0 is the newest message. Its object name must equal the tag value declared on
        // MergeTransmitMessage.
        assertEquals(MergeTransmitMessage.class.getAnnotation(MessageTag.class).value(), merged.get(0).getObjectName());
    }

    @Test
    public void transferOpinionOpensTheDocumentPageWithTheSavedHistory() throws Exception {
        MsgEnv env = new MsgEnv();
        // Transfer opinion starts an activity whose "pageInfo" extra is a StackPageInfo. Its param
        // JSON must hold referType "61" and a non-empty referId.
        clickAction(activity.getString(com.rentedex.cmp.R.string.rong_transfer_opinoin));
        MsgEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        env.server.stop();
        StackPageInfo page = (StackPageInfo) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("pageInfo");
        JSONObject param = new JSONObject(page.getParam());
        assertEquals("61", param.getString("referType"));
        assertTrue(param.getString("referId").length() > 0);
    }

    @Test
    public void collectKeepsTheSelectedMessagesOnTheServer() throws Exception {
        // Collect posts to the office server, so one is started on a free port and always stopped
        // in the finally block.
        OfficeServer server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        try {
            String port = String.valueOf(server.getPort());
            ServerInfoRealmObject object = new ServerInfoRealmObject();
            object.setServerID("s_http://127.0.0.1:" + port);
            // The serverurl comes from getServerUrl with the same protocol, host, port and version
            // "8.2.0", so collect requests go to this server.
            object.setJsonString("{\"serverID\":\"s\",\"serverVersion\":\"8.2.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\""
                    + port + "\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", port, "8.2.0") + "\"}");
            ServerInfoManager.setServerInfoByRealm(object);
            // The session must exist before collect runs, so sign-in waits for the login answer.
            signIn("http://127.0.0.1:" + port + "/rentedex/rest/m3/login/verification");

            clickAction("收藏");
            long deadline = System.currentTimeMillis() + 10000;
            // The action bar stays visible until collect finishes. The test polls up to 10 s for
            // it to hide, then reads the message of the latest dialog.
            while (activity.findViewById(R.id.rc_more_actions).getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, activity.findViewById(R.id.rc_more_actions).getVisibility());
            assertEquals("收藏成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Signs in as the stand-in's demo user, keeping the session as the app's sign-in does. */
    private static void signIn(String url) throws Exception {
        // Both onSuccess and onError count down, so the 20 s await fails only when no answer comes
        // at all. An error answer leaves the session unset.
        CountDownLatch done = new CountDownLatch(1);
        OkHttpRequestUtil.postAsync("", url, "{\"name\":\"demo\",\"password\":\"demo123\"}", 30000, "application/json", null, false,
                new CMPThreadStringHttpResponseHandler(true, true) {
                    @Override
                    public void onSuccess(String response) {
                        // The headers are cached before the body is parsed. The ticket and the
                        // "ltoken" in "data" become the session id and token.
                        HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            SessionInfo session = new SessionInfo();
                            session.setJsessionId(data.getString("ticket"));
                            session.setToken(data.getString("ltoken"));
                            CookieManager.setSession(session);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        done.countDown();
                    }

                    @Override
                    public void onError(JSONObject error) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
