/*
 * Camera scan screen whose RemoteView reads several codes at once when the "mode" extra is
 * MULTI_MODE, and one code otherwise. The first result callback finishes the activity. More than
 * one code returns an ArrayList of raw values under "result" with the "list" flag set. A single
 * code returns a plain string under "result" and no flag, so callers must check "list" first.
 */
package com.syvemex.uniplugin_hwscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;

/**
 * 多处理扫码界面：mode为3时相机一次识别画面中的多个码
 */
public class MulitiprocessorActivity extends Activity {

    /**
     * Compared with the "mode" extra; a missing extra reads as 0 and gives single-code mode.
     */
    static final int MULTI_MODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulitiprocessor);

        JSONObject scanOptions = JSONObject.parseObject(getIntent().getStringExtra("scanOptions"));
        // Stays empty when the options have no scanType, leaving only ALL_SCAN_TYPE as the format.
        int[] scanType = new int[0];
        if (scanOptions.containsKey("scanType")) {
            scanType = HWScanUtils.scanTypeConversion(scanOptions.getJSONArray("scanType"));
        }

        RemoteView remoteView = new RemoteView.Builder().setContext(this).setFormat(HmsScan.ALL_SCAN_TYPE, scanType)
                .setMultiMode(getIntent().getIntExtra("mode", 0) == MULTI_MODE).build();
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                Intent intent = new Intent();
                // Exactly one result takes the string branch and reads result[0].
                if (result.length > 1) {
                    ArrayList<String> list = new ArrayList<>();
                    for (HmsScan hmsScan : result) {
                        list.add(hmsScan.getOriginalValue());
                    }
                    intent.putExtra("list", true);
                    intent.putStringArrayListExtra("result", list);
                } else {
                    intent.putExtra("result", result[0].getOriginalValue());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((FrameLayout) findViewById(R.id.rim)).addView(remoteView);
    }
}
