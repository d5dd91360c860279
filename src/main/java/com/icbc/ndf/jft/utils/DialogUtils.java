/*
 * Dismisses only a non-null dialog that is showing, so a closed dialog can be passed in.
 */
package com.icbc.ndf.jft.utils;

import android.app.Dialog;

public class DialogUtils {

    public static void hideProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
