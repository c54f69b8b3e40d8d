package com.rentedex.cmp.ui.serversite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

/** The office server stand-in for the server-address tests, on a free port below 8000 (a "dangerous" one). */
public class ServerSiteTestEnv {
    public final OfficeServer server;
    public final String port;

    public ServerSiteTestEnv() throws IOException, InterruptedException {
        SignInTestEnv.awaitEarlierImSignIns();
        ServerInfoManager.resetServerInfo();
        OfficeServer started = null;
        for (int p = 7100 + (int) (Math.random() * 800); started == null; p++) {
            try {
                started = OfficeServer.start(p, new File("stubs/officeserver/data"));
            } catch (IOException busy) {
                // next port
            }
        }
        server = started;
        port = String.valueOf(server.getPort());
    }

    /** Stores the stand-in as current server from its own checkEnv answer. */
    public ServerInfo storeServer() throws IOException {
        String reply = OkHttpRequestUtil.postSyncResponse(true, "http://127.0.0.1:" + port + "/mobile_portal/api/verification/checkEnv",
                "{}", 10000, null, null, false).body().string();
        ServerInfo info = ServerSiteCheckUtil.getServerBeanFromResult("http", "127.0.0.1", port, null, reply);
        ServerInfoManager.setServerInfo(info);
        return info;
    }

    /** Runs the main looper until done (network answers come from other threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Lets the throttled buttons take the next click. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Whether a toast showed this text (in the app's toast layout or a plain one). */
    public static boolean toasted(String message) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
            if (text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return ShadowToast.showedToast(message);
    }

    public static boolean toasted(int text) {
        return toasted(RuntimeEnvironment.getApplication().getString(text));
    }
}
