/*
 * Drives the conversation screen over an IM environment from MsgEnv. The tests cover rendering of
 * each message type, input plugins that open pages with the group's data, forwarded copies whose
 * extra names the recipient, and a page's startPrivateChat acting as the pick while a forward
 * picker is open. Each test creates env itself, and @After stops its server.
 */
package com.rentedex.rongyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.message.BusinessCardMessage;
import com.rentedex.rongyun.message.OACardMessage;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.RongUtile;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ConversationHolderTest {
    /**
     * Assigned at the start of every test; stop dereferences it, so a test that never sets it
     * fails in teardown with a NullPointerException.
     */
    private MsgEnv env;

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void aPrivateChatSendsReceivesAndRendersEachMessageType() throws Exception {
        env = new MsgEnv();
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        env.connectIm(main);
        // startPrivateChat starts an activity with the conversation address, and the test builds
        // ConversationActivity from that exact intent.
        RongyunManager.getInstance().startPrivateChat(main, "-1002", "Li Si");
        Intent address = shadowOf(main).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, address).setup().get();
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("你好");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        ListView list = chat.findViewById(R.id.rc_list);
        // The sent text is the list's only row before any answer arrives.
        MsgEnv.await(() -> list.getAdapter().getCount() == 1);

        // Li Si answers with each kind of card; the IM hands them over when the user connects again.
        RongIMClient.connect("-1002", null);
        send(BusinessCardMessage.obtain("Wang Wu", "研发部", "工程师", "-1003", ""));
        send(new OACardMessage("{\"messageContent\":\"请假申请待审批\",\"appName\":\"协同\"}".getBytes(StandardCharsets.UTF_8)));
        send(QuoteMessage.obtain("好的", "{\"name\":\"Demo User\",\"content\":\"你好\"}"));
        send(CMPRobotMessage.obtain(new CMPRobotMessage.ZXRobotVO("审批通过", "您的请假已通过", "http://x/1")));
        send(CMPRobotAtMessage.obtain(new CMPRobotAtMessage.ZXRobotAtVO("Demo User", "-1001")));
        RongIMClient.connect("-1001", null);
        // 6 rows: the sent text, then the five received cards in the order they were sent.
        MsgEnv.await(() -> list.getAdapter().getCount() == 6);

        assertEquals("你好", text(item(list, 0), R.id.rc_text));
        assertEquals("Wang Wu", text(item(list, 1), com.rentedex.cmp.R.id.card_name));
        assertEquals("请假申请待审批", text(item(list, 2), com.rentedex.cmp.R.id.oa_card_title));
        // The quote row shows a fixed prefix, the quoted user's name, a colon and the quoted
        // content.
        assertEquals("回复 Demo User: 你好", text(item(list, 3), R.id.rc_item_quote_message_quote_content));
        assertEquals("审批通过", text(item(list, 4), R.id.tv_rc_item_robot_title));
        // The at text ends with U+3000, the ideographic space, after "@" and the name.
        assertEquals("@Demo User\u3000", text(item(list, 5), R.id.tv_rc_item_robot_at_content));
    }

    @Test
    public void eachInputPluginStartsItsPageWithTheGroupsData() throws Exception {
        env = new MsgEnv();
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        env.connectIm(main);
        // The storage and location permissions that the picture, file and location entries use are
        // granted before the board is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        RongyunManager.getInstance().startGroupChat(main, "g-100", "项目组");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idles the main looper so that work the chat posts during setup is done before the plugin
        // board is toggled.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.rc_plugin_toggle).performClick();
        ViewGroup board = chat.findViewById(R.id.rc_plugin_layout);
        List<String> started = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            board.getChildAt(i).performClick();
            if (i == 0) { // the picture entry asks: camera or album
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            }
            // Waits for the entry's activity, then takes it off the queue, so the next entry waits
            // on a new start.
            MsgEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            StackPageInfo page = (StackPageInfo) intent.getSerializableExtra("pageInfo");
            // Pages opened through StackPageInfo are recorded as "<label> <appId> <targetId>", for
            // example "<label> 6 g-100". Other entries are recorded by short class name, or by
            // data string when the intent has no component.
            JSONObject app = page == null ? null : new JSONObject(page.getParam());
            started.add(((TextView) board.getChildAt(i)).getText() + " " + (app != null ? app.getString("appId") + " "
                    + app.getJSONObject("params").getString("targetId") : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString()));
        }
        // The expected order is the board's child order, one entry per plugin button.
        assertEquals(Arrays.asList("图片 io.rong.imkit.plugin.image.PictureSelectorActivity", "文件 .plugins.file.ui.FileSelectActivity",
                "位置 io.rong.imkit.plugin.location.AMapLocationActivity", "新建协同 1 g-100", "表单 1 g-100", "新建会议 6 g-100",
                "新建日程 11 g-100", "新建任务 30 g-100", "瞩目会议 https://www.zhumu.com"), started);
    }

    /**
     * Messages of Li Si's chat forwarded to Wang Wu, one by one and combined: the picker lists him
     * by the name the office server gives, and the copies name him as their recipient.
     */
    @Test
    public void forwardedCopiesNameTheRecipient() throws Exception {
        env = new MsgEnv();
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        env.connectIm(main);
        // A message to "-1003" first gives that user a conversation, so it appears in the picker.
        // The check below drops it as the oldest message.
        RongIMClient.getInstance().sendMessage(Message.obtain("-1003", Conversation.ConversationType.PRIVATE, TextMessage.obtain("早")), null, null, null);
        RongyunManager.getInstance().startPrivateChat(main, "-1002", "Li Si");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (String text : new String[]{"你好", "周报已提交"}) {
            ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
            chat.findViewById(R.id.rc_send_toggle).performClick();
        }
        ListView list = chat.findViewById(R.id.rc_list);
        MsgEnv.await(() -> list.getAdapter().getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, item(list, 0), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // As in a long-press menu, the last item starts multi-select, and clicking row 1 selects
        // both sent messages.
        menu.getListView().performItemClick(null, menu.getListView().getCount() - 1, 0); // more: multi-select
        list.performItemClick(item(list, 1), 1, 1);
        ViewGroup bar = chat.findViewById(R.id.rc_more_actions);
        // With RongUtile's static users map empty, the picker must fetch the recipient's name from
        // the office server.
        ReflectionHelpers.<Map<?, ?>>getStaticField(RongUtile.class, "users").clear(); // as on a fresh install
        // Both actions run on the same selection, one by one first and then combined. Each opens
        // the picker for a result from the chat.
        for (int action : new int[]{com.rentedex.cmp.R.string.rong_item_by_item_forward, com.rentedex.cmp.R.string.rong_combine_forward}) {
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (chat.getString(action).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                    bar.getChildAt(i).performClick();
                }
            }
            ContactForwardActivity forward = Robolectric.buildActivity(ContactForwardActivity.class,
                    shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
            ListView chats = forward.findViewById(com.rentedex.cmp.R.id.contact_forward_list);
            for (int i = 0; i < chats.getCount(); i++) {
                if ("-1003".equals(((Conversation) chats.getItemAtPosition(i)).getTargetId())) {
                    int index = i;
                    // The row shows the name only once it has been fetched, so the test waits for
                    // it before clicking the row.
                    MsgEnv.await(() -> "Wang Wu".equals(((TextView) chats.getAdapter().getView(index, null, chats)).getText().toString()));
                    chats.performItemClick(chats.getAdapter().getView(i, null, chats), i, i);
                }
            }
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }

        // the two copies one by one and the combined one, after the earlier "早"
        List<Message> copies = new ArrayList<>();
        MsgEnv.await(() -> {
            copies.clear();
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "-1003", 10, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    // Newest first, so dropping the last element removes the earlier message to
                    // "-1003". That leaves the two copies and the combined message, 3 in all.
                    copies.addAll(messages.subList(0, Math.max(0, messages.size() - 1)));
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            return copies.size() == 3;
        });
        for (Message copy : copies) {
            // Every forwarded message's extra JSON must carry the recipient's id as "toId" and
            // name as "toName".
            JSONObject extra = new JSONObject(copy.getExtra());
            assertEquals("-1003", extra.getString("toId"));
            assertEquals("Wang Wu", extra.getString("toName"));
        }
    }

    /** While a forward's picker is open, a page's chat choice is handed back as the pick; once it is left, the choice opens the chat. */
    @Test
    public void whileAForwardIsPickedAPagesChatChoiceIsThePick() throws Exception {
        env = new MsgEnv();
        // The chat plugin is reached from this Cordova page, so the IM is connected with the page
        // as its activity.
        CordovaActivity page = env.openPage();
        env.connectIm(page);
        exec("forwardMessage", "{\"title\":\"周报\",\"content\":\"项目周报已提交\"}");
        // forwardMessage starts the picker from the page. Building it keeps the picker open when
        // the next plugin call arrives.
        ContactForwardActivity picker = Robolectric.buildActivity(ContactForwardActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // While the picker is open, startPrivateChat finishes the page with RESULT_OK and the
        // targetId, keeps the title in ContactForwardUtil, and starts no chat.
        exec("startPrivateChat", "{\"targetUserId\":\"-1003\",\"title\":\"Wang Wu\"}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("-1003", shadowOf(page).getResultIntent().getStringExtra("targetId"));
        assertEquals("Wang Wu", ContactForwardUtil.getInstance().getmTitle());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once back leaves the picker, the same call opens the conversation URI instead, with the
        // space in the title encoded as %20.
        picker.onBackPressed();
        exec("startPrivateChat", "{\"targetUserId\":\"-1003\",\"title\":\"Wang Wu\"}");
        assertEquals("rong://" + page.getPackageName() + "/conversation/private?targetId=-1003&title=Wang%20Wu",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The page calls the chat plugin's action as its script does, without waiting for an answer. */
    private static void exec(String action, String args) {
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        // Wraps the arguments in brackets to make the JSON array that exec takes, and sends them
        // to the newest CordovaWebView.
        views.get(views.size() - 1).getPluginManager().exec("CMPChatPlugin", action, action, "[" + args + "]");
    }

    private static void send(MessageContent content) {
        // Every message goes to "-1001", the user that connectIm signed in, so it arrives in that
        // user's chat with "-1002".
        RongIMClient.getInstance().sendMessage(Message.obtain("-1001", Conversation.ConversationType.PRIVATE, content), null, null, null);
    }

    private static View item(ListView list, int position) {
        // A new row view is built each time, since no convert view is passed.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
