/* Stand-in for the ICBC pay SDK's order request (com.icbc.paysdk, not served by any registry): holds the signed order
 * fields the pay plug-in sets. Only the members the pay plug-in calls. */
package com.icbc.paysdk.model;

/** One signed order, as handed to ICBCAPI, WXPayAPI and AliPayAPI. */
public class UnionPayReq {
    private String appId;
    private String msgId;
    private String format;
    private String charset;
    private String signType;
    private String sign;
    private String timestamp;
    private String bizContent;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }
}
