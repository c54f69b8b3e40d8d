/*
 * Realm row for the signed-in session: its session id, token, base URL and token valid time.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** The signed-in session. */
public class SessionInfoRealmObject extends RealmObject {
    private String jsessionId;
    private String token;
    private String baseUrl;
    private long tokenValidTime;
}
