package com.rentedex.cmp.ui.main.conversation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.RongyunManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import officeserver.OfficeServer;
import okhttp3.Response;

/**
 * The state the message jobs run in: the office-server stand-in started and "demo" signed in to it
 * (server, session, user, app list) as the login keeps them; connectIm then signs in to the IM as
 * the login's next step does.
 */
public class MsgEnv {
    public final OfficeServer server;
    private final StringBuilder answers = new StringBuilder();
    private WebView page;
    private SystemWebViewEngine.ExposedJsApi bridge;
    private String lastScript;
    private int calls;

    public MsgEnv() throws Exception {
        this("rong");
    }

    /** With the chat the server gives: "rong" (the IM) or "local" (its chat server). */
    public MsgEnv(String chat) throws Exception {
        SignInTestEnv.awaitEarlierImSignIns();
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(context, "myrealm.realm", new CMPDefaultRealmModule()));
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        server.useChat(chat);
        String port = String.valueOf(server.getPort());
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("msg" + port);
        object.setJsonString("{\"serverID\":\"msg" + port + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\""
                + port + "\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", port, "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
        String url = "http://127.0.0.1:" + port + "/rentedex/rest/m3/login/verification";
        Response login = OkHttpRequestUtil.postSyncResponse(true, url, "{\"name\":\"demo\",\"password\":\"demo123\"}", 0, "application/json", null, false);
        HeaderUtile.setCacheMapHander(login.headers().toMultimap());
        UserInfo user = new UserInfo();
        user.setServerID("msg" + port);
        user.setLoginName("demo");
        user.setLoginUrl(url);
        user.setLoginResult(login.body().string());
        LoginUtile.saveLoginResult(user.getLoginResult(), user, true);
        CountDownLatch apps = new CountDownLatch(1);
        AppConfingManager.initAPPConfigFromService(null, false, new CMPResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                apps.countDown();
            }

            @Override
            public void onError(CMPErrorCode error) {
                apps.countDown();
            }
        });
        assertTrue(apps.await(10, TimeUnit.SECONDS));
        // the login's initAppDate step
        ConversationRealmUtile.clearConversationRealmConfiguration();
        ServerAppInfoManager.initAppInfo();
        ReflectionHelpers.setStaticField(V5DataSourceProvide.class, "lastRefresh", 0L); // an earlier test's fetch time
        V5DataSourceProvide.reset();
        // no chat is open: an earlier test's chat screen would read the messages that reach it
        ReflectionHelpers.<List<?>>getField(EventBus.getDefault(), "subscribers").removeIf(s -> s instanceof ConversationFragment);
    }

    /** The IM sign-in with the login's token, as the login's LOGIN_UC step starts it. */
    public void connectIm(Activity activity) throws Exception {
        RongIMClient.getInstance().logout(); // the IM client is static: an earlier test's connection is left
        CMPBackgroundRequestsManager.ucLogin(activity);
        await(() -> RongyunManager.getInstance().isRongConnection());
    }

    /** Opens a page of a Cordova activity, whose plugin calls run through the plugin manager (call). */
    public CordovaActivity openPage() {
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/m3datauprage.html?auto=false");
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        page = (WebView) views.get(views.size() - 1).getView();
        bridge = (SystemWebViewEngine.ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        return host;
    }

    /** The page calls the plugin's action and waits for its first answer ("id",status,...). */
    public String call(String service, String action, String args) throws Exception {
        String id = action + (++calls);
        String answer = bridge.exec(service, action, id, args);
        answers.append(answer == null ? "" : answer);
        await(() -> answer(id) != null);
        return answer(id);
    }

    private String answer(String id) {
        String queued = bridge.retrieveJsMessages();
        answers.append(queued == null ? "" : queued);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        if (script != null && !script.equals(lastScript)) {
            answers.append(lastScript = script);
        }
        for (String statement : answers.toString().split("cordova\\.callbackFromNative\\(")) {
            if (statement.startsWith("\"" + id + "\"")) {
                return statement;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
