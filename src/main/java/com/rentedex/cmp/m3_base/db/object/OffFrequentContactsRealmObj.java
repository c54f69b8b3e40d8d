/*
 * Realm row for one frequent contact, keyed by pKey. It holds the person's department, account,
 * job, level, post and contact details, custom fields, an itemJson string and four spare fields.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A frequent contact picked by scanning. */
public class OffFrequentContactsRealmObj extends RealmObject {
    /**
     * Primary key, so Realm allows only one row per pKey; how pKey is built is up to the writer.
     */
    @PrimaryKey
    private String pKey;
    private String id;
    private String name;
    private String iconUrl;
    private String code;
    private String departmentId;
    private String departmentName;
    private String accountId;
    private String accName;
    private String accShortName;
    private String accMotto;
    private String jobNumber;
    private String levelName;
    private String postName;
    private String postId;
    private String levelId;
    private String tel;
    private String email;
    private String nameSpell;
    private String officeNumber;
    private String isVjoin;
    private String vjoinOrgName;
    private String vjoinAccName;
    private String customFields;
    private String itemJson;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
}
