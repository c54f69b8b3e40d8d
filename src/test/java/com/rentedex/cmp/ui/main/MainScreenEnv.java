package com.rentedex.cmp.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogQueue;
import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.manager.MsgDataAutoRefreshManager;
import com.rentedex.cmp.ui.ImportantMsgActivity;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.adapter.TabHelper;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.speech.data.manager.SmartMessageManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

/**
 * The main screen as the program reaches it: the office-server stand-in stored as server (from its
 * checkEnv answer), "demo" signed in through LoginUtile (config, nav, app packages), then
 * MainActivity opened with the sign-in's intent.
 */
public class MainScreenEnv {
    public final OfficeServer server;
    public final String base;
    public ActivityController<? extends MainActivity> controller;
    public MainActivity main;

    public MainScreenEnv() throws Exception {
        this("demo", "demo123");
    }

    public MainScreenEnv(String account, String password) throws Exception {
        SignInTestEnv.awaitEarlierImSignIns();
        // the main screen's first fetch brings the session's greeting and smart message; an earlier
        // test's main screen, never closed, would keep its own fetching, its fetch would hold this
        // one back, and its greeting page the next greeting and the ordered dialogs
        MsgDataAutoRefreshManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
        SmartMessageManager.getInstance().onDestory(); // its polling, too, keeps the first caller's callback
        ReflectionHelpers.setStaticField(V5DataSourceProvide.class, "lastRefresh", 0L);
        GreetingAndSmartMsgUtil.getInstance().currentMsgPageIsClose();
        // the local broadcasts outlive each test's application, with the receivers of earlier
        // tests' main screens that were never closed ("showNextMsg" would reach them all)
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        OrderedDialogQueue.reset();
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        String port = String.valueOf(server.getPort());
        base = "http://127.0.0.1:" + port;
        String reply = OkHttpRequestUtil.postSyncResponse(true, base + "/mobile_portal/api/verification/checkEnv",
                "{}", 10000, null, null, false).body().string();
        ServerInfoManager.setServerInfo(ServerSiteCheckUtil.getServerBeanFromResult("http", "127.0.0.1", port, null, reply));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = new boolean[2];
        LoginUtile.LoginListener listener = new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
                done[0] = done[1] = true;
            }

            @Override
            protected void onError(CMPErrorCode content) {
                done[0] = true;
                System.out.println("sign-in failed: " + content.getCode() + " " + content.getMessage());
            }
        };
        listener.account = account;
        listener.passWord = password;
        new LoginUtile(host).login(listener);
        await(() -> done[0]);
        assertTrue("signed in", done[1]);
    }

    /** Opens the main screen with the sign-in's intent plus the extras given (key, value pairs). */
    public MainActivity open(Class<? extends MainActivity> type, Object... extras) throws Exception {
        Intent intent = new Intent().putExtra("isPush", false).putExtra("fastLogin", false);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], String.valueOf(extras[i + 1]));
            }
        }
        controller = Robolectric.buildActivity(type, intent).setup();
        main = controller.get();
        await(() -> main.mTabLayout.getTabCount() > 0);
        return main;
    }

    /** The main screen's tabs and their page stacks. */
    public TabHelper tabs() {
        return main.tabHelper;
    }

    /** The page the current tab shows. */
    public LifecycleFragment page() {
        return main.tabHelper.curList;
    }

    /** Taps the bottom tab at the position. */
    public void tap(int position) throws InterruptedException {
        main.mTabLayout.getTabAt(position).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page's web view address once it loaded one. */
    public static String url(FragmentWeb page) throws InterruptedException {
        await(() -> page.getAppView() != null && page.getAppView().getCurrUrl() != null && !page.getAppView().getCurrUrl().isEmpty());
        return page.getAppView().getCurrUrl();
    }

    /** The page calls the plugin's action as its script does; answers what reached the page for the call. */
    public static String call(FragmentWeb page, String service, String action, String args) throws InterruptedException {
        WebView view = (WebView) page.getAppView().getView();
        SystemWebViewEngine.ExposedJsApi bridge = (SystemWebViewEngine.ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        String id = action + System.nanoTime();
        StringBuilder answers = new StringBuilder(String.valueOf(bridge.exec(service, action, id, args)));
        await(() -> {
            answers.append(bridge.retrieveJsMessages()).append(shadowOf(view).getLastEvaluatedJavascript());
            return answers.indexOf("\"" + id + "\"") >= 0;
        });
        for (String answer : answers.toString().split("cordova\\.callbackFromNative\\(")) {
            if (answer.startsWith("\"" + id + "\"")) {
                return answer;
            }
        }
        return answers.toString();
    }

    /** Whether a toast showed this text (the app's toast layout or a plain one). */
    public static boolean toasted(int text) {
        String message = RuntimeEnvironment.getApplication().getString(text);
        return ShadowToast.showedCustomToast(message, R.id.tv_toast) || ShadowToast.showedToast(message);
    }

    /** Whether an update of the app packages runs (CMPCheckUpdate holds its download group). */
    public static void updating(boolean on) throws Exception {
        Field group = CMPCheckUpdate.class.getDeclaredField("groupKey");
        group.setAccessible(true);
        group.set(null, on ? "update" : null);
    }

    /** The user closes the sign-in's greeting page, which holds the screen's later asks (ordered dialogs, a push's page) until then. */
    public static void closeGreeting() throws Exception {
        ActivityController<ImportantMsgActivity> page = Robolectric.buildActivity(ImportantMsgActivity.class,
                SignInTestEnv.started(ImportantMsgActivity.class)).setup();
        page.get().findViewById(R.id.tv_important_close).performClick();
        page.pause().stop().destroy();
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(condition.getAsBoolean());
    }
}
