/*
 * Exposes payment to uni-app JavaScript: jftPay forwards to the shared JFTPayManager, finishPay
 * closes the payment screen, and openEcharPay starts the SDK's e-charge flow and relays its string
 * result to the callback.
 */
package com.velrotor.jftpay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.utils.EChargeResultCallBack;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 支付的插件
 */
public class JFTPayModule extends UniModule {

    @UniJSMethod
    public void jftPay(JSONObject params, UniJSCallback jsCallback) {
        // Both payment entry points need an Activity context; with any other context the call
        // returns silently and jsCallback is never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            JFTPayManager.getInstance().jftPay(activity, params, jsCallback);
        }
    }

    /**
     * 关闭支付界面
     */
    @UniJSMethod
    public void finishPay() {
        PayActivity.finishPayActivity();
    }

    @UniJSMethod
    public void openEcharPay(String params, UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // params reaches the SDK as the raw string from JavaScript, with no JSON parsing here.
            PayActivity.openEcharPayActivity(activity, params, new EChargeResultCallBack() {
                @Override
                public void onCallBack(String s) {
                    if (jsCallback != null) {
                        jsCallback.invoke(s);
                    }
                }
            });
        }
    }
}
