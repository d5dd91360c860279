/* Stand-in for Huawei Scan Kit's camera view RemoteView (the kit is not served by any registry). The camera is a
 * device: this view gets no frames by itself; a test or run hands it frames with onFrame, as a camera would. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private final int mode;
    private final boolean multiMode;
    private OnResultCallback callback;

    private RemoteView(Builder builder) {
        super(builder.context);
        mode = builder.mode;
        multiMode = builder.multiMode;
        setBackgroundColor(Color.BLACK);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    /** One camera frame: the codes found in it (all of them in multi mode, else the first) go to the callback. */
    public void onFrame(Bitmap frame) {
        HmsScan[] result = ScanUtil.decode(frame, mode, false, multiMode);
        if (result.length > 0 && callback != null) {
            callback.onResult(result);
        }
    }

    public static class Builder {
        private Activity context;
        private int mode;
        private boolean multiMode;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /** The code types to look for (HmsScan flags, 0 = all). */
        public Builder setFormat(int format, int... formats) {
            mode = format;
            for (int f : formats) {
                mode |= f;
            }
            return this;
        }

        public Builder setMultiMode(boolean multiMode) {
            this.multiMode = multiMode;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }
}
