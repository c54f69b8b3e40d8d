/*
 * Keeps a single connection to the meeting server for the whole app. connect stores the meeting's
 * address and group, and a pooled thread then opens the socket, sends the join line, publishes the
 * writer and reads lines until the socket ends. That thread passes each state to the connection
 * listeners and turns each received line into a PMMessage for the message listeners and then for
 * routeMeetingEvent. mSocket marks the current connection: a thread whose socket was replaced or
 * closed stops reporting, so an old attempt cannot announce a failure or disconnection after a
 * newer connect. init must run before connect, because the join line and file opening use its
 * context.
 */
package com.rentedex.cmp.downloadManagement.pm.communicate;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.constant.Constants;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.domain.PMMessage;
import com.rentedex.cmp.downloadManagement.pm.communicate.manager.PMIConnectionListener;
import com.rentedex.cmp.downloadManagement.pm.communicate.manager.PMIMessageListener;
import com.rentedex.cmp.downloadManagement.pm.model.PMCommunicateData;
import com.rentedex.cmp.downloadManagement.pm.utils.PMCommunicateUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingStateViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMOpenFileUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMSyncScreenUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection to the meeting server: one socket, joined to the meeting (the group) under this
 * device's terminal code. Messages go both ways as one JSON object a line: first the client's
 * {"group", "user", "version"}, then {"receiver", "data", "extAttr"} to send and {"msgType",
 * "sender", "receiver", "data", "extAttr"} received. Received messages go to the message
 * listeners, and the meeting's own events (started, votes, sync applications and stops, sync
 * invitations) to PMMeetingStateViewUtils, which tells the pages.
 */
public class PMCommunicateClient {
    private static final String TAG = "PMCommunicateClient";
    /**
     * Milliseconds socket.connect waits before the attempt fails.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * Holder class: the single instance is created the first time getInstance runs, and class
     * loading makes that thread-safe.
     */
    private static class PMCommunicateClientHolder {
        private static final PMCommunicateClient sInstance = new PMCommunicateClient();
    }

    public static PMCommunicateClient getInstance() {
        return PMCommunicateClientHolder.sInstance;
    }

    private PMCommunicateClient() {
    }

    /**
     * Copy-on-write lists let the connection thread iterate while pages add or remove listeners,
     * with no lock and no ConcurrentModificationException.
     */
    private final List<PMIConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<PMIMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private String mVersion;
    private String mHost;
    private int mPort;
    private String mGroup = "";
    /**
     * The socket of the current connection attempt, or null. It is guarded by this object's lock,
     * and background threads compare it with their own socket to learn whether they are still
     * current.
     */
    private Socket mSocket;
    /**
     * Set only after the join line has gone out, so non-null means joined; isConnected and
     * sendMessage rely on that.
     */
    private Writer mWriter;

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Leaves any earlier meeting and connects to this one in the background; the connection
     * listeners hear how it goes.
     */
    public synchronized void connect(String version, String host, int port, String group) {
        // Closing first clears mSocket, so the thread of any earlier connection finds itself
        // superseded and ends without telling the listeners.
        closeSocket();
        mVersion = version;
        mHost = host;
        mPort = port;
        mGroup = group;
        // The socket is created and made current here under the lock rather than on the worker, so
        // a disconnect or newer connect that follows at once can already close it.
        final Socket socket = new Socket();
        mSocket = socket;
        Constants.CACHED_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                runConnection(socket, version, host, port, group);
            }
        });
    }

    /**
     * Connects again to the last meeting, unless connected.
     */
    public synchronized void reConnect() {
        // isConnected is also false while an attempt is still connecting, since mWriter is set
        // only after the join line. destroy clears mHost, so nothing reconnects after it.
        if (!isConnected() && !TextUtils.isEmpty(mHost)) {
            connect(mVersion, mHost, mPort, mGroup);
        }
    }

    public synchronized boolean isConnected() {
        return mWriter != null;
    }

    /**
     * The meeting joined (its id), "" before any.
     */
    public String getGroup() {
        return mGroup;
    }

    /**
     * Closes the connection; true when none is left open.
     */
    public synchronized boolean disconnected() {
        closeSocket();
        // closeSocket always leaves mSocket null, so this returns true.
        return mSocket == null;
    }

    /**
     * Closes the connection and forgets the meeting and the listeners.
     */
    public synchronized void destroy() {
        // The listeners are cleared too, so a later connect reports to no one until pages register
        // again.
        closeSocket();
        mHost = null;
        mGroup = "";
        mConnectionListeners.clear();
        mMessageListeners.clear();
    }

    public boolean sendMessage(PMMessage message) {
        try {
            // The JSON is built outside the lock; a null receiver or extAttr is sent as an empty
            // string.
            JSONObject line = new JSONObject();
            line.put("receiver", message.getReceiver() == null ? "" : message.getReceiver());
            line.put("data", message.getData());
            line.put("extAttr", message.getExtAttr() == null ? "" : message.getExtAttr());
            // Writing under the lock keeps lines from different threads whole and stops
            // closeSocket from swapping the writer mid-write. false comes back when not joined or
            // when writing throws.
            synchronized (this) {
                if (mWriter == null) {
                    return false;
                }
                // Each message ends with a newline, the same line framing the read loop uses.
                mWriter.write(line.toString() + "\n");
                mWriter.flush();
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    public void addConnectionListener(PMIConnectionListener listener) {
        // Null and an already registered listener are ignored, so registering twice does not
        // deliver twice.
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(PMIConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public void addMessageListener(PMIMessageListener listener) {
        if (listener != null && !mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(PMIMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    /**
     * Not synchronized itself, because every caller holds the lock. Clearing mSocket and mWriter
     * before close makes isConnected false at once. Closing the socket makes the worker's blocking
     * connect or readLine throw, which ends that thread.
     */
    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        mWriter = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
        }
    }

    /** Closes the socket if it is still the current one; false when a newer one took its place. */
    private synchronized boolean closeIfCurrent(Socket socket) {
        if (socket != mSocket) {
            return false;
        }
        closeSocket();
        return true;
    }

    /**
     * Runs on a pool thread for one socket: announce connecting, connect and join, publish the
     * writer if still current, announce connected, then read until the stream ends.
     */
    private void runConnection(Socket socket, String version, String host, int port, String group) {
        for (PMIConnectionListener listener : mConnectionListeners) {
            try {
                // A RemoteException from one listener is swallowed so the rest still hear the
                // event.
                listener.onConnecting(0);
            } catch (RemoteException ignored) {
            }
        }
        BufferedReader reader;
        try {
            // Blocks for up to CONNECT_TIMEOUT; unknown hosts, refusals and timeouts all land in
            // the catch below.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            JSONObject join = new JSONObject();
            join.put("group", group);
            join.put("user", PMCommunicateUtils.getMyTerminalCode(mContext));
            join.put("version", version);
            // The join line is written before mWriter is published, so nothing sent through
            // sendMessage can reach the server ahead of it.
            writer.write(join.toString() + "\n");
            writer.flush();
            synchronized (this) {
                // If connect, disconnected or destroy replaced the socket in the meantime, this
                // attempt closes quietly and tells no listener.
                if (socket != mSocket) {
                    socket.close();
                    return;
                }
                mWriter = writer;
            }
        } catch (Exception e) {
            // Only the current attempt reports a failure. For example, connect to A, then connect
            // to B before A's ten-second timeout: closing A's socket makes its connect throw,
            // closeIfCurrent(A) is false, and only B's outcome is announced.
            if (closeIfCurrent(socket)) {
                for (PMIConnectionListener listener : mConnectionListeners) {
                    try {
                        // String.valueOf turns a null exception message into the text null.
                        listener.onConnectFailed(String.valueOf(e.getMessage()));
                    } catch (RemoteException ignored) {
                    }
                }
            }
            return;
        }
        for (PMIConnectionListener listener : mConnectionListeners) {
            try {
                listener.onConnected();
            } catch (RemoteException ignored) {
            }
        }
        try {
            String line;
            // readLine returns null when the server closes the stream. A locally closed socket, or
            // a line that is not a JSON object, throws instead. Either way the loop ends and the
            // connection is treated as closed.
            while ((line = reader.readLine()) != null) {
                JSONObject object = new JSONObject(line);
                PMMessage message = new PMMessage();
                // Missing fields take defaults: msgType becomes TYPE_MESSAGE and the strings
                // become empty.
                message.setMsgType(object.optInt("msgType", PMMessage.TYPE_MESSAGE));
                message.setSender(object.optString("sender"));
                message.setReceiver(object.optString("receiver"));
                message.setData(object.optString("data"));
                message.setExtAttr(object.optString("extAttr"));
                // Each listener runs in its own try, so one that throws neither skips the others
                // nor ends the read loop.
                for (PMIMessageListener listener : mMessageListeners) {
                    try {
                        listener.onReceived(message);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                    }
                }
                // Meeting events are handled after the listeners, still on this reading thread.
                routeMeetingEvent(message);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        // onDisconnected reaches the listeners only when the server or an error ended the current
        // connection, not after a local close or a newer connect.
        if (closeIfCurrent(socket)) {
            for (PMIConnectionListener listener : mConnectionListeners) {
                try {
                    listener.onDisconnected("closed");
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * The meeting's events: from the server (meeting started, vote started or reset, a sync
     * application received, sync stopped) and from the presider (sync stopped, an invitation to
     * follow the presider's screen, which opens the locked reader when it answers this device's
     * request or the meeting forces it, and otherwise tells the pages that they can join).
     */
    private void routeMeetingEvent(PMMessage message) {
        // Only data messages with a payload carry meeting events; member state messages stop here.
        if (message.getMsgType() != PMMessage.TYPE_MESSAGE || TextUtils.isEmpty(message.getData())) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(message.getData());
            // A payload that parseData cannot turn into a command is ignored.
            PMCommunicateData data = PMCommunicateUtils.parseData(payload);
            if (data == null) {
                return;
            }
            PMMeetingStateViewUtils views = PMMeetingStateViewUtils.getInstance();
            String cmd = data.getCmd();
            if (PMCommunicateUtils.isServerData(payload)) {
                // ext is parsed only when it starts like a JSON object. Otherwise an empty object
                // makes the defaults below apply, so meetingId falls back to the joined group and
                // voteId to empty.
                JSONObject ext = TextUtils.isEmpty(data.getExt()) || !data.getExt().startsWith("{") ? new JSONObject() : new JSONObject(data.getExt());
                if (PMCommunicateData.CMD_MEETING_STARTED.equals(cmd)) {
                    views.showMeetingStartedDialog();
                } else if (PMCommunicateData.CMD_VOTE_STARTED.equals(cmd) && !views.isInReader()) {
                    views.showVoteStartedDialog(ext.optString("meetingId", mGroup), ext.optString("voteId"));
                } else if (PMCommunicateData.CMD_VOTE_RESET.equals(cmd)) {
                    views.resetVote(ext.optString("meetingId", mGroup), ext.optString("voteId"));
                } else if (PMCommunicateData.CMD_SYNC_APPLY_RECV.equals(cmd)) {
                    views.receiveSyncApply(mGroup);
                } else if (PMCommunicateData.CMD_STOP_SYNC.equals(cmd)) {
                    views.stopSyncScreen(mGroup);
                }
            } else if (PMCommunicateUtils.isGlobalData(payload)) {
                if (PMCommunicateData.CMD_STOP_SYNC.equals(cmd)) {
                    views.stopSyncScreen(mGroup);
                } else if (PMCommunicateData.CMD_INVITE_SYNC.equals(cmd) && !TextUtils.isEmpty(data.getOfp())) {
                    // A receiver is set when the invitation was addressed to this device. A
                    // broadcast invitation opens the reader only when sync is forced; otherwise
                    // the pages just learn that they may join.
                    if (!TextUtils.isEmpty(message.getReceiver()) || PMSyncScreenUtils.getInstance().isForceSync()) {
                        PMCommunicateUtils.getInstance().setPresiderId(message.getSender());
                        PMCommunicateUtils.getInstance().setPresiderName(data.getUser());
                        // The presider is recorded before opening. The material's JSON gets
                        // syncLocked and the orientation added, so the opened reader follows the
                        // presider; a malformed ofp falls to the catch below.
                        JSONObject attach = new JSONObject(data.getOfp());
                        attach.put("syncLocked", true);
                        attach.put("orientation", data.getOrien());
                        PMOpenFileUtils.open(mContext, attach);
                    } else {
                        views.canJoinSync(mGroup);
                    }
                }
            }
        } catch (Exception e) {
            // Errors stay with this message: the read loop and the connection carry on.
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }
}
