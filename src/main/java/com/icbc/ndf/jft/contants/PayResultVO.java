/*
 * Plain holder that PayActivity.onActivityResult fills and hands to the OrderResultCallBack.
 */
package com.icbc.ndf.jft.contants;

/**
 * 支付结果：支付方式和结果码（Constants.JFT_PAY_*）
 */
public class PayResultVO {
    public String payMethod;
    public String tranCode;
}
