/*
 * Realm row pairing one sensitive word with the word that replaces it, keyed by key and tagged
 * with a service id and type. Callers fill it through setters and read back the word and its
 * replacement.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A sensitive word and its replacement. */
public class SensitiveRealmObj extends RealmObject {
    @PrimaryKey
    private String key;
    private String serviceId;
    private String replaceWord;
    private String type;
    private String word;

    public String getReplaceWord() {
        return replaceWord;
    }

    public String getWord() {
        return word;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setReplaceWord(String replaceWord) {
        this.replaceWord = replaceWord;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
