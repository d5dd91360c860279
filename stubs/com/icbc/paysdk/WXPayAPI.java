/* Stand-in for the ICBC pay SDK's WXPayAPI (com.icbc.paysdk, not served by any registry): a payment service, so here
 * WeChat pay starts nothing and the order stays unpaid. Only the members the pay plug-in calls. */
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;

import com.icbc.paysdk.model.UnionPayReq;

/** Hands an order to WeChat pay under the given WeChat app id; nothing is started here. */
public class WXPayAPI {
    private static final WXPayAPI instance = new WXPayAPI();

    public static void init(Context context, String appId) {
    }

    public static WXPayAPI getInstance() {
        return instance;
    }

    public void doSdk(Activity activity, UnionPayReq req) {
    }
}
