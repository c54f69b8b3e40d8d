/*
 * Realm row caching one IM user, keyed by keyId, with a user id, name, update time and seven spare
 * extra fields; group rows list these as members.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** An IM user cached on the device. */
public class RongUserInfoRealm extends RealmObject {
    @PrimaryKey
    private String keyId;
    private String sId;
    private String userId;
    private String name;
    private long updateTime;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;
    private String extra7;
}
