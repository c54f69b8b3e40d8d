// Stand-in for the VPN SDK (com.garsadex.sdk.base): receives the outcome of an authentication.
package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType type, SFBaseMessage message);
}
