// Stand-in for the VPN SDK (com.garsadex.sdk.base): receives the result of a single-packet (SPA) setting.
package com.garsadex.sdk.base;

public interface SFSetSpaConfigListener {
    void onSetSpaConfig(String result, SFBaseMessage message);
}
