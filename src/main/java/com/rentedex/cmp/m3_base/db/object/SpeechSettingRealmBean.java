/*
 * Realm row of one user's speech-assistant settings: a start time and an end time kept as Strings,
 * and eight boolean switches read through getters. Booleans can't be null in Realm, so a row
 * created without setting them reads every switch as false; the time Strings read null until
 * written.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A user's speech-assistant settings ("serverID_userID"). */
public class SpeechSettingRealmBean extends RealmObject {
    /**
     * Primary key, so only one settings row exists per key value.
     */
    @PrimaryKey
    private String servieId_userID;
    private String startTime;
    private String endTime;
    private boolean autoAwake;
    private boolean onOff;
    private boolean onShow;
    private boolean mainSwitch;
    private boolean cultureSwitch;
    private boolean statisticsSwitch;
    private boolean arrangeSwitch;
    private boolean chartSwitch;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isAutoAwake() {
        return autoAwake;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public boolean isOnShow() {
        return onShow;
    }

    public boolean isMainSwitch() {
        return mainSwitch;
    }

    public boolean isCultureSwitch() {
        return cultureSwitch;
    }

    public boolean isStatisticsSwitch() {
        return statisticsSwitch;
    }

    public boolean isArrangeSwitch() {
        return arrangeSwitch;
    }

    public boolean isChartSwitch() {
        return chartSwitch;
    }
}
