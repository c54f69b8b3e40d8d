// Stand-in for the VPN SDK (com.garsadex.sdk.base): receives a new captcha picture.
package com.garsadex.sdk.base;

public interface SFRegetRandCodeListener {
    void onRegetRandCode(boolean success, byte[] imageData, int retryTimesLeft);
}
