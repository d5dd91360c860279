/*
 * Holds the result codes that go into PayResultVO.tranCode and the server addresses.
 * Start_B2C_WALLET is shared mutable state: openEcharPayActivity sets it and PayWallWebView reads
 * it.
 */
package com.icbc.ndf.jft.contants;

public class Constants {

    // 支付结果码
    public static final String JFT_PAY_SUCESS = "0";
    public static final String JFT_PAY_FAIL = "1";
    public static final String JFT_PAY_CANCEL = "2";

    // 工行服务地址：按所接入的工行环境设置
    public static String JFT_SERVER_WALLETRURL = "https://pay.example.com/jft/wallet";
    public static String JFT_SERVER_ECHARGEURL = "https://pay.example.com/jft/echarge";

    // PayWallWebView 打开的地址，打开前设置
    public static String Start_B2C_WALLET = "";
}
