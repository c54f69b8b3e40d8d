package com.rentedex.cmp.ui.main.conversation.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;

/**
 * Keeps the message list fresh while the main screen lives: from init it fetches the office
 * messages and reloads the chats at once and then every minute, until onDestroy.
 */
public class MsgDataAutoRefreshManager {
    private static final long PERIOD_MS = 60 * 1000L;
    private static MsgDataAutoRefreshManager instance;
    private static volatile boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ConversationInfoManager.getInstance().refreshDataFromV5(null);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public static synchronized MsgDataAutoRefreshManager getInstance(Context context) {
        if (instance == null) {
            instance = new MsgDataAutoRefreshManager();
        }
        return instance;
    }

    public static boolean isRunning() {
        return running;
    }

    /** Starts the fetching (from any thread); the first fetch asks for the whole list. */
    public void init() {
        if (running) {
            return;
        }
        running = true;
        V5DataSourceProvide.reset();
        handler.post(refresh);
    }

    public void onDestroy() {
        running = false;
        handler.removeCallbacks(refresh);
        synchronized (MsgDataAutoRefreshManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
