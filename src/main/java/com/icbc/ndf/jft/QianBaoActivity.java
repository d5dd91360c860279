/*
 * Wallet pay page: posts payJson to the payUrl extra as the single encoded form field "payJson".
 * It returns the string the page passes to jftPay.payResult as the pay_result extra with
 * RESULT_OK, for the screen that started it.
 */
package com.icbc.ndf.jft;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 工银钱包支付页面：向 payUrl 提交 payJson，页面通过 jftPay.payResult(结果) 返回结果，返回键为取消
 */
public class QianBaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payJson = getIntent().getStringExtra("payJson");
        PayWallWebView.postPage(this, getIntent().getStringExtra("payUrl"), "payJson=" + Uri.encode(payJson));
    }

    @JavascriptInterface
    public void payResult(String result) {
        runOnUiThread(() -> {
            setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
            finish();
        });
    }
}
