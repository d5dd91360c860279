/*
 * Gets the raw string the e-charge page passes to jftPay.payResult.
 */
package com.icbc.ndf.jft.utils;

public interface EChargeResultCallBack {
    void onCallBack(String s);
}
