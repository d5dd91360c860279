/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

/** A native view on a weex page: the host calls createView, then sets props and calls JS methods. */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        // The parent, type and component data are not kept here, unlike the host's component,
        // which keeps its parent and ref.
        this.instance = instance;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, 0, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    /** Builds the host view, then binds the component's data as the host does after building it. */
    public void createView() {
        hostView = initComponentHostView(getContext());
        bindData(this);
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(type, params);
    }

    public void bindData(WXComponent component) {
    }

    /** Whether the page listens to this event: this host hands every event to the instance's listener. */
    public boolean containsEvent(String type) {
        return true;
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
