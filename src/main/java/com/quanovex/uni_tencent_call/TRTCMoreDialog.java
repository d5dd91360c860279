/*
 * Keeps the call's option values in plain fields with fixed defaults: front camera, fill mode and
 * audio capture on, volume evaluation and remote mirroring off, local mirroring on automatic,
 * link-mic off. The constructor keeps neither of its arguments, so this class never calls an
 * IMoreListener. Callers read the values through the getters, and only the fill mode and link-mic
 * state can be changed, through the two update methods.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;

import com.tencent.trtc.TRTCCloudDef;

/**
 * 更多设置：摄像头、填充模式、采集、镜像、音量提示、连麦状态，保存通话中的这些选项
 * （通话页面只读写这些选项，不弹出这个面板，所以不回调 IMoreListener）
 */
public class TRTCMoreDialog {

    /**
     * Callback contract for changes made in a settings panel; nothing in this class calls it.
     */
    public interface IMoreListener {
        void onSwitchCamera(boolean enabled);

        void onFillModeChange(boolean isFill);

        void onVideoRotationChange(boolean isVertical);

        void onEnableAudioCapture(boolean enabled);

        void onEnableAudioHandFree(boolean enabled);

        void onMirrorLocalVideo(int type);

        void onMirrorRemoteVideo(boolean isMirror);

        void onEnableGSensor(boolean isEnable);

        void onEnableAudioVolumeEvaluation(boolean enabled);

        void onEnableCloudMixture(boolean enabled);

        void onClickButtonGetPlayUrl();

        void onClickButtonLinkMic();
    }

    private boolean mCameraFront = true;
    private boolean mVideoFillMode = true;
    private boolean mEnableAudioCapture = true;
    private boolean mAudioVolumeEvaluation = false;
    private boolean mRemoteVideoMirror = false;
    /**
     * Starts on the SDK's automatic mirror type and has no setter here, so it keeps that value.
     */
    private int mLocalVideoMirror = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
    private boolean mLinkMic = false;

    /**
     * Both arguments are dropped, so every field keeps the default given above.
     */
    public TRTCMoreDialog(Context context, IMoreListener listener) {
    }

    public boolean isCameraFront() {
        return mCameraFront;
    }

    public boolean isVideoFillMode() {
        return mVideoFillMode;
    }

    public boolean isEnableAudioCapture() {
        return mEnableAudioCapture;
    }

    public boolean isAudioVolumeEvaluation() {
        return mAudioVolumeEvaluation;
    }

    public boolean isRemoteVideoMirror() {
        return mRemoteVideoMirror;
    }

    public int getLocalVideoMirror() {
        return mLocalVideoMirror;
    }

    public void updateLinkMicState(boolean linkMic) {
        mLinkMic = linkMic;
    }

    public void updateVideoFillMode(boolean isFill) {
        mVideoFillMode = isFill;
    }
}
