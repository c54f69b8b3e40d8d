package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** Calendar sync settings. */
public class CalenderConfigInfo extends RealmObject {
    private boolean isAutoSync;
    private String apps;
    private String syncTime;

    public boolean isAutoSync() {
        return isAutoSync;
    }

    /** The app ids whose events are synced, comma separated. */
    public String getApps() {
        return apps;
    }

    /** When the last sync ran (ms as text); null before the first. */
    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
