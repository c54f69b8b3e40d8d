package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentedex.cmp.ui.main.conversation.MsgEnv;

import org.apache.cordova.CordovaActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.ClearMsgTextMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** A page calls the chat plugin through the plugin manager, signed in with the IM connected. */
@RunWith(RobolectricTestRunner.class)
public class CMPChatPluginTest {
    private MsgEnv env;
    private CordovaActivity page;

    @Before
    public void signInAndOpenAPage() throws Exception {
        env = new MsgEnv();
        page = env.openPage();
        env.connectIm(page);
    }

    @After
    public void stop() {
        env.server.stop();
    }

    private String call(String action, String args) throws Exception {
        return env.call("CMPChatPlugin", action, "[" + args + "]");
    }

    @Test
    public void startChatOpensTheChatOrGivesItsErrorCode() throws Exception {
        assertTrue(call("startChat", "{\"type\":\"private\",\"targetId\":\"-1002\",\"title\":\"Li Si\"}").contains(",true,1,"));
        assertEquals("rong://" + page.getPackageName() + "/conversation/private?targetId=-1002&title=Li%20Si",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        String wrong = call("startChat", "{\"type\":\"system\",\"targetId\":\"-1002\"}");
        assertTrue(wrong, wrong.contains(",false,") && wrong.contains("36008"));
    }

    @Test
    public void pinAndMuteAreKeptPerChat() throws Exception {
        send("在吗");
        assertTrue(call("setTopStatus", "{\"type\":\"private\",\"targetId\":\"-1002\",\"topStatus\":\"1\"}").contains(",true,"));
        assertTrue(call("setChatAlertStatus", "{\"type\":\"private\",\"targetId\":\"-1002\",\"alertStatus\":\"1\"}").contains(",true,"));
        String settings = call("getChatSettings", "{\"type\":\"private\",\"targetId\":\"-1002\"}");
        assertTrue(settings, settings.contains("{\"topStatus\":\"1\",\"alertStatus\":\"1\"}"));
    }

    @Test
    public void clearChatMessageLeavesAnEmptyHistory() throws Exception {
        send("第一条");
        send("第二条");
        assertTrue(call("clearChatMessage", "{\"type\":\"private\",\"targetId\":\"-1002\"}").contains(",true,"));
        MsgEnv.await(() -> {
            List<Message> history = new ArrayList<>();
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "-1002", 10, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    history.addAll(messages);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            return history.size() == 1 && history.get(0).getContent() instanceof ClearMsgTextMessage;
        });
    }

    @Test
    public void readActionsAnswerTheVersionTheConfigWithoutTokenAndTheTextHits() throws Exception {
        send("周报已提交");
        send("午饭吃什么");
        assertTrue(call("version", "").contains("{\"type\":\"rong\",\"version\":\"3.0\"}"));
        String config = call("getRongConfig", "");
        assertTrue(config, config.contains("\"ucType\":\"rong\"") && !config.contains("token") && !config.contains("ucRongAppKey"));
        String hits = call("searchMessage", "{\"targetId\":\"-1002\",\"keyword\":\"周报\",\"count\":10,\"conversationType\":\"private\"}");
        assertTrue(hits, hits.contains("周报已提交") && !hits.contains("午饭"));
    }

    @Test
    public void theNativeChatServersActionsAnswerAsOffline() throws Exception {
        String state = call("checkChatState", "");
        assertTrue(state, state.contains("\"state\":0"));
        String packet = call("sendPacket", "{\"data\":\"<iq type='get'/>\"}");
        assertTrue(packet, packet.contains(",false,") && packet.contains("36005"));
    }

    private static void send(String text) {
        RongIM.getInstance().sendMessage(Message.obtain("-1002", Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), null, null, null);
    }
}
