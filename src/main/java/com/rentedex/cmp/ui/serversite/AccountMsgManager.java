/*
 * Runs a poll loop on the main thread that feeds static state: the ids of accounts with unread
 * messages, the last message line and a round counter. Each poll reschedules itself, raises the
 * round and sends one request per associated account, collecting the answers in a map. When every
 * account has answered, finish checks that the round is still current, rebuilds the id set and the
 * line, and pushes the line to each registered listener. Stopping also raises the round, so
 * answers still in flight are dropped.
 */
package com.rentedex.cmp.ui.serversite;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the messages of the signed-in account's associated accounts. While polling runs, the
 * server of each account is asked for that user's message list every minute (with the token its
 * sign-in left); an account whose list holds an unread message has new messages. Listeners hear the
 * line the message list shows for the other units.
 */
public class AccountMsgManager {
    private static final long PERIOD = 60 * 1000L;
    /**
     * Because the handler is on the main looper, every poll runs on the main thread, and
     * removeCallbacks can cancel the pending one.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final List<OnChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Ids of the associated accounts whose last finished round found an unread message; assHasNew
     * reads it and finish rebuilds it.
     */
    private static final Set<String> withNew = ConcurrentHashMap.newKeySet();
    private static final Runnable POLL = AccountMsgManager::poll;
    /**
     * The last line sent to listeners, replayed to new ones. It is null until a round finishes,
     * and again after a stop.
     */
    private static String content;
    /**
     * Each poll and each stop raises this counter, and finish ignores answers from any round that
     * is no longer the latest.
     */
    private static int round;

    public interface OnChangeListener {
        void onMsgChange(String msgContent);
    }

    public static void registerChangeListener(OnChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A late listener gets the last known line at once instead of waiting up to a minute for
        // the next round.
        if (content != null) {
            listener.onMsgChange(content);
        }
    }

    public static void unRegisterChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    /** Whether the account's server reported unread messages at the last poll. */
    public static boolean assHasNew(AssociatedAccount account) {
        return account != null && account.getId() != null && withNew.contains(account.getId());
    }

    /** Polls now and then every minute. */
    public static void startPollAssociatedMsg() {
        // Removing first keeps a single poll chain even when start is called repeatedly.
        HANDLER.removeCallbacks(POLL);
        HANDLER.post(POLL);
    }

    public static void stopPollAssociatedMsg() {
        HANDLER.removeCallbacks(POLL);
        round++;
        withNew.clear();
        content = null;
    }

    private static void poll() {
        // The next poll is queued before this round's requests, so the period runs from the start
        // of each round and does not wait for answers. A round still open when the next one begins
        // is voided through round.
        HANDLER.postDelayed(POLL, PERIOD);
        final int thisRound = ++round;
        final List<AssociatedAccount> accounts = AssociatedAccountManager.queryAssociatedAccountOfCur();
        final Map<AssociatedAccount, Boolean> answers = new HashMap<>();
        // With no accounts, the round finishes at once with an empty map, which gives the
        // no-new-messages line; the loop then does nothing.
        if (accounts.isEmpty()) {
            finish(thisRound, answers);
        }
        for (final AssociatedAccount account : accounts) {
            ServerInfo server = ServerInfoManager.getServerInfo(account.getPKey());
            UserInfo user = CMPUserInfoManager.getUserInfoByServerIDAndUserId(account.getServerId(), account.getUserId());
            Map<String, String> headers = new HashMap<>();
            headers.put("ltoken", token(user));
            // An unknown server gives no URL. The account then counts as answered with no new
            // messages, so the round can still complete.
            String url = server == null ? null : M3UrlUtile.getRequestM3Path(server, "/api/message/classification") + "?bg=1";
            if (url == null) {
                answer(thisRound, answers, accounts.size(), account, false);
                continue;
            }
            // Each request waits at most 10000 ms; an error also counts as an answer with no new
            // messages.
            OkHttpRequestUtil.getAsync(url, 10000L, headers, new CMPStringHttpResponseHandler(false) {
                @Override
                public void onSuccess(String response) {
                    answer(thisRound, answers, accounts.size(), account, hasUnread(response));
                }

                @Override
                public void onError(JSONObject error) {
                    answer(thisRound, answers, accounts.size(), account, false);
                }
            });
        }
    }

    /**
     * Reads data.ltoken from the stored sign-in JSON. A null user, a missing sign-in result or
     * malformed JSON ends in the catch and gives an empty token.
     */
    private static String token(UserInfo user) {
        try {
            return new JSONObject(user.getLoginResult()).getJSONObject("data").optString("ltoken");
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasUnread(String response) {
        try {
            JSONArray items = new JSONObject(response).optJSONArray("data");
            // Stops at the first category whose latest message has status unread; missing data or
            // unparsable JSON gives false.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject latest = items.getJSONObject(i).optJSONObject("latestMessage");
                if (latest != null && "unread".equals(latest.optString("status"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void answer(int thisRound, Map<AssociatedAccount, Boolean> answers, int expected, AssociatedAccount account, boolean hasNew) {
        answers.put(account, hasNew);
        // The round completes when the map holds one answer per listed account; e.g. with three
        // accounts, the third answer calls finish.
        if (answers.size() == expected) {
            finish(thisRound, answers);
        }
    }

    /** Takes a finished round's answers (a later round or a stop voids it) and tells the listeners. */
    private static void finish(int thisRound, Map<AssociatedAccount, Boolean> answers) {
        if (thisRound != round) {
            return;
        }
        withNew.clear();
        String names = null;
        for (Map.Entry<AssociatedAccount, Boolean> entry : answers.entrySet()) {
            if (entry.getValue() && entry.getKey().getId() != null) {
                withNew.add(entry.getKey().getId());
                // The company short name is preferred; the original short name is the fallback
                // when it is empty.
                String name = TextUtils.isEmpty(entry.getKey().getCompanyShortName()) ? entry.getKey().getOriginShortName() : entry.getKey().getCompanyShortName();
                // Names are joined with 、 in the map's iteration order, e.g. unread accounts A and
                // B give A、B or B、A, which ass_new_msg then formats into the line.
                names = names == null ? name : names + "、" + name;
            }
        }
        BaseApplication app = BaseApplication.getInstance();
        content = names == null ? app.getString(R.string.no_new_msg_hint) : String.format(app.getString(R.string.ass_new_msg), names);
        for (OnChangeListener listener : listeners) {
            listener.onMsgChange(content);
        }
    }
}
