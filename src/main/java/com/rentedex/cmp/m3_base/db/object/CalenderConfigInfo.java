package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** Calendar sync settings. */
public class CalenderConfigInfo extends RealmObject {
    private boolean isAutoSync;
    private String apps;
    private String syncTime;
}
