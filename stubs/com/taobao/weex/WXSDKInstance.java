/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** A weex page instance; the events its components fire go to the listener the host registered. */
public class WXSDKInstance extends UniSDKInstance {
    private EventListener eventListener;

    public WXSDKInstance(Context context) {
        super(context);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(type, params);
        }
    }

    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }
}
