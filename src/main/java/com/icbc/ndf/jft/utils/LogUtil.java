/*
 * Writes debug messages to Logcat under the fixed tag "paySDK".
 */
package com.icbc.ndf.jft.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String msg) {
        Log.d("paySDK", msg);
    }
}
