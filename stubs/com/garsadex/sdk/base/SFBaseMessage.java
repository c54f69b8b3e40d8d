// Stand-in for the VPN SDK (com.garsadex.sdk.base): result message of an SDK call.
package com.garsadex.sdk.base;

public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;

    public SFBaseMessage(long errCode, String errStr, String serverInfo) {
        mErrCode = errCode;
        mErrStr = errStr;
        mServerInfo = serverInfo;
    }
}
