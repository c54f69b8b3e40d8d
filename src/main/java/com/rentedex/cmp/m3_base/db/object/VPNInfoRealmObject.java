/*
 * Realm row of one server's VPN settings: a server key, VPN URL, user name, password, spaCode and
 * a spare field. Each field is read and written through a realmGet$ and realmSet$ pair that
 * touches only that field. The class has no primary key, so rows are unique per serverKey only if
 * callers keep them so.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A server's VPN account, its values encrypted by the caller. Accessors are in Realm's generated form. */
public class VPNInfoRealmObject extends RealmObject {
    private String serverKey;
    private String urlVPN;
    private String userNameVPN;
    private String pwVPN;
    private String spaCode;
    private String exit1;

    public String realmGet$serverKey() {
        return serverKey;
    }

    public void realmSet$serverKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String realmGet$urlVPN() {
        return urlVPN;
    }

    public void realmSet$urlVPN(String urlVPN) {
        this.urlVPN = urlVPN;
    }

    public String realmGet$userNameVPN() {
        return userNameVPN;
    }

    public void realmSet$userNameVPN(String userNameVPN) {
        this.userNameVPN = userNameVPN;
    }

    public String realmGet$pwVPN() {
        return pwVPN;
    }

    public void realmSet$pwVPN(String pwVPN) {
        this.pwVPN = pwVPN;
    }

    public String realmGet$spaCode() {
        return spaCode;
    }

    public void realmSet$spaCode(String spaCode) {
        this.spaCode = spaCode;
    }

    public String realmGet$exit1() {
        return exit1;
    }
}
