/*
 * Robolectric tests call CMPShellPlugin through MeetingTestEnv: version and channel answers, a
 * version check against an update server saved through CMPServerPlugin, and opening the returned
 * download URL as a VIEW intent.
 */
package com.rentedex.cmp.plugins.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page asks the app shell for its version and channel, checks for a new client and opens its download. */
@RunWith(RobolectricTestRunner.class)
public class CMPShellPluginTest {
    private MeetingTestEnv env;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
    }

    @After
    public void stop() {
        env.server.stop();
    }

    @Test
    public void answersVersionAndChannel() throws Exception {
        // The version value must equal M3StaticValue.CHECK_UPDATE_VERSION, and the build string is
        // fixed.
        env.call("CMPShellPlugin", "version", "[]", "true,1,[{\"value\":\"" + M3StaticValue.CHECK_UPDATE_VERSION + "\",\"build\":\"2026-08-01 00:00\"}");
        env.call("CMPShellPlugin", "channel", "[]", "true,1,[\"\"]");
    }

    @Test
    public void checkVersionAsksTheUpdateServerAndOpenDownloadUrlOpensThePackage() throws Exception {
        // The saved server must carry an updateServer URL under env.base, which checkVersion then
        // asks.
        env.exec("CMPServerPlugin", "saveServerInfo", "save1", "[" + CMPServerPluginTest.server(env, ",\"updateServer\":{\"url\":\"" + env.base + "/update\"}") + "]");
        String url = env.base + "/update/m3-4.6.0.apk";
        // The answer escapes slashes as \/ in JSON, so the expected URL is escaped the same way.
        env.call("CMPShellPlugin", "checkVersion", "[]", "\"lastversion\":\"4.6.0\",\"msgcode\":4,\"downloadurl\":\"" + url.replace("/", "\\/"));

        env.exec("CMPShellPlugin", "openDownloadUrl", "open1", "[{\"url\":\"" + url + "\"}]");
        Intent opened = shadowOf(env.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void checkVersionWithoutUpdateServerAnswersMinus1111() throws Exception {
        // Without a saved update server, checkVersion must give the error callback with code
        // -1111.
        env.call("CMPShellPlugin", "checkVersion", "[]", "false,9,[{\"code\":-1111");
    }
}
