// Stand-in for the scan kit's camera result callback (com.huawei.hms.hmsscankit.OnResultCallback).
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
