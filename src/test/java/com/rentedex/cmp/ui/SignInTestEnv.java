package com.rentedex.cmp.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import officeserver.OfficeServer;
import okhttp3.Response;

/**
 * The office-server stand-in on a free port with the app's server set to it, and the waits and
 * looks that the start and sign-in tests share.
 */
public class SignInTestEnv {
    public final OfficeServer server;

    public SignInTestEnv() throws Exception {
        awaitEarlierImSignIns();
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        String port = String.valueOf(server.getPort());
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        // an id of its own, so that no user an earlier test cached is taken for this one's
        object.setServerID("standin" + port);
        object.setJsonString("{\"serverID\":\"standin" + port + "\",\"serverVersion\":\"4.5.0\",\"model\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\""
                + port + "\",\"contextPath\":\"/rentedex\",\"serverurl\":\"" + ServerInfoManager.getServerUrl("http", "127.0.0.1", port, "4.5.0") + "\"}");
        ServerInfoManager.setServerInfoByRealm(object);
    }

    /**
     * Lets an IM sign-in that an earlier test started end (it sleeps 2 s after switching the app
     * key) and runs what it posted, before this test's server is set: it would sign this test's
     * users out, and its requests, unauthorised on this server, would drop this test's session.
     */
    public static void awaitEarlierImSignIns() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().startsWith("lambda$ucLogin"))) {
                thread.getKey().join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        CMPCheckUpdate.cancel();
        server.stop();
    }

    /** Signs demo in and keeps user, session and headers as the sign-in screen does. */
    public void signIn() throws Exception {
        signIn("demo", "demo123");
    }

    public void signIn(String name, String password) throws Exception {
        String url = ServerInfoManager.getServerInfo().getServerurl() + M3UrlUtile.getVersionedUrlPath("/api/verification/login");
        Response login = OkHttpRequestUtil.postSyncResponse(true, url, "{\"name\":\"" + name + "\",\"password\":\"" + password + "\"}", 0, "application/json", null, false);
        HeaderUtile.setCacheMapHander(login.headers().toMultimap());
        UserInfo user = new UserInfo();
        user.setServerID(ServerInfoManager.getServerInfo().getServerID());
        user.setLoginUrl(url);
        user.setLoginName(AndroidDesUtil.encode(name));
        user.setUserPassword(AndroidDesUtil.encode(password));
        LoginUtile.saveLoginResult(login.body().string(), user, true);
    }

    /** A new install's agreement and guide are behind it. */
    public static void pastFirstStart() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        app.getSharedPreferences().edit().putBoolean("IS_SHOW_PRIVACY_SYSTEM", false)
                .putBoolean("guide_finished_" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, true).commit();
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
        }
        fail("waited in vain for " + what);
    }

    /** The intent of the next screen of this class that the app starts (others are skipped). */
    public static Intent started(Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of the dialog on top, if it shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the latest toast. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(toast.getView());
    }

    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Clicks the view that shows the text in the dialog on top. */
    public static void clickInDialog(String text) {
        if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            fail("no " + text + " in " + dialogText());
        }
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
