/* Stand-in for the ICBC pay SDK's AliPayAPI (com.icbc.paysdk, not served by any registry): a payment service, so here
 * every order answers Alipay's failure status "4000" unless a test's own setAnswer call sets the next answer.
 * Only the members the pay plug-in calls. */
package com.icbc.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.icbc.paysdk.model.UnionPayReq;

/** Hands an order to Alipay; the result status comes back later on the main thread, as from the Alipay app. */
public class AliPayAPI {
    private static final String FAILED = "4000";
    private static final AliPayAPI instance = new AliPayAPI();
    private String answer = FAILED;

    public static AliPayAPI getInstance() {
        return instance;
    }

    /** For tests only: the result status the next order answers. */
    public void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    public void doSdk(Activity activity, UnionPayReq req, AliPayResultCallBack callBack) {
        String resultStatus = answer;
        answer = FAILED;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onResp(resultStatus));
    }

    public interface AliPayResultCallBack {
        void onResp(String resultStatus);
    }
}
