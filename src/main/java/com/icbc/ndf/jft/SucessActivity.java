/*
 * Shows the payJson extra as text. OK finishes with RESULT_OK and no data, which
 * PayActivity.onActivityResult treats as success because pay_result is absent.
 */
package com.icbc.ndf.jft;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 支付成功页面：显示 payJson 的支付，确定返回 RESULT_OK
 */
public class SucessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jft_activity_sucess);
        TextView detail = findViewById(R.id.jft_sucess_detail);
        detail.setText(getIntent().getStringExtra("payJson"));
        findViewById(R.id.jft_sucess_ok).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
