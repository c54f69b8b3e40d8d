/*
 * Realm row for one person of the offline address book: twenty-six String fields naming the
 * person, their spellings, phones, email, post, department and addresses. It has no primary key,
 * so duplicate rows can coexist, and the getters below only read.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A person of the offline address book. */
public class OffUserRealmObj extends RealmObject {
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

    /**
     * Each getter returns the stored String as is; a field that was never written reads null.
     */
    public String getName() {
        return name;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public String getDepName() {
        return depName;
    }

    public String getPostName() {
        return postName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
