/*
 * Gson writes every field under its own name, so the saved JSON is keyed by field names, and
 * renaming a field drops that setting on the next load. serializationToSharee stores the whole
 * object, and loadConfigToSharee copies the stored fields into an existing instance.
 */
package com.rentedex.push.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The user's message-alert settings: receive at all, vibrate, sound, the daily receive window
 * ("HH:mm" or "HH:mm:ss"; none means all day) and the message types not to alert. Kept as JSON in
 * shared preferences.
 */
public class PushConfigParm {
    private static final String PREFS = "push_config";
    private static final String KEY = "push_config_parm";

    /**
     * Gson builds loaded objects through the no-argument constructor, so a saved JSON missing one
     * of these keys keeps the default true.
     */
    private boolean useReceive = true;
    private boolean vibrationRemind = true;
    private boolean soundRemind = true;
    private String startReceiveTime;
    private String endReceiveTime;
    /**
     * There is no setter, so this is assigned only when saved settings are loaded.
     */
    private String[] notAllowReceiveType;

    public boolean isUseReceive() {
        return useReceive;
    }

    public void setUseReceive(boolean useReceive) {
        this.useReceive = useReceive;
    }

    public boolean isVibrationRemind() {
        return vibrationRemind;
    }

    public void setVibrationRemind(boolean vibrationRemind) {
        this.vibrationRemind = vibrationRemind;
    }

    public boolean isSoundRemind() {
        return soundRemind;
    }

    public void setSoundRemind(boolean soundRemind) {
        this.soundRemind = soundRemind;
    }

    public String getStartReceiveTime() {
        return startReceiveTime;
    }

    public void setStartReceiveTime(String startReceiveTime) {
        this.startReceiveTime = startReceiveTime;
    }

    public String getEndReceiveTime() {
        return endReceiveTime;
    }

    public void setEndReceiveTime(String endReceiveTime) {
        this.endReceiveTime = endReceiveTime;
    }

    public String[] getNotAllowReceiveType() {
        return notAllowReceiveType;
    }

    public void serializationToSharee(Context context) {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        prefs(context).edit().putString(KEY, new Gson().toJson(this)).apply();
    }

    /** Loads the saved settings over this one; without saved settings it stays as it is. */
    public void loadConfigToSharee(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (json == null) {
            return;
        }
        // Fields are copied one by one into this instance, so code already holding it sees the
        // loaded values.
        PushConfigParm saved = new Gson().fromJson(json, PushConfigParm.class);
        useReceive = saved.useReceive;
        vibrationRemind = saved.vibrationRemind;
        soundRemind = saved.soundRemind;
        startReceiveTime = saved.startReceiveTime;
        endReceiveTime = saved.endReceiveTime;
        notAllowReceiveType = saved.notAllowReceiveType;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
