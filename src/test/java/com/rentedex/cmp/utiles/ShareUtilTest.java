package com.rentedex.cmp.utiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.manager.user.LoginUtile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** After sign-in the app reads the server's share settings, then answers which ways of sharing each app allows. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Test
    public void theSignedInUsersShareSettingsAnswerPerApp() throws Exception {
        MeetingTestEnv env = new MeetingTestEnv();
        try {
            assertTrue(ShareUtil.getPermissionedKeyByAppId("1").isEmpty());
            LoginUtile.initBgRequest(RuntimeEnvironment.getApplication());
            env.until(() -> !ShareUtil.getPermissionedKeyByAppId("1").isEmpty());

            // the server's settings for app 1: wechat true, collect "true", print false
            assertEquals(new HashSet<>(Arrays.asList("wechat", "collect")), ShareUtil.getPermissionedKeyByAppId("1"));
            assertTrue(ShareUtil.getPermissionedKeyByAppId("2").isEmpty());
        } finally {
            env.server.stop();
        }
    }
}
