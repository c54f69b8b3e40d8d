package com.rentedex.uc;

import android.content.Intent;
import android.text.TextUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The native chat's (UC) XMPP connection, made from the sign-in that UCJumpUtils keeps in the app's
 * memory ("ip", "port", "jid", "token"): signed in as the jid with the token, its packets handed to
 * AppContext.packetListener. Each change of the connection is sent as the UC_CONNECTION broadcast,
 * "type" 1 connected, 0 not. The network work runs on a thread of its own, one step at a time.
 */
public class UcXmppManager {
    public static final String ACTION_UC_CONNECTION = "com.rentedex.mobile.android.UC_CONNECTION";
    private final AppContext appContext;
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private volatile XMPPConnection connection;

    UcXmppManager(AppContext appContext) {
        this.appContext = appContext;
        worker.allowCoreThreadTimeOut(true);
    }

    /** The signed-in connection, or null. */
    public XMPPConnection getConnection() {
        XMPPConnection current = connection;
        return current != null && current.isConnected() && current.isAuthenticated() ? current : null;
    }

    /** Signs in with the kept sign-in, unless signed in already or there is none. */
    public void connect() {
        worker.execute(() -> {
            String ip = appContext.getMemCache("ip");
            String jid = appContext.getMemCache("jid");
            String token = appContext.getMemCache("token");
            if (getConnection() != null || TextUtils.isEmpty(ip) || TextUtils.isEmpty(jid) || TextUtils.isEmpty(token)) {
                return;
            }
            XMPPConnection next = null;
            try {
                ConnectionConfiguration config = new ConnectionConfiguration(ip, Integer.parseInt(appContext.getMemCache("port")), StringUtils.parseServer(jid));
                // the chat server of an office is its own, with a self-signed certificate
                config.setSelfSignedCertificateEnabled(true);
                // reconnecting is the pages' call (checkChatState)
                config.setReconnectionAllowed(false);
                next = new XMPPConnection(config);
                next.connect();
                next.login(StringUtils.parseName(jid), token, "mobile");
                next.addPacketListener(appContext.packetListener, null);
                next.addConnectionListener(new Closed(next));
                connection = next;
                broadcast(1);
            } catch (Exception e) {
                if (next != null) {
                    next.disconnect();
                }
                broadcast(0);
            }
        });
    }

    /** Ends the connection. */
    public void disconnect() {
        final XMPPConnection last = connection;
        connection = null;
        worker.execute(() -> {
            XMPPConnection current = connection;
            connection = null;
            if (last != null) {
                last.disconnect();
            }
            if (current != null) {
                current.disconnect();
            }
        });
    }

    private void broadcast(int type) {
        appContext.sendBroadcast(new Intent(ACTION_UC_CONNECTION).setPackage(appContext.getPackageName()).putExtra("type", type));
    }

    /** A connection that closes while in use: the chat went offline. */
    private class Closed implements ConnectionListener {
        private final XMPPConnection watched;

        Closed(XMPPConnection watched) {
            this.watched = watched;
        }

        private void closed() {
            if (connection == watched) {
                connection = null;
                broadcast(0);
            }
        }

        @Override
        public void connectionClosed() {
            closed();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            closed();
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    }
}
