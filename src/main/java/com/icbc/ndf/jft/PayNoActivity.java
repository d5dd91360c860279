/*
 * Pays with one given method and shows no cashier. payForItem stores the callback and starts this
 * screen with payData and payMethod. The inherited onCreate then runs initView, which calls
 * PayUtils.gotoPay straight away.
 */
package com.icbc.ndf.jft;

import android.app.Activity;
import android.content.Intent;

import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.icbc.ndf.jft.utils.PayUtils;

/**
 * 不经收银台，直接用 payMethod 支付；没有自己的界面，结果处理同 PayActivity
 */
public class PayNoActivity extends PayActivity {

    public static void payForItem(String payMethod, Activity activity, String payData, OrderResultCallBack callBack) {
        PayUtils.callBack = callBack;
        Intent intent = new Intent(activity, PayNoActivity.class);
        intent.putExtra("payData", payData);
        intent.putExtra("payMethod", payMethod);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        PayUtils.gotoPay(payData, getIntent().getStringExtra("payMethod"), this);
    }
}
