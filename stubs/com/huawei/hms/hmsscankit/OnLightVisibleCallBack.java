// Stand-in for the scan kit's torch callback (com.huawei.hms.hmsscankit.OnLightVisibleCallBack):
// told whether the torch button should show.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
