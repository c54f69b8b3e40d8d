/*
 * Checks that HeaderUtile builds request headers from the signed-in session and from the headers
 * the server sent back. The call helper sends a GET or POST through OkHttpRequestUtil and blocks
 * on a latch until either callback fires. On a sign-in reply it stores the response headers in
 * HeaderUtile. The test signs in, reads the headers built for one URL and makes a request to that
 * path. It then signs in again and expects a new Content-Ticket that matches the cached reply
 * headers.
 */
package com.rentedex.cmp.lib_http.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import officeserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HeaderUtileTest {
    private OfficeServer server;
    private String base;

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

    /** Sends a request; answers the reply's body, or null on error. */
    private String call(boolean post, String path, String body, boolean signIn) throws Exception {
        // The one-element array and the latch hand the result from the callback, which runs off
        // the test thread, back to this method; on error the slot stays null.
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        CMPThreadStringHttpResponseHandler handler = new CMPThreadStringHttpResponseHandler(true, true) {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
                if (signIn) {
                    // what LoginUtile does with a signed-in reply
                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                }
                done.countDown();
            }

            @Override
            public void onError(JSONObject error) {
                done.countDown();
            }
        };
        if (post) {
            OkHttpRequestUtil.postAsync("", base + path, body, 30000, "application/json", null, false, handler);
        } else {
            OkHttpRequestUtil.getAsync(base + path, handler);
        }
        // Fails the test if neither callback has fired within 20 seconds, instead of blocking
        // forever.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    /**
     * Posts the demo credentials to the login path and copies the reply's ticket into the
     * session's JSESSIONID and its ltoken into the token. It installs that session in
     * CookieManager and returns the reply's data object.
     */
    private JSONObject signIn() throws Exception {
        JSONObject data = new JSONObject(call(true, "/rentedex/rest/m3/login/verification",
                "{\"name\":\"demo\",\"password\":\"demo123\"}", true)).getJSONObject("data");
        SessionInfo session = new SessionInfo();
        session.setJsessionId(data.getString("ticket"));
        session.setToken(data.getString("ltoken"));
        CookieManager.setSession(session);
        return data;
    }

    @Test
    public void headersCarryTheSessionAndTheTicketsThatRepliesUpdate() throws Exception {
        JSONObject data = signIn();
        String url = base + "/seeyon/rest/m3/appManager/getCurrentUserAppList";
        // The asserts below expect ltoken to be the session token, and the Cookie header to join
        // JSESSIONID with the same Content-Ticket the map returns.
        Map<String, String> headers = HeaderUtile.getHander(null, url);
        String ticket = headers.get("Content-Ticket");
        assertEquals(data.getString("ltoken"), headers.get("ltoken"));
        assertTrue(headers.get("Cookie").contains("JSESSIONID=" + data.getString("ticket")));
        assertTrue(headers.get("Cookie").contains("Content-Ticket=" + ticket));
        // After sign-in, local data holds an Accessed_Timeout value ending in _1800.
        assertTrue(LocalDataUtile.getDataForKey("Accessed_Timeout").endsWith("_1800"));

        // the server takes the session and ticket back
        assertTrue(new JSONObject(call(false, "/seeyon/rest/m3/appManager/getCurrentUserAppList", null, false))
                .getJSONArray("data").length() > 0);

        // A second sign-in replaces the cached reply headers. The ticket in freshly built headers
        // must therefore differ from the first one and equal the first Content-Ticket value in the
        // cache.
        signIn();
        String newTicket = HeaderUtile.getHander(null, url).get("Content-Ticket");
        assertNotEquals(ticket, newTicket);
        assertEquals(HeaderUtile.getCacheMapHander().get("Content-Ticket").get(0), newTicket);
    }
}
