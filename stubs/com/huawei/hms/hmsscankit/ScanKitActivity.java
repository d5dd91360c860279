/* Stand-in for Huawei Scan Kit's default scan screen (the kit is not served by any registry): the camera view full
 * screen; the first code it reports goes back as the SCAN_RESULT extra. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {
    static final String SCAN_TYPES = "scanTypes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteView remoteView = new RemoteView.Builder().setContext(this)
                .setFormat(getIntent().getIntExtra(SCAN_TYPES, HmsScan.ALL_SCAN_TYPE)).build();
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result[0]));
                finish();
            }
        });
        setContentView(remoteView);
    }
}
