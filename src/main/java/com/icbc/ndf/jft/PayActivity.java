/*
 * Shows a cashier screen with one button per pay method. Tapping a button opens a progress dialog
 * and passes payData and that method's code to PayUtils.gotoPay. The static openers store the
 * caller's callback in PayUtils before they start this screen, the e-charge web page or a WeChat
 * mini-program request. The open screen is kept in a static field so that payPageResult and
 * finishPayActivity can reach it. Results come into onActivityResult, which turns pay_result or
 * the result code into a PayResultVO, calls the stored callback and finishes.
 */
package com.icbc.ndf.jft;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.jftapplication.PhoneApplication;
import com.icbc.ndf.jft.utils.DialogUtils;
import com.icbc.ndf.jft.utils.EChargeResultCallBack;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.icbc.ndf.jft.utils.PayUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 金融通收银台：每个支付方式一个按钮，点击后由 PayUtils.gotoPay 支付
 */
public class PayActivity extends AppCompatActivity {

    /**
     * Shared static: each button tap replaces it, and onActivityResult dismisses whichever dialog
     * it holds at that point.
     */
    public static ProgressDialog progressDialog;
    // 当前打开的收银台
    private static PayActivity payActivity;

    // 支付方式编码和名称
    private static final String[][] PAY_METHODS = {
            {"01", "工银e支付"}, {"02", "微信支付"}, {"03", "支付宝支付"}, {"04", "工银钱包"},
            {"09", "微信小程序支付"}, {"13", "工行网银支付"}, {"15", "免密支付"}, {"17", "云闪付"},
            {"18", "工行B2C支付"}};

    /**
     * Read in onCreate before initView runs, so subclasses can use it in their own initView.
     */
    protected String payData;

    public static void openPayActivity(Activity activity, String payData, OrderResultCallBack callBack) {
        // The callback is static, so opening another payment replaces the previous caller's
        // callback.
        PayUtils.callBack = callBack;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("payData", payData);
        activity.startActivity(intent);
    }

    /**
     * 拉起微信小程序支付，结果由 JFTPayAppProxy 收到
     */
    public static void openPayActivityMini(Activity activity, String payData, String miniPath, int miniprogramType,
                                           String miniProId, String wxAppId, OrderResultCallBack callBack) {
        PayUtils.callBack = callBack;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProId;
        req.path = miniPath;
        req.miniprogramType = miniprogramType;
        api.sendReq(req);
    }

    /**
     * 打开电子缴费页面，页面结果交给 callBack
     */
    public static void openEcharPayActivity(Activity activity, String params, EChargeResultCallBack callBack) {
        PayUtils.eChargeResultCallBack = callBack;
        // PayWallWebView reads this shared address in its onCreate, so it has to be set before
        // startActivity.
        Constants.Start_B2C_WALLET = Constants.JFT_SERVER_ECHARGEURL;
        Map<String, String> map = new HashMap<>();
        map.put("params", params);
        Intent intent = new Intent(activity, PayWallWebView.class);
        // PayWallWebView URL-encodes each map entry into a form body, which here is the single
        // field "params=<encoded params>".
        intent.putExtra("startB2CParams", (Serializable) map);
        // With echarge set to true, PayWallWebView passes the page result to eChargeResultCallBack
        // and not to this cashier.
        intent.putExtra("echarge", true);
        activity.startActivity(intent);
    }

    /**
     * 工行网银、B2C页面的结果，同钱包的结果处理
     */
    static void payPageResult(int resultCode, Intent data) {
        if (payActivity != null) {
            // Using the wallet's request code 1234 sends page results through the same mapping;
            // with no cashier open, nothing happens.
            payActivity.onActivityResult(1234, resultCode, data);
        }
    }

    public static void finishPayActivity() {
        if (payActivity != null) {
            payActivity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, so the newest screen replaces any earlier one as the target of the
        // static helpers.
        payActivity = this;
        payData = getIntent().getStringExtra("payData");
        initView();
    }

    protected void initView() {
        setContentView(R.layout.jft_activity_pay);
        LinearLayout methods = findViewById(R.id.jft_pay_methods);
        for (String[] method : PAY_METHODS) {
            Button button = new Button(this);
            button.setText(method[1]);
            // Each button captures its own row, so tapping 微信支付 calls gotoPay with code "02".
            button.setOnClickListener(v -> {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.jft_paying));
                PayUtils.gotoPay(payData, method[0], this);
            });
            methods.addView(button);
        }
    }

    /**
     * 钱包、免密支付（请求码1234）和云闪付的结果：pay_result 为 success、fail 或 cancel，
     * 没有 pay_result 时 RESULT_OK 为成功，返回键为取消
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Does nothing when the dialog is null or already hidden, for example when PayNoActivity
        // showed none.
        DialogUtils.hideProgressDialog(progressDialog);
        // data is null on a back press, which payPageResult reports with RESULT_CANCELED.
        String payResult = data != null ? data.getStringExtra("pay_result") : null;
        PayResultVO vo = new PayResultVO();
        vo.payMethod = PhoneApplication.getInstance().payMethod;
        // && binds tighter than ||. A pay_result of "success" wins whatever the code is; with no
        // pay_result, RESULT_OK counts as success, as from SucessActivity's OK button.
        if ("success".equals(payResult) || payResult == null && resultCode == RESULT_OK) {
            vo.tranCode = Constants.JFT_PAY_SUCESS;
            PayUtils.callBack.onSuccess(vo);
        } else {
            // "cancel", or no pay_result with RESULT_CANCELED, gives "2". Anything else, such as
            // "fail", gives "1".
            boolean cancel = "cancel".equals(payResult) || payResult == null && resultCode == RESULT_CANCELED;
            vo.tranCode = cancel ? Constants.JFT_PAY_CANCEL : Constants.JFT_PAY_FAIL;
            PayUtils.callBack.onError(vo);
        }
        // Every result closes the cashier, whatever the request code.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared with this, so an older screen being destroyed does not clear a newer screen's
        // reference.
        if (payActivity == this) {
            payActivity = null;
        }
    }
}
