/*
 * Stores an AssociatedAccount twice: its key fields as separate columns for queries, and the whole
 * object as JSON in ext1. setAssAcc fills both. getAssAcc rebuilds the account from the JSON, then
 * overwrites five of its fields from the columns.
 */
package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An associated account of another server: localServerId is the key of its server's stored
 * ServerInfo, ext1 the whole AssociatedAccount as JSON.
 */
public class AssociatedAccountRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    private String groupId;
    private String userId;
    private String localServerId;
    private long lastGetMessageTime;
    private String desc;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String ext6;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLocalServerId() {
        return localServerId;
    }

    /** The stored account. */
    public AssociatedAccount getAssAcc() {
        // When ext1 yields no object, an empty account is used, so the column values below still
        // come back.
        AssociatedAccount account = GsonUtil.fromJson(ext1, AssociatedAccount.class);
        if (account == null) {
            account = new AssociatedAccount();
        }
        // Columns win over the JSON: a groupId column of g2 with g1 inside ext1 returns g2.
        // localServerId is not copied back, so the account keeps whatever key its JSON held.
        account.setId(id);
        account.setGroupId(groupId);
        account.setUserId(userId);
        account.setDesc(desc);
        account.setLastGetMessageTime(lastGetMessageTime);
        return account;
    }

    public void setAssAcc(AssociatedAccount account) {
        id = account.getId();
        groupId = account.getGroupId();
        userId = account.getUserId();
        localServerId = account.getPKey();
        lastGetMessageTime = account.getLastGetMessageTime();
        desc = account.getDesc();
        ext1 = GsonUtil.toJson(account);
    }
}
