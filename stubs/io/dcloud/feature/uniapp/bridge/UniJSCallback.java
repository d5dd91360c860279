/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/** A JS callback handed in by the host: invoke delivers once, invokeAndKeepAlive keeps it for more. */
public interface UniJSCallback extends JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
