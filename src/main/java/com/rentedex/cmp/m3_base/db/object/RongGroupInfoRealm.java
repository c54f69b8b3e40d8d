/*
 * Realm row caching one IM group, keyed by keyId, with its name, update time, seven spare fields
 * and a member list of cached user rows.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** An IM group cached on the device. */
public class RongGroupInfoRealm extends RealmObject {
    @PrimaryKey
    private String keyId;
    private String sId;
    private String gId;
    private String name;
    private RealmList<RongUserInfoRealm> member;
    private long updateTime;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;
    private String extra7;
}
