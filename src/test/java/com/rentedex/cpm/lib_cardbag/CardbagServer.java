/*
 * Prepares a signed-in session for the card bag tests and offers helpers they share. signIn sets
 * up the encrypted Realm, starts the office server, saves it as the current server, then posts the
 * login. It copies the reply's headers, ticket and token into the HTTP layer, so later requests
 * made by app code carry the session. call sends requests as that user, await pumps the main
 * looper until a condition holds, and Page hosts a Cordova web view whose native bridge runs
 * plugin actions as a page would. stop shuts the server down after each test.
 */
package com.rentedex.cpm.lib_cardbag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import officeserver.OfficeServer;
import okhttp3.Response;

/**
 * The signed-in state the card bag tests start from: the office server stand-in on a free port,
 * stored as the current server, and the user demo signed in to it.
 */
public class CardbagServer {
    public final OfficeServer server;

    private CardbagServer(OfficeServer server) {
        this.server = server;
    }

    public static CardbagServer signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Realm is initialised and given its default configuration before ServerInfoManager stores
        // the server record below.
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        // The actual port is read back from the started server, and both the server ID and every
        // URL are built from it.
        OfficeServer server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        String port = String.valueOf(server.getPort());
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        // The server ID carries the port, so with port 51234 it is card_51234.
        object.setServerID("card_" + port);
        object.setJsonString("{\"serverID\":\"card_" + port + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\","
                + "\"port\":\"" + port + "\",\"serverurl\":\"http://127.0.0.1:" + port + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
        // A synchronous login post with a 10-second timeout. The reply's headers are cached for
        // later requests, and its data object supplies the ticket stored as the session ID and the
        // ltoken stored as the token.
        Response reply = OkHttpRequestUtil.postSyncResponse(true, "http://127.0.0.1:" + port + "/rentedex/rest/m3/login/verification",
                "{\"name\":\"demo\",\"password\":\"demo123\"}", 10000, "application/json", null, false);
        HeaderUtile.setCacheMapHander(reply.headers().toMultimap());
        JSONObject data = new JSONObject(reply.body().string()).getJSONObject("data");
        SessionInfo session = new SessionInfo();
        session.setJsessionId(data.getString("ticket"));
        session.setToken(data.getString("ltoken"));
        CookieManager.setSession(session);
        return new CardbagServer(server);
    }

    /** The server's answer to a card bag path (GET without a body), as the signed-in user. */
    public JSONObject call(String path, String body) throws Exception {
        String url = CardbagCommonType.getUrl(path);
        // A null body selects a GET. Any other body, even an empty one, is POSTed.
        String reply = body == null ? OkHttpRequestUtil.getSyncString(url, 10000) : OkHttpRequestUtil.postSyncString(url, body);
        return new JSONObject(reply);
    }

    /** Runs the main thread's messages until the condition holds (replies arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds from the call. Pending messages run before each check, so a
        // condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline passes; otherwise it sleeps 20 ms so that
            // background threads can deliver their replies.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A card bag page (createOcr.html), calling the card bag plugin as pages do. */
    public static class Page {
        /**
         * Field initialisers run before the constructor body, so the host activity already exists
         * when loadUrl is called.
         */
        public final CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        public final WebView webView;
        public final SystemWebViewEngine.ExposedJsApi bridge;

        public Page() {
            host.loadUrl("http://ocr.v5.cmp/v1.0.0/html/createOcr.html");
            // The last entry in the shared list of Cordova web views is taken as the one for this
            // host.
            List<CordovaWebView> views = WebviewManager.listCordovaWebView;
            webView = (WebView) views.get(views.size() - 1).getView();
            // _cordovaNative is the JavaScript interface name that Cordova's system web view
            // engine registers; page scripts call its exec.
            bridge = (SystemWebViewEngine.ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        }

        /** Runs the action with the arguments (a JSON array); answers the screen it opened. */
        public Intent open(String action, String args) {
            // The action name also serves as the callback ID. The intent returned is the next one
            // the host started, or null if the plugin started nothing.
            bridge.exec("CMPOcrCardPlugin", action, action, args);
            return shadowOf(host).getNextStartedActivity();
        }
    }

    public void stop() {
        server.stop();
    }
}
