/*
 * Keeps the accounts a user can switch between, stored as AssociatedAccountRealmObject records in
 * the default realm and linked by a shared groupId. The signed-in account's record is found by
 * matching the current ServerInfoManager server and CMPUserInfoManager user against the stored
 * records, and it joins a group when the first account is added to it. Each write opens and closes
 * its own realm instance, changes records inside one transaction, and then calls reset(), so the
 * next list query rebuilds the cached list. queryCur returns a detached copy, and the list query
 * returns a new list, so callers never hold the cached list or an object of a closed realm.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import android.text.TextUtils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.AssociatedAccountRealmObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The associated accounts (AssociatedAccountRealmObject in the default realm). The signed-in
 * account and the accounts it adds form a group (groupId), the signed-in account stored in it too,
 * so that from each of them the others are listed. A group left with one account is dropped. The
 * list of the signed-in account is remembered until reset() or a change.
 */
public class AssociatedAccountManager {
    /**
     * Key (serverId_userId, from curKey) of the signed-in account that the cache was built for;
     * volatile so a reset on one thread is seen by the others.
     */
    private static volatile String cacheKey;
    private static volatile List<AssociatedAccount> cache;

    /** Forgets the remembered list, e.g. when another account signs in. */
    public static void reset() {
        cache = null;
        cacheKey = null;
    }

    /** The record of the signed-in account, or null while it has no associated accounts. */
    public static AssociatedAccountRealmObject queryCur() {
        Realm realm = Realm.getDefaultInstance();
        try {
            AssociatedAccountRealmObject cur = findCur(realm);
            // copyFromRealm detaches the record, since a managed object can no longer be read once
            // the realm is closed in finally.
            return cur == null ? null : realm.copyFromRealm(cur);
        } finally {
            realm.close();
        }
    }

    /** The accounts associated with the signed-in account, without itself. */
    public static List<AssociatedAccount> queryAssociatedAccountOfCur() {
        String key = curKey();
        List<AssociatedAccount> list = cache;
        // The list is rebuilt when nothing is cached, when no account is signed in (a null key, so
        // it is rebuilt on every call), or when another account has signed in since the list was
        // built.
        if (list == null || key == null || !key.equals(cacheKey)) {
            list = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            try {
                AssociatedAccountRealmObject cur = findCur(realm);
                if (cur != null) {
                    for (AssociatedAccountRealmObject record : group(realm, cur.getGroupId())) {
                        // The signed-in account is a member of its own group, so it is skipped by
                        // its id.
                        if (!record.getId().equals(cur.getId())) {
                            list.add(record.getAssAcc());
                        }
                    }
                }
            } finally {
                realm.close();
            }
            cache = list;
            cacheKey = key;
        }
        // A fresh copy on each call, so a caller changing the list does not alter the cache.
        return new ArrayList<>(list);
    }

    public static boolean hasAssociatedAccount() {
        return !queryAssociatedAccountOfCur().isEmpty();
    }

    /** Adds the account to the signed-in account's group (replacing the same user of the same server). */
    public static void addAssociatedAccountToCur(AssociatedAccount account) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // Without a signed-in account there is no group to join, so nothing is stored and the
        // cache is left as it is.
        if (server == null || user == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            AssociatedAccountRealmObject cur = findCur(realm);
            // First associated account: the signed-in account gets its own record with a new id
            // and a new groupId, which the added account then joins, and its messages count as
            // seen until now.
            if (cur == null) {
                AssociatedAccount me = new AssociatedAccount();
                me.fill(server, user);
                me.setId(UUID.randomUUID().toString());
                me.setGroupId(UUID.randomUUID().toString());
                me.setLastGetMessageTime(System.currentTimeMillis());
                cur = new AssociatedAccountRealmObject();
                cur.setAssAcc(me);
                realm.insertOrUpdate(cur);
            }
            account.setGroupId(cur.getGroupId());
            account.setId(UUID.randomUUID().toString());
            // If the group already holds this user of this server, that record's id is taken over,
            // so the write below targets it instead of adding a second entry. For example,
            // re-adding user u1 of server S1 keeps the id already stored for u1 on S1.
            for (AssociatedAccountRealmObject record : group(realm, cur.getGroupId())) {
                AssociatedAccount other = record.getAssAcc();
                if (TextUtils.equals(other.getServerId(), account.getServerId()) && TextUtils.equals(other.getUserId(), account.getUserId())) {
                    account.setId(other.getId());
                }
            }
            if (TextUtils.isEmpty(account.getOriginShortName())) {
                account.setOriginShortName(account.getCompanyShortName());
            }
            // A zero time means it was never set; starting from now keeps older messages from
            // counting as new.
            if (account.getLastGetMessageTime() == 0) {
                account.setLastGetMessageTime(System.currentTimeMillis());
            }
            AssociatedAccountRealmObject record = new AssociatedAccountRealmObject();
            record.setAssAcc(account);
            realm.insertOrUpdate(record);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        // reset runs after the realm is closed, so the next list query reads the committed
        // records.
        reset();
    }

    /** Saves the changed account (same id); one not stored yet is added to the signed-in account's group. */
    public static void modifyAssociatedAccount(AssociatedAccount account) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // A null id cannot match a stored record, so such an account goes straight to being
            // added.
            AssociatedAccountRealmObject record = account.getId() == null ? null
                    : realm.where(AssociatedAccountRealmObject.class).equalTo("id", account.getId()).findFirst();
            if (record == null) {
                addAssociatedAccountToCur(account);
                return;
            }
            realm.beginTransaction();
            // The stored group overrides whatever groupId the caller set, so an edit cannot move
            // the account to another group.
            account.setGroupId(record.getGroupId());
            if (TextUtils.isEmpty(account.getOriginShortName())) {
                account.setOriginShortName(account.getCompanyShortName());
            }
            record.setAssAcc(account);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        reset();
    }

    public static void deleteAssociatedAccount(String id) {
        delete("id", id);
    }

    /** Drops the accounts of the server stored under this key. */
    public static void deleteAssociatedAccountOfServer(String serverKey) {
        delete("localServerId", serverKey);
    }

    /** The server stored under oldKey is now stored under newKey ("identifier_scheme://host:port"). */
    public static void updateAssociatedAccountOfServerKeyToNewKey(String oldKey, String newKey) {
        int scheme = newKey == null ? -1 : newKey.indexOf("://");
        int id = scheme < 0 ? -1 : newKey.lastIndexOf('_', scheme);
        int port = newKey == null ? -1 : newKey.lastIndexOf(':');
        if (id < 0 || port <= scheme) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Records are matched by their stored localServerId, and each one gets the new server
            // id and address parts.
            for (AssociatedAccountRealmObject record : realm.where(AssociatedAccountRealmObject.class).equalTo("localServerId", oldKey).findAll()) {
                AssociatedAccount account = record.getAssAcc();
                account.setServerId(newKey.substring(0, id));
                account.setSchema(newKey.substring(id + 1, scheme));
                account.setIp(newKey.substring(scheme + 3, port));
                account.setPort(newKey.substring(port + 1));
                record.setAssAcc(account);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        reset();
    }

    /**
     * Notes that the signed-in account's messages were seen until now and keeps its current
     * sign-in, before another account is switched to.
     */
    public static void upDateCurReceiveTime() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        Realm realm = Realm.getDefaultInstance();
        try {
            AssociatedAccountRealmObject cur = findCur(realm);
            // There is nothing to update when the signed-in account has no record. This also
            // covers a null server or user, so fill below never receives nulls.
            if (cur == null) {
                return;
            }
            realm.beginTransaction();
            AssociatedAccount me = cur.getAssAcc();
            // Refilling from the current server and user stores the sign-in as it is now, for
            // example a changed password or unit short name.
            me.fill(server, user);
            me.setLastGetMessageTime(System.currentTimeMillis());
            cur.setAssAcc(me);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        reset();
    }

    /**
     * Cache key serverId_userId, or null without a server or user, which keeps the list query from
     * ever using the cache.
     */
    private static String curKey() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        return server == null || user == null ? null : server.getServerID() + "_" + user.getUserID();
    }

    private static AssociatedAccountRealmObject findCur(Realm realm) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // No record can match without a user id.
        if (server == null || user == null || user.getUserID() == null) {
            return null;
        }
        // The same user id can exist on several servers, so records are also filtered by server
        // id; the first match is taken.
        for (AssociatedAccountRealmObject record : realm.where(AssociatedAccountRealmObject.class).equalTo("userId", user.getUserID()).findAll()) {
            if (TextUtils.equals(record.getAssAcc().getServerId(), server.getServerID())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Live results tied to the given realm; they must be read before that realm is closed.
     */
    private static RealmResults<AssociatedAccountRealmObject> group(Realm realm, String groupId) {
        return realm.where(AssociatedAccountRealmObject.class).equalTo("groupId", groupId).findAll();
    }

    /** Deletes the records with this value, then the groups left with one account. */
    private static void delete(String field, String value) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<AssociatedAccountRealmObject> records = realm.where(AssociatedAccountRealmObject.class).equalTo(field, value).findAll();
            // Group ids are collected before deleting, because deleted records can no longer be
            // read.
            Set<String> groups = new HashSet<>();
            for (AssociatedAccountRealmObject record : records) {
                groups.add(record.getGroupId());
            }
            records.deleteAllFromRealm();
            for (String groupId : groups) {
                RealmResults<AssociatedAccountRealmObject> left = group(realm, groupId);
                // A group of two that lost one member leaves a lone account with nobody to switch
                // to, so that account is removed too. Deleting one of three leaves two, and the
                // group stays.
                if (left.size() < 2) {
                    left.deleteAllFromRealm();
                }
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        reset();
    }
}
