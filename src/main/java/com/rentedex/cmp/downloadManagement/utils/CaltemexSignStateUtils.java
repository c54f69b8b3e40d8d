package com.rentedex.cmp.downloadManagement.utils;

import android.app.Dialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per signing (a key), the user's handwriting notes when the document opened and when it
 * was last saved, so that the signing screens can tell whether the user changed or saved it. Also
 * holds the signing dialog on screen, for the page that closes it.
 */
public class CaltemexSignStateUtils {

    private static class State {
        String originId;
        String originNodes;
        String curNodes;
    }

    private static class CaltemexSignStateUtilsHolder {
        private static final CaltemexSignStateUtils sInstance = new CaltemexSignStateUtils();
    }

    public static CaltemexSignStateUtils getInstance() {
        return CaltemexSignStateUtilsHolder.sInstance;
    }

    private final Map<String, State> mStates = new ConcurrentHashMap<>();
    private Dialog mContentSignDialog;

    private CaltemexSignStateUtils() {
    }

    public static String getUniqueKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * The signing options as name to value ("submit", "Return", "stickyNotes" and the pages'
     * addresses...); empty for none.
     */
    public static Map<String, String> parseOptInfo(JSONObject optInfo) {
        Map<String, String> map = new HashMap<>();
        if (optInfo != null) {
            Iterator<String> keys = optInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, optInfo.optString(key));
            }
        }
        return map;
    }

    public void setContentSignDialog(Dialog dialog) {
        mContentSignDialog = dialog;
    }

    public Dialog getContentSignDialog() {
        return mContentSignDialog;
    }

    /**
     * The document (originId) opened with these notes; nothing is saved yet.
     */
    public void setNodesOrigin(String key, String originId, String notes) {
        if (key == null) {
            return;
        }
        State state = new State();
        state.originId = originId;
        state.originNodes = notes;
        mStates.put(key, state);
    }

    /**
     * The notes the document was saved with.
     */
    public void setNodesCur(String key, String notes) {
        State state = key == null ? null : mStates.get(key);
        if (state != null) {
            state.curNodes = notes;
        }
    }

    /**
     * Whether the document was saved with other notes than it opened with.
     */
    public boolean isChanged(String key) {
        return getSignResult(key, true).isChanged();
    }

    /**
     * Whether these notes differ from the last saved ones (or, before any save, from those it
     * opened with).
     */
    public boolean isChangedAfterSave(String key, String notes) {
        State state = key == null ? null : mStates.get(key);
        if (state == null) {
            return false;
        }
        String saved = state.curNodes != null ? state.curNodes : state.originNodes;
        return saved == null ? notes != null && !notes.isEmpty() : !saved.equals(notes);
    }

    /**
     * The signing's result; unchanged for an unknown key.
     */
    public CaltemexSignResult getSignResult(String key, boolean contentSign) {
        State state = key == null ? null : mStates.get(key);
        return state == null ? new CaltemexSignResult(null, null, null, contentSign)
                : new CaltemexSignResult(state.originId, state.originNodes, state.curNodes, contentSign);
    }
}
