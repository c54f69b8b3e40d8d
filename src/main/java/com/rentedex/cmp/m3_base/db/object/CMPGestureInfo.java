/*
 * Realm row for one user's gesture password, keyed by pKey and tied to a server and user, with a
 * show flag, a time interval and six spare text fields.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A user's gesture password. */
public class CMPGestureInfo extends RealmObject {
    @PrimaryKey
    private String pKey;
    private String serverID;
    private String userID;
    private String userName;
    private String password;
    private boolean showGesture;
    private long timeInterval;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String ext6;
}
