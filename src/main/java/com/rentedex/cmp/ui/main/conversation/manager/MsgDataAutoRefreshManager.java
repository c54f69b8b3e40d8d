package com.rentedex.cmp.ui.main.conversation.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;
import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

/**
 * Keeps the message list fresh while the main screen lives: from init it fetches the office
 * messages and reloads the chats at once and then every minute, until onDestroy. A fetch that
 * brings the greeting or an unread smart message shows it over the screen that started it, as
 * the message tab's own refresh does.
 */
public class MsgDataAutoRefreshManager {
    private static final long PERIOD_MS = 60 * 1000L;
    private static MsgDataAutoRefreshManager instance;
    private static volatile boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final CMPResultCallback<String> popUps = new CMPResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onError(CMPErrorCode error) {
        }

        @Override
        public void onDo(Object result) {
            CMPIntentUtil.toMessagePopActivity(context instanceof Activity ? (Activity) context : null, result);
        }

        @Override
        public void onImportant(Object result) {
            GreetingAndSmartMsgUtil.getInstance().addMsg(result);
            GreetingAndSmartMsgUtil.getInstance().showMsgPage(context);
        }
    };
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ConversationInfoManager.getInstance().refreshDataFromV5(popUps);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    private MsgDataAutoRefreshManager(Context context) {
        this.context = context;
    }

    public static synchronized MsgDataAutoRefreshManager getInstance(Context context) {
        if (instance == null) {
            instance = new MsgDataAutoRefreshManager(context);
        }
        return instance;
    }

    public static boolean isRunning() {
        return running;
    }

    /** Starts the fetching (from any thread); the first fetch asks for the whole list. */
    public void init() {
        synchronized (MsgDataAutoRefreshManager.class) {
            // a screen destroyed before its start thread got here starts nothing
            if (running || instance != this) {
                return;
            }
            running = true;
            V5DataSourceProvide.reset();
            handler.post(refresh);
        }
    }

    public void onDestroy() {
        synchronized (MsgDataAutoRefreshManager.class) {
            running = false;
            handler.removeCallbacks(refresh);
            if (instance == this) {
                instance = null;
            }
        }
    }
}
