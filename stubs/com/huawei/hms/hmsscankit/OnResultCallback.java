/* Stand-in for Huawei Scan Kit's OnResultCallback (the kit is not served by any registry). */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Receives the codes the camera view found in a frame. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
