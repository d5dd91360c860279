/*
 * Hooks into app startup to watch every activity the app creates or resumes, and hands any whose
 * class name ends in .wxapi.WXEntryActivity to the shared JFTPayManager so that activity's intent
 * can be checked for a mini-program launch result. Sub-process startup does nothing.
 */
package com.velrotor.jftpay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class JFTPayAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application app) {
        // The callbacks object is reachable only through this field, so none of the checks below
        // run until it is registered here.
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void onSubProcessCreate(Application app) {

    }

    /**
     * The match is by class name suffix rather than by type, so a WXEntryActivity in any package
     * is caught.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity != null) {
                if (activity.getClass().getName().endsWith(".wxapi.WXEntryActivity")) {
                    JFTPayManager.getInstance().handleWXEntryIntent(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        // The check runs on resume as well as on create, so a newly shown entry activity is passed
        // to the manager twice, and the manager re-reads the activity's intent each time.
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                if (activity.getClass().getName().endsWith(".wxapi.WXEntryActivity")) {
                    JFTPayManager.getInstance().handleWXEntryIntent(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
