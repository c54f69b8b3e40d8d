// Stand-in for the VPN SDK (com.garsadex.sdk.base): the kind of authentication step.
package com.garsadex.sdk.base;

public enum SFAuthType {
    AUTH_TYPE_UNKNOWN(-1),
    AUTH_TYPE_PASSWORD(1),
    AUTH_TYPE_CERTIFICATE(2),
    AUTH_TYPE_SESSION(3),
    AUTH_TYPE_FORGET_PWD_PRE(4),
    AUTH_TYPE_PRIMARY_SMS_PRE(5);

    private final int value;

    SFAuthType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
