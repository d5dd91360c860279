/*
 * Routes one payment request to a channel picked by a two-digit payMethod code. gotoPay parses the
 * JSON, saves the code on PhoneApplication, and fills a UnionPayReq from the shared fields. It
 * then switches on the code to call a bank, WeChat, Alipay or UnionPay SDK, open an in-app
 * activity, or launch a WeChat mini program. Only the Alipay branch and the failure paths report
 * through the static callBack here; the other branches hand off to an SDK or activity and return.
 * Codes not listed fall to default and do nothing.
 */
package com.icbc.ndf.jft.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.PayWallWebView;
import com.icbc.ndf.jft.QianBaoActivity;
import com.icbc.ndf.jft.SucessActivity;
import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.jftapplication.PhoneApplication;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.model.UnionPayReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches a payment JSON to the channel chosen by the payMethod code. The static callbacks must
 * be set before gotoPay, because the "03" and "17" paths and malformed JSON call callBack directly.
 */
public class PayUtils {

    /**
     * Receives a PayResultVO whose tranCode is one of the JFT_PAY constants and whose payMethod is
     * the code that was dispatched.
     */
    public static OrderResultCallBack callBack;
    public static SignResultCallBack signCallBack;
    public static EChargeResultCallBack eChargeResultCallBack;


    /**
     * Passed as the last argument to UPPayAssistEx.startPay on the 17 branch.
     */
    public static String serverMode = "00";

    /**
     * 调用支付
     *
     * @param json
     * @param payMethod
     * @param mactivity
     */
    public static void gotoPay(String json, String payMethod, Activity mactivity) {
        // The code is stored before parsing, so PhoneApplication holds it even when the JSON turns
        // out to be malformed.
        try {
            //存储获取的type值，为聚合支付结果返回方便取值
            PhoneApplication.getInstance().payMethod = payMethod;
            // Malformed JSON, or a missing "params" for "13" and "18", is reported as a failure.
            JSONObject thirdData = new JSONObject(json);

            // optString never throws and yields an empty string for a missing key, so absent
            // fields reach the request as empty values instead of causing a failure.
            String app_id = thirdData.optString("appId");
            String biz_content = thirdData.optString("tranData");//聚合下单时所需的参数
            String sign_type = thirdData.optString("signType");
            String msgId = thirdData.optString("msgId");
            String format = thirdData.optString("format");
            String charset = thirdData.optString("charset");
            String encrypt_type = thirdData.optString("encryptType");
            String timestamp = thirdData.optString("timestamp");
            String sign = thirdData.optString("merSignMsg");
            String ca = thirdData.optString("ca");
            String wxAppId = thirdData.optString("wxAppId");

            String tradeNo = thirdData.optString("tradeNo");
            // Only these eight fields are copied into the request, which codes 01, 02 and 03 use.
            UnionPayReq req = new UnionPayReq();
            req.setAppId(app_id);
            req.setMsgId(msgId);
            req.setFormat(format);
            req.setCharset(charset);
            req.setSignType(sign_type);
            req.setSign(sign);
            req.setTimestamp(timestamp);
            req.setBizContent(biz_content);


            switch (payMethod) {
                case "01":
                    ICBCAPI.getInstance().sendReq(mactivity, req);
                    break;
                case "02":
                    // WXPayAPI is initialised with wxAppId on every call before doSdk, so a new
                    // appId in the JSON takes effect each time.
                    WXPayAPI.init(mactivity.getApplicationContext(), wxAppId);
                    WXPayAPI.getInstance().doSdk(mactivity, req);
                    break;
                case "03":
                    AliPayAPI.getInstance().doSdk(mactivity, req, new AliPayAPI.AliPayResultCallBack() {
                        @Override
                        public void onResp(String resultStatus) {
                            PayResultVO vo = new PayResultVO();
                            // payMethod is read from PhoneApplication when the result arrives, so
                            // it reflects the most recent gotoPay call at that moment.
                            vo.payMethod = PhoneApplication.getInstance().payMethod;
                            // 9000 maps to success, 6001 to cancel, and any other status,
                            // including null, to failure. TextUtils.equals handles a null status
                            // without throwing.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                // 隐藏等待框
                                DialogUtils.hideProgressDialog(PayActivity.progressDialog);
                                vo.tranCode = Constants.JFT_PAY_SUCESS;
                                callBack.onSuccess(vo);
                                PayActivity.finishPayActivity();


                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                // On cancel finishPayActivity is not called, and the dialog is
                                // hidden after the callback instead of before it.
                                vo.tranCode = Constants.JFT_PAY_CANCEL;
                                callBack.onError(vo);
                                DialogUtils.hideProgressDialog(PayActivity.progressDialog);
                            } else {
                                // 隐藏等待框
                                DialogUtils.hideProgressDialog(PayActivity.progressDialog);
                                vo.tranCode = Constants.JFT_PAY_FAIL;
                                callBack.onError(vo);
                                PayActivity.finishPayActivity();
                            }
                        }

                    });
                    break;
                case "04":
                    // Codes 04 and 15 both start their activity with request code 1234, so an
                    // onActivityResult handler cannot tell them apart by code alone.
                    Intent intent = new Intent(mactivity, QianBaoActivity.class);
                    intent.putExtra("payJson", json);
                    intent.putExtra("payUrl", Constants.JFT_SERVER_WALLETRURL);
                    mactivity.startActivityForResult(intent, 1234);
                    break;
                case "13":
                    String url = thirdData.optString("url");
                    JSONObject mparams = thirdData.getJSONObject("params");
                    String notify_url = mparams.optString("notify_url");
                    String start_ca = mparams.optString("ca");
                    String start_biz_content = mparams.optString("biz_content");
                    // The static Start_B2C_WALLET is assigned before the web view starts, so it
                    // already holds this url when PayWallWebView opens. Codes 13 and 18 share this
                    // field.
                    Constants.Start_B2C_WALLET = url;
                    startOnlineBankingWebView(mactivity, notify_url, start_ca, start_biz_content);

                    break;
                case "15":
                    Intent sucess = new Intent(mactivity, SucessActivity.class);
                    sucess.putExtra("payJson", json);
                    mactivity.startActivityForResult(sucess, 1234);
                    break;
                case "17":
                    // TextUtils.isEmpty is true for the empty string that optString returns when
                    // tradeNo is absent, so a missing key takes this failure path.
                    if (TextUtils.isEmpty(tradeNo)) {
                        ToastUtils.showToast(mactivity, "tradeNo不得为空");
                        // 隐藏等待框
                        DialogUtils.hideProgressDialog(PayActivity.progressDialog);
                        PayResultVO vo1 = new PayResultVO();
                        vo1.payMethod = PhoneApplication.getInstance().payMethod;
                        vo1.tranCode = Constants.JFT_PAY_FAIL;
                        callBack.onError(vo1);
                        PayActivity.finishPayActivity();
                        return;
                    }
                    if (!UPPayAssistEx.checkWalletInstalled(mactivity)) {
                        ToastUtils.showToast(mactivity, "手机未安装云闪付app");
                        return;
                    }

                    UPPayAssistEx.startPay(mactivity, null, null, tradeNo, serverMode);
                    break;
                case "18":
                    String url1 = thirdData.optString("url");
                    JSONObject mparams1 = thirdData.getJSONObject("params");
                    String start_ca1 = mparams1.optString("ca");
                    String start_biz_content1 = mparams1.optString("biz_content");


                    Constants.Start_B2C_WALLET = url1;
                    startB2CWebView(mactivity, start_biz_content1, start_ca1);
                    break;
                case "09"://微信小程序支付
                    LogUtil.d("jsonObject:" + thirdData);

                    // optInt returns 0 when miniprogramType is missing.
                    int miniprogramType = thirdData.optInt("miniprogramType");//启动小程序类型
                    String mpath = thirdData.optString("path");
                    String muserName = thirdData.optString("userName");
                    // Reads the key wxappId, spelled differently from the wxAppId key read for
                    // code 02, so the JSON must use this spelling for mini-program launches.
                    String wxappid = thirdData.optString("wxappId");//微信小程序appid

                    IWXAPI api = WXAPIFactory.createWXAPI(mactivity, wxappid);
                    WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
                    launchMiniProgramReq.userName = muserName;  // 填小程序原始id
                    launchMiniProgramReq.path = mpath;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    launchMiniProgramReq.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
                    api.sendReq(launchMiniProgramReq);

                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // Hides the dialog first, then reports JFT_PAY_FAIL with the payMethod argument and
            // finishes PayActivity, in the same order as the Alipay failure path.
            e.printStackTrace();
            // 隐藏等待框
            DialogUtils.hideProgressDialog(PayActivity.progressDialog);
            PayResultVO vo = new PayResultVO();
            vo.payMethod = payMethod;
            vo.tranCode = Constants.JFT_PAY_FAIL;
            callBack.onError(vo);
            PayActivity.finishPayActivity();
        }
    }


    /**
     * Wraps biz_content in a HashMap, which is Serializable, and passes it to PayWallWebView as
     * the startB2CParams extra.
     */
    private static void startOnlineBankingWebView(Context context, String notify_url, String start_ca, String start_biz_content) {
        Log.i("paySDK", "startWebView()  ...");
        Map<String, String> map = new HashMap<>();
        map.put("biz_content", start_biz_content);

        Intent intent = new Intent(context, PayWallWebView.class);
        intent.putExtra("startB2CParams", (Serializable) map);
        context.startActivity(intent);
    }

    /**
     * The parameter order differs from startOnlineBankingWebView: biz_content comes first, then ca.
     * Both values go into the map.
     */
    private static void startB2CWebView(Context context, String start_biz_content, String start_ca) {
        Log.i("paySDK", "startWebView()  ...");
        Map<String, String> map = new HashMap<>();
        map.put("biz_content", start_biz_content);
        map.put("ca", start_ca);

        Intent intent = new Intent(context, PayWallWebView.class);
        // Uses the same extra key as startOnlineBankingWebView, so PayWallWebView receives one map
        // shape, with or without the ca entry.
        intent.putExtra("startB2CParams", (Serializable) map);
        context.startActivity(intent);
    }


}
