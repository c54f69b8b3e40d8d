/*
 * Sends requests through OkHttpRequestUtil and collects each outcome in a Result handler that
 * waits on a latch. It covers four cases: a successful reply from the office-server stub, a 404
 * that carries the caller's request id, a refused connection that gives -1001 with request id
 * "def" and marks the server disconnected, and -1009 when there is no active network.
 */
package com.rentedex.cmp.lib_http.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPBaseHttpResponseHandlerTest {
    private OfficeServer server;
    private String base;

    /** Waits for the reply on the handler's own thread. */
    static class Result extends CMPThreadStringHttpResponseHandler {
        /**
         * Either callback counts down once. await asserts that one of them arrived within 20 s and
         * returns this so fields can be read in a chain.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        JSONObject error;

        Result() {
            super(true, false);
        }

        @Override
        public void onSuccess(String response) {
            body = response;
            done.countDown();
        }

        @Override
        public void onError(JSONObject e) {
            error = e;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void repliesAndFailuresReachSuccessOrErrorWithTheHandlersCodes() throws Exception {
        Result ok = new Result();
        OkHttpRequestUtil.postAsync(true, base + "/mobile_portal/api/verification/checkEnv", "{}", 10000, ok);
        assertNull(ok.await().error);
        // The stub's checkEnv reply has data.identifier "standin-office-1".
        assertEquals("standin-office-1", new JSONObject(ok.body).getJSONObject("data").getString("identifier"));

        Result notFound = new Result();
        OkHttpRequestUtil.getAsync("r1", base + "/no/such/path", 0, null, notFound);
        // A 404 status reaches onError with code "404" and the request id "r1" passed to getAsync.
        assertEquals("404", notFound.await().error.getString("code"));
        assertEquals("r1", notFound.error.getString("requestID"));

        int closedPort;
        // Binds a free port and closes it again, so a request to that port is very likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result refused = new Result();
        // This overload takes no request id, and its errors report "def".
        OkHttpRequestUtil.getAsync("http://127.0.0.1:" + closedPort + "/x", refused);
        assertEquals(-1001, refused.await().error.getInt("code"));
        assertEquals("def", refused.error.getString("requestID"));
        // Polls for at most 200 × 10 ms = 2 s for the status to change.
        for (int i = 0; i < 200 && !"disconnect".equals(ConnectionManager.getCmpNetinfo().getServerStatus()); i++) {
            Thread.sleep(10); // the offline report follows the error callback
        }
        assertEquals("disconnect", ConnectionManager.getCmpNetinfo().getServerStatus());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same request to the closed port fails with -1009 instead of
        // -1001.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result offline = new Result();
        OkHttpRequestUtil.getAsync("http://127.0.0.1:" + closedPort + "/x", offline);
        assertEquals(-1009, offline.await().error.getInt("code"));
    }
}
