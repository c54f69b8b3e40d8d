// Stand-in for the VPN SDK's login entry (com.garsadex.sdk.SFMobileSecuritySDK): hands the
// password login to the SFUemSDK stand-in, which reports it to the auth result listener.
package com.garsadex.sdk;

public class SFMobileSecuritySDK {

    private static final SFMobileSecuritySDK INSTANCE = new SFMobileSecuritySDK();

    public static SFMobileSecuritySDK getInstance() {
        return INSTANCE;
    }

    public void startPasswordAuth(String url, String userName, String password) {
        SFUemSDK.getInstance().startPasswordAuth(url, userName, password);
    }
}
