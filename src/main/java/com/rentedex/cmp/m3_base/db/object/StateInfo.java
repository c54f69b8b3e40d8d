package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** The app state reported to the server. */
public class StateInfo extends RealmObject {
    private String hideParams;

    public void setHideParams(String hideParams) {
        this.hideParams = hideParams;
    }
}
