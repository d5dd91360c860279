/*
 * Routes a uni-app payment request to one of four payment SDK entry points and reports the outcome
 * back to JavaScript, and separately inspects WeChat entry intents for mini-program launch
 * results. jftPay picks PayActivity or PayNoActivity from the type field and the mini-program or
 * plain variant from whether miniProData is present, sending both outcomes through onCallback as a
 * {type, data} object. handleWXEntryIntent, reached from the activity lifecycle hook, filters
 * intents by token and command type before handing a WXLaunchMiniProgram.Resp to
 * onWxMiniPayCallback. One shared instance serves all callers.
 */
package com.velrotor.jftpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.PayNoActivity;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 字段是否是必填以实际工行支付需要来判断
 * jftPay接口：
 * 1、参数：JSONObject
 * {
 *     "type":"支付类型：1金融通，其他银行卡支付",
 *     "payMethod":"支付银行类型，参考工行支持银行类型",
 *     "miniProData":"小程序相关信息",
 *     "payData":{
 *         // 具体参考工行接口文档
 *     },
 * }
 *
 * 2、Callback返回值：JSONObject
 * {
 *     "type":"返回事件类型，如下事件",
 *     "data":"返回的数据"
 * }
 *
 * 3、事件类型：
 * type:onSuccess -> 支付成功，data -> 支付的结果
 * type:onError -> 支付失败，data -> 支付的结果
 *
 */
public class JFTPayManager {

    private static JFTPayManager instance;

    private JFTPayManager() {

    }

    /**
     * The instance is created lazily on the first call and the same object is returned afterwards;
     * the inner null check stops a thread that waited on the lock from creating a second one.
     */
    public static JFTPayManager getInstance() {
        if (instance == null) {
            synchronized (JFTPayManager.class) {
                if (instance == null) {
                    instance = new JFTPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * When params is null nothing happens and jsCallback is never invoked. For example, {type:2,
     * payMethod:X} without miniProData ends in PayNoActivity.payForItem with X.
     */
    public void jftPay(Activity context,
                       JSONObject params,
                       UniJSCallback jsCallback) {
        if (params != null) {
            int payType = 1;// 1-金融通，其他-银行卡支付
            if (params.containsKey("type")) {
                // Any value other than 1 selects PayNoActivity below.
                payType = params.getIntValue("type");
            }
            JSONObject payDataJson = params.getJSONObject("payData");
            // A missing payData object reaches the SDK as an empty string, not null.
            String payData = payDataJson != null ? payDataJson.toJSONString() : "";
            // One callback object serves every branch; success and error both convert the
            // PayResultVO to JSON and differ only in the event type name.
            OrderResultCallBack callBack = new OrderResultCallBack() {
                @Override
                public void onSuccess(PayResultVO payResultVO) {
                    // 回调成功
                    onCallback("onSuccess", JSON.toJSON(payResultVO), jsCallback);
                }

                @Override
                public void onError(PayResultVO payResultVO) {
                    // 回调失败
                    onCallback("onError", JSON.toJSON(payResultVO), jsCallback);
                }
            };
            if (params.containsKey("miniProData")) {
                JSONObject miniProData = params.getJSONObject("miniProData");
                String miniPath = miniProData.getString("miniPath");
                // miniprogramType defaults to 0 when absent and is passed unchanged, together with
                // the path, mini-program id and app id.
                int type = 0;
                if (miniProData.containsKey("miniprogramType")) {
                    type = miniProData.getIntValue("miniprogramType");
                }
                String miniProId = miniProData.getString("miniProId");
                String wxAppId = miniProData.getString("wxAppId");
                if (payType == 1) {
                    PayActivity.openPayActivityMini(context, payData, miniPath, type, miniProId, wxAppId, callBack);
                } else {
                    PayNoActivity.openPayActivityMini(context, payData, miniPath, type, miniProId, wxAppId, callBack);
                }
            } else {
                if (payType == 1) {
                    // 金融通支付
                    PayActivity.openPayActivity(context, payData, callBack);
                } else {
                    // payMethod is read only on this path; the mini-program branch ignores it.
                    PayNoActivity.payForItem(params.getString("payMethod"), context, payData, callBack);
                }
            }
        }
    }

    /**
     * Builds {type, data} and leaves data out when it is null, so JavaScript then sees only type;
     * a null jsCallback means the result is dropped.
     */
    private void onCallback(String type, Object data, JSCallback jsCallback) {
        if (jsCallback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            if (data != null) {
                jsonObject.put("data", data);
            }
            jsCallback.invoke(jsonObject);
        }
    }

    public void onWxMiniPayCallback(Context context, BaseResp baseResp) {
        if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            // 小程序回调
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;

        }
    }

    /**
     * Only intents whose wx_token_key extra equals the SDK token string and whose command type is
     * 19 go on; a missing command type reads as 0 and is skipped.
     */
    public void handleWXEntryIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            if ("com.tencent.mm.openapi.token".equals(intent.getStringExtra("wx_token_key"))) {
                int commandType = intent.getIntExtra("_wxapi_command_type", 0);
                // 19: 拉起小程序的返回
                if (commandType == 19) {
                    // The response is rebuilt from the intent's extras bundle.
                    onWxMiniPayCallback(activity, new WXLaunchMiniProgram.Resp(intent.getExtras()));
                }
            }
        }
    }
}
