/*
 * Sandbox success page on the jft_activity_sucess layout. OK only finishes, so a starter waiting
 * for a result gets the default RESULT_CANCELED.
 */
package com.icbc.ndf.jft.sanbox;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.icbc.ndf.jft.R;

/**
 * 沙箱支付成功页面
 */
public class SucessepayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jft_activity_sucess);
        findViewById(R.id.jft_sucess_ok).setOnClickListener(v -> finish());
    }
}
