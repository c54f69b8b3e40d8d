// Stand-in for the VPN SDK (com.garsadex.sdk.base): keys of the extra start options (none used).
package com.garsadex.sdk.base;

public enum SFSDKExtras {
}
