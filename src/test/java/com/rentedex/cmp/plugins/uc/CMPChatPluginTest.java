/*
 * Drives CMPChatPlugin actions through MsgEnv's plugin call, with the user signed in, a page open
 * and the Rong IM connected. Replies are checked mostly by substrings, such as ",true," or an
 * error code. send and sendFile put messages into the IM directly through RongIM before the plugin
 * reads them. The native-chat tests first call nativeChat(), which swaps in a "local" environment
 * and connects a second user, lisi, over XMPP, so that packets sent by the plugin can be caught in
 * lisi's inbox and replies can be sent back. stop() closes the UC connection, disconnects lisi if
 * connected, then stops the server.
 */
package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.ui.UcChatActivity;
import com.rentedex.uc.utils.UCJumpUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.ClearMsgTextMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

/**
 * A page calls the chat plugin through the plugin manager, signed in with the IM connected. The
 * native chat's server runs in this JVM, whose TLS is then the JDK's: its MINA 2.0 stalls in TLS
 * when Conscrypt is the JVM's provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CMPChatPluginTest {
    /**
     * nativeChat replaces this with a "local" environment, so stop() stops the server of whichever
     * environment is current.
     */
    private MsgEnv env;
    private CordovaActivity page;
    /**
     * Null until nativeChat connects it; nativeChat also uses it as the marker that does its setup
     * only once per test.
     */
    private XMPPConnection lisi;
    private String lisiJid;

    @Before
    public void signInAndOpenAPage() throws Exception {
        env = new MsgEnv();
        page = env.openPage();
        env.connectIm(page);
    }

    @After
    public void stop() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Closes the native chat connection, passing the application as both arguments.
        UCJumpUtils.getInstance().closeUCConnection(app, app);
        if (lisi != null) {
            lisi.disconnect();
        }
        env.server.stop();
    }

    private WebView webView() {
        // The page's web view is taken as the last entry in the manager's list.
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        return (WebView) views.get(views.size() - 1).getView();
    }

    private String call(String action, String args) throws Exception {
        // Arguments are wrapped in a JSON array, so an empty args gives "[]".
        return env.call("CMPChatPlugin", action, "[" + args + "]");
    }

    @Test
    public void startChatOpensTheChatOrGivesItsErrorCode() throws Exception {
        // ",true,1," marks a successful private chat start; the started activity's data URI then
        // carries the type in its path and targetId and title as query, with the title's space
        // percent-encoded.
        assertTrue(call("startChat", "{\"type\":\"private\",\"targetId\":\"-1002\",\"title\":\"Li Si\"}").contains(",true,1,"));
        assertEquals("rong://" + page.getPackageName() + "/conversation/private?targetId=-1002&title=Li%20Si",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // "system" is not accepted as a chat type, so the reply must be a failure carrying 36008.
        String wrong = call("startChat", "{\"type\":\"system\",\"targetId\":\"-1002\"}");
        assertTrue(wrong, wrong.contains(",false,") && wrong.contains("36008"));
    }

    @Test
    public void startGroupChatAnswersThePage() throws Exception {
        assertTrue(call("startGroupChat", "{\"targetGroupId\":\"-3001\",\"title\":\"Team\"}").contains(",true,"));
    }

    @Test
    public void theFirstRequestForFileMessagesGivesTheLatestFiles() throws Exception {
        // Two file messages go into the private chat with -1002; a first request without paging
        // arguments must list both of them.
        sendFile("http://oa.test/files/plan.pdf");
        sendFile("http://oa.test/files/budget.xlsx");
        String files = call("getFileMessage", "{\"targetId\":\"-1002\",\"conversationType\":\"private\"}");
        assertTrue(files, files.contains("plan.pdf") && files.contains("budget.xlsx"));
    }

    @Test
    public void pinAndMuteAreKeptPerChat() throws Exception {
        // A message is sent first so that the private conversation exists before its settings
        // change.
        send("在吗");
        assertTrue(call("setTopStatus", "{\"type\":\"private\",\"targetId\":\"-1002\",\"topStatus\":\"1\"}").contains(",true,"));
        assertTrue(call("setChatAlertStatus", "{\"type\":\"private\",\"targetId\":\"-1002\",\"alertStatus\":\"1\"}").contains(",true,"));
        String settings = call("getChatSettings", "{\"type\":\"private\",\"targetId\":\"-1002\"}");
        // Pin and mute, both set to "1", must come back together in the settings of the same chat.
        assertTrue(settings, settings.contains("{\"topStatus\":\"1\",\"alertStatus\":\"1\"}"));
    }

    @Test
    public void aDiscussionChatIsMutedAsADiscussion() throws Exception {
        // Sending into discussion -4001 creates that conversation; the await then holds until the
        // local conversation table has a row for it, before muting.
        RongIM.getInstance().sendMessage(Message.obtain("-4001", Conversation.ConversationType.DISCUSSION, TextMessage.obtain("讨论一下")), null, null, null);
        MsgEnv.await(() -> ConversationInfoDao.getInstance().get("-4001") != null);
        assertTrue(call("setChatAlertStatus", "{\"type\":\"discussion\",\"targetId\":\"-4001\",\"alertStatus\":\"1\"}").contains(",true,"));
        List<Conversation.ConversationNotificationStatus> status = new ArrayList<>();
        // The notification status is read straight from RongIM rather than through the plugin, so
        // the test checks that the mute reached the IM as a discussion setting.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.DISCUSSION, "-4001", new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus s) {
                status.add(s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        MsgEnv.await(() -> !status.isEmpty());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status.get(0));
    }

    @Test
    public void clearChatMessageLeavesAnEmptyHistory() throws Exception {
        send("第一条");
        send("第二条");
        assertTrue(call("clearChatMessage", "{\"type\":\"private\",\"targetId\":\"-1002\"}").contains(",true,"));
        // Each retry asks for the latest 10 messages and idles the main looper so the callback can
        // run; the two texts must be gone, with a single ClearMsgTextMessage left in their place.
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
        // The version reply names the IM type and version; getRongConfig must give the type but
        // leave out the token and the app key.
        assertTrue(call("version", "").contains("{\"type\":\"rong\",\"version\":\"3.0\"}"));
        String config = call("getRongConfig", "");
        assertTrue(config, config.contains("\"ucType\":\"rong\"") && !config.contains("token") && !config.contains("ucRongAppKey"));
        // Only the message containing the keyword may be found, not the other one sent to the same
        // chat.
        String hits = call("searchMessage", "{\"targetId\":\"-1002\",\"keyword\":\"周报\",\"count\":10,\"conversationType\":\"private\"}");
        assertTrue(hits, hits.contains("周报已提交") && !hits.contains("午饭"));
    }

    @Test
    public void theNativeChatRefusesAWrongTokenThenSendsAndAnswersOverTheConnection() throws Exception {
        JSONObject demo = nativeChat();
        // With a wrong token, login still answers with its success text, but the chat state stays
        // 0, and the page is told through a chatStateListener event loaded into its web view.
        assertTrue(call("loginChat", demo.put("token", "wrong").toString()).contains("登录UC成功"));
        assertTrue(call("checkChatState", "").contains("\"state\":0"));
        MsgEnv.await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).contains("\"chatStateListener\",document,{\"state\":0}"));
        // While not connected, sendPacket fails with 36005.
        String offline = call("sendPacket", "{\"data\":\"<iq type='get'/>\"}");
        assertTrue(offline, offline.contains(",false,") && offline.contains("36005"));

        // This time nativeChat() skips its setup, because lisi is already set, and returns demo's
        // settings with the real token.
        call("loginChat", nativeChat().toString());
        SignInTestEnv.waitFor("the chat connection", () -> call("checkChatState", "").contains("\"state\":1"));
        PacketCollector inbox = lisiInbox();
        assertTrue(call("sendPacket", "{\"data\":\"<message to='" + lisiJid + "' type='chat'><body>在吗</body></message>\"}").contains(",true,"));
        // lisi must receive the body, sent from demo's bare jid with some resource appended.
        Packet got = inbox.nextResult(10_000);
        assertTrue(got.toXML(), got.toXML().contains("<body>在吗</body>") && got.getFrom().startsWith(demo.getString("jid") + "/"));
        // An iq with id disco1 goes to the server's domain; the reply must carry that id and a
        // result type, showing that the plugin returns the server's answer.
        String disco = call("sendPacket", "{\"data\":\"<iq type='get' id='disco1' to='" + StringUtils.parseServer(lisiJid)
                + "'><query xmlns='http://jabber.org/protocol/disco#info'/></iq>\",\"id\":\"disco1\"}");
        assertTrue(disco, disco.contains(",true,") && disco.contains("disco1") && disco.contains("result"));
    }

    @Test
    public void chatToOtherOpensTheNativeChatWhereBothWrite() throws Exception {
        JSONObject demo = nativeChat();
        call("loginChat", demo.toString());
        // Waits for state 1, then calls chatToOther as page JavaScript does, through the
        // _cordovaNative interface with callback id chat1, rather than through env.call.
        SignInTestEnv.waitFor("the chat connection", () -> call("checkChatState", "").contains("\"state\":1"));
        ((SystemWebViewEngine.ExposedJsApi) shadowOf(webView()).getJavascriptInterface("_cordovaNative"))
                .exec("CMPChatPlugin", "chatToOther", "chat1", "[{\"memberid\":\"-1002\",\"membername\":\"Li Si\"}]");
        // The chat activity the plugin started is built from its intent so that its views can be
        // driven.
        UcChatActivity chat = Robolectric.buildActivity(UcChatActivity.class, SignInTestEnv.started(UcChatActivity.class)).setup().get();
        // The collector is made before the send, since a smack collector only gathers packets that
        // arrive after it is created.
        PacketCollector inbox = lisiInbox();
        ((EditText) chat.findViewById(R.id.uc_chat_input)).setText("周五开会");
        chat.findViewById(R.id.uc_chat_send).performClick();
        assertTrue(inbox.nextResult(10_000).toXML().contains("<body>周五开会</body>"));
        // lisi replies to demo's jid; the message list must then show both texts in order, one per
        // line.
        org.jivesoftware.smack.packet.Message reply = new org.jivesoftware.smack.packet.Message(demo.getString("jid"));
        reply.setBody("收到");
        lisi.sendPacket(reply);
        MsgEnv.await(() -> SignInTestEnv.texts(chat.findViewById(R.id.uc_chat_messages)).equals("周五开会\n收到\n"));
    }

    private PacketCollector lisiInbox() {
        // Only message packets are collected, so presence and iq traffic reaching lisi is ignored.
        return lisi.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    /**
     * The server gives the native chat: demo signed in with a page open, lisi connected to the chat
     * server from a device of theirs; answers demo's chat settings from the sign-in.
     */
    private JSONObject nativeChat() throws Exception {
        if (lisi == null) {
            // Stops the current server and starts a "local" MsgEnv with a fresh page, so the chat
            // server runs in this JVM.
            env.server.stop();
            env = new MsgEnv("local");
            page = env.openPage();
            // lisi signs in at the office server's login endpoint to get their chat settings:
            // port, jid and token under data.ucInfo.
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + env.server.getPort() + "/rentedex/rest/m3/login/verification").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write("{\"name\":\"lisi\",\"password\":\"lisi123\"}".getBytes(StandardCharsets.UTF_8));
            // The "\\A" delimiter makes the Scanner read the whole response as one token.
            JSONObject uc = new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("ucInfo");
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", uc.getInt("port"), StringUtils.parseServer(uc.getString("jid")));
            config.setSelfSignedCertificateEnabled(true);
            // the run's first TLS sign-in may take longer than smack's 5 s on a busy machine
            SmackConfiguration.setPacketReplyTimeout(30_000);
            // connect() returns once TLS is up, but now and then the sign-in mechanisms that the server
            // sends after it never come, and smack would then sign in the old way, which the server
            // refuses: connect again until they come
            for (int tries = 0; tries < 3 && (lisi == null || !signInMechanismsCame(lisi)); tries++) {
                // The previous try's connection is closed before a new one is made; after three
                // tries, login goes ahead whether the mechanisms came or not.
                if (lisi != null) {
                    lisi.disconnect();
                }
                lisi = new XMPPConnection(config);
                lisi.connect();
            }
            // Logs in with the name part of the jid, the token as password and resource "test".
            lisi.login(StringUtils.parseName(uc.getString("jid")), uc.getString("token"), "test");
            lisiJid = uc.getString("jid");
        }
        // Demo's chat settings as saved by sign-in, parsed from their text into a new object, so a
        // caller's put("token", ...) changes only this copy.
        return new JSONObject(CMPUserInfoManager.getUcInfoJsonObj().toString());
    }

    private static boolean signInMechanismsCame(XMPPConnection connection) throws InterruptedException {
        // Checks every 20 ms for up to 5 s whether a non-anonymous mechanism has arrived; returns
        // false when the time runs out.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (connection.getSASLAuthentication().hasNonAnonymousAuthentication()) {
                return true;
            }
        }
        return false;
    }

    private static void send(String text) {
        // A private text to -1002, sent with no push content or callbacks.
        RongIM.getInstance().sendMessage(Message.obtain("-1002", Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), null, null, null);
    }

    private static void sendFile(String url) {
        RongIM.getInstance().sendMessage(Message.obtain("-1002", Conversation.ConversationType.PRIVATE, FileMessage.obtain(Uri.parse(url))), null, null, null);
    }
}
