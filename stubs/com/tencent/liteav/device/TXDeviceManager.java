/* Stand-in for Tencent's TRTC SDK (its device control is native code over the phone's camera and audio):
 * keeps what is set. The device here has no zoom (maximum ratio 1). */
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXSystemVolumeType {
        TXSystemVolumeTypeAuto, TXSystemVolumeTypeMedia, TXSystemVolumeTypeVOIP
    }

    public boolean frontCamera = true;
    public float zoomRatio = 1;
    public boolean autoFocus;
    public int focusX;
    public int focusY;
    public boolean torch;
    public TXSystemVolumeType systemVolumeType = TXSystemVolumeType.TXSystemVolumeTypeAuto;

    public void switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public float getCameraZoomMaxRatio() {
        return 1;
    }

    /** 0 when the ratio is within what the camera can do, -1 otherwise. */
    public int setCameraZoomRatio(float ratio) {
        if (ratio < 1 || ratio > getCameraZoomMaxRatio()) {
            return -1;
        }
        zoomRatio = ratio;
        return 0;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocus;
    }

    public int enableCameraAutoFocus(boolean enable) {
        autoFocus = enable;
        return 0;
    }

    public int setCameraFocusPosition(int x, int y) {
        focusX = x;
        focusY = y;
        return 0;
    }

    public boolean enableCameraTorch(boolean enable) {
        // This is always true here, while the engine returns false when the camera has no torch.
        torch = enable;
        return true;
    }

    public void setSystemVolumeType(TXSystemVolumeType type) {
        systemVolumeType = type;
    }
}
