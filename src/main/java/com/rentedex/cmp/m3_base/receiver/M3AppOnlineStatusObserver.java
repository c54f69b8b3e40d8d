/*
 * Tracks the CMPNetinfo object shared through ConnectionManager and forwards each real change to
 * the registered listeners. Server reports and network reports both update that one object under
 * the class lock. They return early when the value is unchanged, and otherwise post a dispatch to
 * the main looper. Listeners therefore run on the main thread and receive the same object each
 * time.
 */
package com.rentedex.cmp.m3_base.receiver;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.network.entity.CMPNetinfo;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners, on the main thread, when the network type or the server's reachability
 * changes. Requests report the server through notifyOnline / notifyOffline, the network receiver
 * reports the network.
 */
public class M3AppOnlineStatusObserver {
    /**
     * The two server states stored in CMPNetinfo; comparing against the stored value keeps
     * repeated reports of one state from reaching listeners.
     */
    private static final String SERVER_CONNECT = "connect";
    private static final String SERVER_DISCONNECT = "disconnect";

    /**
     * Copy-on-write, so dispatch can iterate while listeners add or remove themselves. The
     * contains check in the add method keeps each listener in the list at most once.
     */
    private static final List<OnM3AppOnlineStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public interface OnM3AppOnlineStatusChangeListener {
        void OnM3AppOnlineStatusChange(CMPNetinfo cmpNetinfo);
    }

    public static void addOnM3AppOnlineStatusChangeListener(OnM3AppOnlineStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnM3AppOnlineStatusChangeListener(OnM3AppOnlineStatusChangeListener listener) {
        listeners.remove(listener);
    }

    /** The server answered. */
    public static void notifyOnline() {
        setServerStatus(SERVER_CONNECT);
    }

    /** A request to url got no usable answer; code says why (e.g. -1001). */
    public static void notifyOffline(String code, String url) {
        LogUtils.e("M3AppOnlineStatusObserver", "offline " + code + " " + url);
        setServerStatus(SERVER_DISCONNECT);
    }

    /** The device's network changed to networkType. */
    static void notifyNetworkChange(String networkType) {
        CMPNetinfo netinfo = ConnectionManager.getCmpNetinfo();
        synchronized (M3AppOnlineStatusObserver.class) {
            // The check and the write happen together under the lock, so two reports of the same
            // new type dispatch only once. networkType must not be null, or equals throws here.
            if (networkType.equals(netinfo.getNetworkType())) {
                return;
            }
            netinfo.setNetworkType(networkType);
        }
        // Dispatch runs outside the lock, and the object is shared, not copied. A listener may
        // therefore see values already changed by a later report.
        dispatch(netinfo);
    }

    private static void setServerStatus(String status) {
        CMPNetinfo netinfo = ConnectionManager.getCmpNetinfo();
        synchronized (M3AppOnlineStatusObserver.class) {
            // Example: two notifyOffline calls in a row. The first stores disconnect and
            // dispatches; the second finds disconnect already set and returns.
            if (status.equals(netinfo.getServerStatus())) {
                return;
            }
            netinfo.setServerStatus(status);
        }
        dispatch(netinfo);
    }

    private static void dispatch(CMPNetinfo netinfo) {
        // Posted rather than run inline, so callers on request threads never run listener code
        // themselves.
        main.post(() -> {
            for (OnM3AppOnlineStatusChangeListener listener : listeners) {
                listener.OnM3AppOnlineStatusChange(netinfo);
            }
        });
    }
}
