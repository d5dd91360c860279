package com.quanovex.uni_tencent_call;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;

/**
 * Holds the shared TRTCCloud for the module, the component and the call screen, and the JS callback that
 * the screen-share events are sent to.
 */
public class TRTCCloudClass {
    /**
     * Static, so every holder sees the same instance; it is null until setTrtcCloud is called.
     */
    private static TRTCCloud trtcCloud;
    /**
     * Each setCallback replaces the previous one, so only the latest callback gets the events.
     */
    private static JSCallback callback;

    public static TRTCCloud getTrtcCloud() {
        return trtcCloud;
    }

    public static void setTrtcCloud(TRTCCloud trtcCloud) {
        TRTCCloudClass.trtcCloud = trtcCloud;
    }

    public static JSCallback getCallback() {
        return callback;
    }

    public static void setCallback(JSCallback callback) {
        TRTCCloudClass.callback = callback;
    }
}
