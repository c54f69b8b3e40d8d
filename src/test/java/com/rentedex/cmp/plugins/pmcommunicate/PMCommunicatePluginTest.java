/*
 * Checks the meeting plugin's connect and disconnect against MeetingTestEnv. A peer that joined
 * beforehand reads the "online" and "offline" notices, each carrying this device's terminal as
 * sender. The shared PMCommunicateClient singleton is then checked for its group after connecting
 * and for being disconnected at the end. stop() shuts the environment's server after every test.
 */
package com.rentedex.cmp.plugins.pmcommunicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The meeting page connects this device to the meeting's server, which the office server names,
 * and disconnects it; another member of the meeting sees it come and go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PMCommunicatePluginTest {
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
    public void connectsToTheMeetingServerAndDisconnects() throws Exception {
        // The peer is created before connect() so that it is already present to read the online
        // notice.
        MeetingTestEnv.Peer peer = env.peer("other-device_-1002");
        env.connect();
        assertEquals(env.terminal, peer.read("online").getString("sender"));
        assertEquals("8001", PMCommunicateClient.getInstance().getGroup());

        // Disconnect is called through the plugin by name with an empty argument array, as the
        // page calls it.
        env.call("PMCommunicatePlugin", "disconnect", "[]", "断开连接成功");
        assertEquals(env.terminal, peer.read("offline").getString("sender"));
        assertFalse(PMCommunicateClient.getInstance().isConnected());
    }
}
