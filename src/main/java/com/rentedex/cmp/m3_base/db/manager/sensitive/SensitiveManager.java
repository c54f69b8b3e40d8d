package com.rentedex.cmp.m3_base.db.manager.sensitive;

import android.text.TextUtils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.SensitiveRealmObj;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The current server's sensitive words (stored as SensitiveRealmObj): whether a text holds one,
 * and the text with each replaced.
 */
public class SensitiveManager {
    public static boolean isHasSensitiveWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String[] word : words()) {
            if (text.contains(word[0])) {
                return true;
            }
        }
        return false;
    }

    /** Each sensitive word replaced by its replacement, or by as many "*" as it has characters. */
    public static String replaceSensitiveWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        for (String[] word : words()) {
            String replacement = word[1];
            if (TextUtils.isEmpty(replacement)) {
                replacement = new String(new char[word[0].length()]).replace('\0', '*');
            }
            text = text.replace(word[0], replacement);
        }
        return text;
    }

    /** {word, replacement} pairs of the current server, empty words left out. */
    private static List<String[]> words() {
        List<String[]> words = new ArrayList<>();
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            return words;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            for (SensitiveRealmObj obj : realm.where(SensitiveRealmObj.class).equalTo("serviceId", server.getServerID()).findAll()) {
                if (!TextUtils.isEmpty(obj.getWord())) {
                    words.add(new String[]{obj.getWord(), obj.getReplaceWord()});
                }
            }
        } finally {
            realm.close();
        }
        return words;
    }
}
