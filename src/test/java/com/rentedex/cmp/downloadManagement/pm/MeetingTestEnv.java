/*
 * Brings up the meeting test setting in a fixed order. It waits for earlier sign-ins, then sets up
 * the encrypted default Realm, the server stub and its stored server info. Next it logs in over
 * HTTP and stores the session and user, then records this device's terminal code, grants storage
 * and installs the font package. Only then does it open a Cordova activity on meeting.html. Tests
 * speak for the page through exec and call. Every reply is added to one growing text buffer, and
 * pump collects replies from three places: the direct return of exec, the bridge's queued
 * messages, and the last script the web view evaluated. until drives the main looper on a
 * wall-clock deadline, and stop shuts down the singletons the meeting code starts.
 */
package com.rentedex.cmp.downloadManagement.pm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.utils.PMCommunicateUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingStateViewUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;
import officeserver.OfficeServer;
import okhttp3.Response;

/**
 * The state the meeting pages run in: the office server stand-in started, the app signed in to it
 * as "demo" (server, session, user), storage granted, the seal font app installed, and a page of
 * a Cordova activity whose calls and answers the tests read.
 */
public class MeetingTestEnv {
    public final OfficeServer server;
    public final String base;
    public final CordovaActivity host;
    /**
     * This device's terminal code, which connect uses to check membership on the meeting server.
     */
    public final String terminal;
    private final WebView webView;
    /**
     * The JavaScript interface the page would call as "_cordovaNative". Tests call it directly in
     * place of page script.
     */
    private final SystemWebViewEngine.ExposedJsApi bridge;
    /**
     * Only grows, so answer can find a reply however long ago it arrived.
     */
    private final StringBuilder answers = new StringBuilder();
    /**
     * Compared by reference, so the same evaluated script String is not added twice across pumps.
     */
    private String lastScript;
    /**
     * Counter that makes each callback id from call unique within this environment.
     */
    private int calls;

    public MeetingTestEnv() throws Exception {
        SignInTestEnv.awaitEarlierImSignIns();
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // The managers below write to this encrypted default Realm, so it must be set before
        // server info and user info are stored.
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        base = "http://127.0.0.1:" + server.getPort();
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("meeting" + server.getPort());
        object.setJsonString("{\"serverID\":\"meeting" + server.getPort() + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\""
                + server.getPort() + "\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", "" + server.getPort(), "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
        // A synchronous POST of the demo credentials. Its response headers are cached as a
        // multimap. The JSON data's "ticket" becomes the session id and "ltoken" the token.
        Response login = OkHttpRequestUtil.postSyncResponse(true, base + "/rentedex/rest/m3/login/verification",
                "{\"name\":\"demo\",\"password\":\"demo123\"}", 0, "application/json", null, false);
        HeaderUtile.setCacheMapHander(login.headers().toMultimap());
        JSONObject data = new JSONObject(login.body().string()).getJSONObject("data");
        SessionInfo session = new SessionInfo();
        session.setJsessionId(data.getString("ticket"));
        session.setToken(data.getString("ltoken"));
        CookieManager.setSession(session);
        UserInfo user = new UserInfo();
        user.setServerID("meeting" + server.getPort());
        user.setUserID("-1001");
        user.setUserName("Demo User");
        user.setLoginName("demo");
        CMPUserInfoManager.setUserInfo(user);
        // Read after server, session and user are stored, before the page opens.
        terminal = PMCommunicateUtils.getMyTerminalCode(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo font = new PackageInfo();
        font.packageName = "com.extend.mfont";
        shadowOf(context.getPackageManager()).installPackage(font);

        // The page is the newest CordovaWebView in WebviewManager's list, which is taken as this
        // activity's view. Its bridge is then looked up by name from the shadow web view.
        host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/meeting.html");
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        webView = (WebView) views.get(views.size() - 1).getView();
        bridge = (SystemWebViewEngine.ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /**
     * Shuts down the meeting client, the sync and the state-view singletons, and clears their
     * callback map, so later tests do not reach this page's callbacks. The server stops last.
     */
    public void stop() {
        PMCommunicateClient.getInstance().destroy();
        PMCommunicateUtils.getInstance().stopSync(RuntimeEnvironment.getApplication());
        PMMeetingStateViewUtils.getInstance().destroy();
        PMMeetingStateViewUtils.getInstance().getCallbackContextMap().clear();
        server.stop();
    }

    /** The page's call; answers what the page got at once. */
    public String exec(String service, String action, String callbackId, String args) {
        // A non-null direct reply is kept with the others. Null is returned as "".
        String answer = bridge.exec(service, action, callbackId, args);
        if (answer != null) {
            answers.append(answer);
        }
        return answer == null ? "" : answer;
    }

    /** The page calls the action and waits for an answer holding text; returns that answer. */
    public String call(String service, String action, String args, String text) throws Exception {
        // For example, the first call to "getData" gets callbackId "getData1".
        String callbackId = action + (++calls);
        exec(service, action, callbackId, args);
        return await(callbackId, text);
    }

    /** Runs the main thread until the page got, for the call, an answer holding text; returns it. */
    public String await(String callbackId, String text) throws Exception {
        // The second answer call pumps again. The match found by until is still there, because
        // answers is never trimmed.
        until(() -> answer(callbackId, text) != null);
        return answer(callbackId, text);
    }

    /** The page's answer to the call holding text, or null. */
    public String answer(String callbackId, String text) {
        pump();
        // Splitting on the callback prefix leaves each reply starting with its quoted callback id.
        // The closing quote in the match keeps "connect1" from matching "connect10". The first
        // reply that also contains text wins.
        for (String statement : answers.toString().split("cordova\\.callbackFromNative\\(")) {
            if (statement.startsWith("\"" + callbackId + "\"") && statement.contains(text)) {
                return statement;
            }
        }
        return null;
    }

    /** Runs what waits for the main thread, keeping what reaches the page. */
    public void pump() {
        // Replies the bridge queued for the page to fetch. They are taken before the looper runs.
        String queued = bridge.retrieveJsMessages();
        if (queued != null) {
            answers.append(queued);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Scripts evaluated while the looper ran. Only the latest one is visible, so one that is
        // replaced within a single idle is missed.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script != null && script != lastScript) {
            lastScript = script;
            answers.append(script);
        }
    }

    /** The page connects this device to meeting 8001 (PMCommunicatePlugin), as a member of its meeting server. */
    public void connect() throws Exception {
        // Joins group 8001 under the fixed callback id. It waits for the reply with that status
        // text, then until the meeting server lists this terminal in 8001.
        exec("PMCommunicatePlugin", "connect", "connect8001", "[{\"group\":\"8001\"}]");
        await("connect8001", "正在连接");
        until(() -> server.meetings().meetingServer().isMember("8001", terminal));
    }

    /** The meeting server's own message (channel pm_serv) to meeting 8001. */
    public void serverEvent(String cmd, String ext) throws Exception {
        JSONObject inner = new JSONObject().put("cmd", cmd).put("ext", ext);
        // The data field holds the inner command JSON as a string inside the outer envelope. The
        // envelope uses channel pm_serv and time 1, and is published to group 8001.
        server.meetings().meetingServer().publish("8001", "",
                new JSONObject().put("channel", "pm_serv").put("time", 1).put("data", inner.toString()).toString());
    }

    /** Another member's device in meeting 8001, speaking the meeting server's protocol. */
    public Peer peer(String user) throws Exception {
        // Connects straight to the meeting server's own port, not to the office server's HTTP
        // port.
        return new Peer(server.meetings().meetingServer().getPort(), user);
    }

    public static class Peer {
        private final BufferedReader in;
        private final Writer out;

        Peer(int port, String user) throws Exception {
            Socket socket = new Socket("127.0.0.1", port);
            // Reads time out after 20 s instead of waiting forever. The first line sent joins
            // group 8001 as user, with version "1.0".
            socket.setSoTimeout(20000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            send(new JSONObject().put("group", "8001").put("user", user).put("version", "1.0"));
        }

        public void send(JSONObject line) throws Exception {
            // Each message is one JSON object ending in a newline. The flush sends it at once.
            out.write(line + "\n");
            out.flush();
        }

        /** The next message holding text (others are skipped). */
        public JSONObject read(String text) throws Exception {
            String line;
            // Non-matching lines are read and dropped. End of stream raises IOException, and a 20
            // s silence raises the socket's timeout.
            while ((line = in.readLine()) != null) {
                if (line.contains(text)) {
                    return new JSONObject(line);
                }
            }
            throw new IOException("closed before " + text);
        }
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    public void until(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, not the looper's clock. The condition is checked
        // before each pump, so a condition that already holds returns at once. The 20 ms sleep
        // gives background threads time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            pump();
            Thread.sleep(20);
        }
    }
}
