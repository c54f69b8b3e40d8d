/*
 * Realm row holding the device's push tokens, one String per push service, each field named after
 * its service and read and written through its own getter and setter. A field stays null until its
 * setter runs, so a null token means none was written for that service. The class has no primary
 * key, so whether one row or several are kept is left to the callers.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** The push tokens of the device's push services. */
public class PushToken extends RealmObject {
    private String huawei;
    private String xiaomi;
    private String baidu;
    private String vivo;
    private String oppo;
    private String honor;
    private String meizu;

    public String getHuawei() {
        return huawei;
    }

    public void setHuawei(String huawei) {
        this.huawei = huawei;
    }

    public String getXiaomi() {
        return xiaomi;
    }

    public void setXiaomi(String xiaomi) {
        this.xiaomi = xiaomi;
    }

    public String getBaidu() {
        return baidu;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public String getVivo() {
        return vivo;
    }

    public void setVivo(String vivo) {
        this.vivo = vivo;
    }

    public String getOppo() {
        return oppo;
    }

    public void setOppo(String oppo) {
        this.oppo = oppo;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getMeizu() {
        return meizu;
    }

    public void setMeizu(String meizu) {
        this.meizu = meizu;
    }
}
