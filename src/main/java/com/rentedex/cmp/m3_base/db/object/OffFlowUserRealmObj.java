/*
 * Realm row for one person of the frequent list of the offline address book, with the same
 * twenty-six String fields as OffUserRealmObj. It has no primary key, so Realm keeps identical
 * rows as separate rows, and any lookup has to query by field values such as userID or id.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A frequent person of the offline address book. */
public class OffFlowUserRealmObj extends RealmObject {
    private String serverID;
    private String userID;
    private String id;
    private String name;
    private String sortID;
    private String nameSpell;
    private String nameFpell;
    private String nameChartFSpell;
    private String mobilePhone;
    private String tel;
    private String email;
    private String elevelName;
    private String postName;
    private String depName;
    private String deputyPostNames;
    private String parentDepts;
    private String aID;
    private String workadds;
    private String wx;
    private String wb;
    private String homeadds;
    private String port;
    private String adds;
    private String depId;
    private String internal;
    private String ins;
}
