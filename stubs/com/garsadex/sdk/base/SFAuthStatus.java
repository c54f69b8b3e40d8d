// Stand-in for the VPN SDK (com.garsadex.sdk.base): authentication state of the SDK.
package com.garsadex.sdk.base;

public enum SFAuthStatus {
    AuthStatusNone,
    AuthStatusAuthOk
}
