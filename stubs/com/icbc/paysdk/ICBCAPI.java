/* Stand-in for the ICBC pay SDK's ICBCAPI (com.icbc.paysdk, not served by any registry): a payment service, so here
 * it starts nothing and the order stays unpaid. Only the members the pay plug-in calls. */
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.UnionPayReq;

/** Hands an order to the ICBC app; no ICBC app is reachable here, so nothing is started. */
public class ICBCAPI {
    private static final ICBCAPI instance = new ICBCAPI();

    public static ICBCAPI getInstance() {
        return instance;
    }

    public void sendReq(Activity activity, UnionPayReq req) {
    }
}
