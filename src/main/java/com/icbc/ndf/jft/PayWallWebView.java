/*
 * Hosts the bank's B2C and e-charge web pages. onCreate builds a form body from the startB2CParams
 * map and posts it to the shared address through postPage, which QianBaoActivity reuses. The page
 * reports back through the "jftPay" JavaScript interface.
 */
package com.icbc.ndf.jft;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.utils.PayUtils;

import java.util.Map;

/**
 * 工行B2C和电子缴费页面：向 Constants.Start_B2C_WALLET 提交 startB2CParams，
 * 页面通过 jftPay.payResult(结果) 返回结果：电子缴费（echarge）交给它的回调，
 * 工行网银和B2C同钱包交给收银台，返回键为取消
 */
public class PayWallWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra("startB2CParams");
        StringBuilder form = new StringBuilder();
        // Entries are joined with '&' after each key and value is encoded; for example {params: "a
        // b"} gives "params=a%20b".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        postPage(this, Constants.Start_B2C_WALLET, form.toString());
    }

    /**
     * 显示网页并向 url 提交表单，页面通过 jftPay.payResult 调用 activity 的 payResult
     */
    static void postPage(AppCompatActivity activity, String url, String form) {
        activity.setContentView(R.layout.jft_activity_web);
        WebView webView = activity.findViewById(R.id.jft_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The whole activity is exposed, but the page can call only methods annotated
        // @JavascriptInterface, such as payResult.
        webView.addJavascriptInterface(activity, "jftPay");
        webView.postUrl(url, form.getBytes());
    }

    @JavascriptInterface
    public void payResult(String result) {
        // JavaScript interface calls arrive on a WebView thread, so the result handling and finish
        // are moved to the UI thread.
        runOnUiThread(() -> {
            if (!getIntent().getBooleanExtra("echarge", false)) {
                PayActivity.payPageResult(RESULT_OK, new Intent().putExtra("pay_result", result));
            } else if (PayUtils.eChargeResultCallBack != null) {
                PayUtils.eChargeResultCallBack.onCallBack(result);
            }
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // On the bank pages a back press reports RESULT_CANCELED with no data, which the cashier
        // maps to JFT_PAY_CANCEL; e-charge pages report nothing.
        if (!getIntent().getBooleanExtra("echarge", false)) {
            PayActivity.payPageResult(RESULT_CANCELED, null);
        }
        super.onBackPressed();
    }
}
