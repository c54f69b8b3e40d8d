// Stand-in for the VPN SDK (com.garsadex.sdk.base): why a session ended.
package com.garsadex.sdk.base;

public enum SFLogoutType {
    LOGOUT_TYPE_USER_ACTIVE(0);

    private final int value;

    SFLogoutType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
