/*
 * Static holder; the field is overwritten on each successful album scan.
 */
package com.syvemex.uniplugin_hwscan;

public class ScanSizeConfig {
    /**
     * 自定义扫码界面选取的相册图片（base64），留给HWScanModule返回
     */
    public static String customScanImageResultBase64 = "";
}
