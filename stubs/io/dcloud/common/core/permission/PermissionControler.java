/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionControler {

    /** Hands on to the platform's request; the answer reaches the module's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
