/* Stand-in for UnionPay's UPPayAssistEx (com.unionpay, not served by any registry): a payment service, so here the
 * UnionPay wallet is not installed unless a test's own setWalletInstalled call says so, and startPay starts nothing.
 * Only the members the pay plug-in calls. */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

/** Pays a UnionPay trade number in the UnionPay wallet app. */
public class UPPayAssistEx {
    private static boolean walletInstalled;

    /** For tests only. */
    public static void setWalletInstalled(boolean installed) {
        walletInstalled = installed;
    }

    /**
     * Ignores context, unlike UnionPay's, which checks installed apps.
     */
    public static boolean checkWalletInstalled(Context context) {
        return walletInstalled;
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tradeNo, String serverMode) {
    }
}
