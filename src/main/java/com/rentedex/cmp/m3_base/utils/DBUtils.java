package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.m3_base.db.CMPRealmMigration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.realm.RealmConfiguration;

public class DBUtils {
    /**
     * The configuration of an encrypted realm file: at CMPRealmMigration.REALM_VERSION, so that an
     * older file is upgraded by CMPRealmMigration, with a 64-byte key made from the app and file.
     */
    public static RealmConfiguration getEncryptionRealmConfiguration(Context context, String name, Object module) {
        return new RealmConfiguration.Builder()
                .name(name)
                .modules(module)
                .schemaVersion(CMPRealmMigration.REALM_VERSION)
                .migration(CMPRealmMigration.getInstance())
                .encryptionKey(key(context.getPackageName() + "/" + name))
                .build();
    }

    private static byte[] key(String seed) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
