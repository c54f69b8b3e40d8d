package com.rentedex.uc;

import android.app.Activity;
import android.app.Application;

import com.rentedex.cmp.plugins.uc.listener.CMPPacketListenerManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application as the chat (UC) part sees it: the running instance and its top activity.
 */
public abstract class AppContext extends Application {
    private static AppContext appContext;
    /** Set by the start screen once the app has been loaded. */
    public boolean isLoad;

    public static AppContext getInstance() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public abstract Activity getTopActivity();

    private final Map<String, String> memCache = new ConcurrentHashMap<>();

    /** A value kept in memory while the app runs (e.g. the chat server's "ip" and "port"), or null. */
    public String getMemCache(String key) {
        return memCache.get(key);
    }

    /** Keeps the value in memory; null forgets it. */
    public void setMemCache(String key, String value) {
        if (value == null) {
            memCache.remove(key);
        } else {
            memCache.put(key, value);
        }
    }

    /** Gets the packets of the native chat (UC) connection. */
    public final CMPPacketListenerManager packetListener = new CMPPacketListenerManager();

    /** The native chat's open connection; it throws while there is none, as when the chat is offline. */
    public XMPPConnection connection2() throws XMPPException {
        XMPPConnection connection = getUcXmppManager().getConnection();
        if (connection == null) {
            throw new XMPPException("the native chat is not connected");
        }
        return connection;
    }

    private UcXmppManager ucXmppManager;

    /** The native chat's connection manager. */
    public synchronized UcXmppManager getUcXmppManager() {
        if (ucXmppManager == null) {
            ucXmppManager = new UcXmppManager(this);
        }
        return ucXmppManager;
    }
}
