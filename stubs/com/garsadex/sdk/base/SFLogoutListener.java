// Stand-in for the VPN SDK (com.garsadex.sdk.base): told when the VPN session ends.
package com.garsadex.sdk.base;

public interface SFLogoutListener {
    void onLogout(SFLogoutType type, SFBaseMessage message);
}
