/* Stand-in for Tencent's TRTC SDK (served only as native Android code that drives Tencent's servers, camera,
 * microphone and screen): the constants and parameter classes the call plug-in uses. Constants only need
 * distinct values. */
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Plain public holders for constants and parameters, with no checks. TRTCCloud reads some of these
 * fields: the TRTCParams given to enterRoom, the encoder's resolution and mode for snapshots, the
 * switchRoom config and the recording file paths.
 */
public class TRTCCloudDef {
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;
    public static final int TRTC_APP_SCENE_VOICE_CHATROOM = 3;

    public static final int TRTC_VIDEO_RESOLUTION_160_90 = 100;
    public static final int TRTC_VIDEO_RESOLUTION_320_180 = 101;
    public static final int TRTC_VIDEO_RESOLUTION_320_240 = 102;
    public static final int TRTC_VIDEO_RESOLUTION_400_300 = 103;
    public static final int TRTC_VIDEO_RESOLUTION_480_270 = 104;
    public static final int TRTC_VIDEO_RESOLUTION_480_360 = 105;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 106;
    public static final int TRTC_VIDEO_RESOLUTION_640_480 = 107;
    public static final int TRTC_VIDEO_RESOLUTION_960_540 = 110;
    public static final int TRTC_VIDEO_RESOLUTION_960_720 = 111;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 112;
    public static final int TRTC_VIDEO_RESOLUTION_1920_1080 = 114;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_VIDEO_ROTATION_90 = 1;
    public static final int TRTC_VIDEO_ROTATION_180 = 2;
    public static final int TRTC_VIDEO_ROTATION_270 = 3;

    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;
    public static final int TRTC_GSENSOR_MODE_UIAUTOLAYOUT = 1;
    public static final int TRTC_GSENSOR_MODE_UIFIXLAYOUT = 2;

    public static final int VIDEO_QOS_CONTROL_CLIENT = 0;
    public static final int VIDEO_QOS_CONTROL_SERVER = 1;

    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;
    public static final int TRTC_VIDEO_QOS_PREFERENCE_CLEAR = 2;

    public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;

    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 0;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_AUDIO_QUALITY_MUSIC = 2;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_AUDIO_RECORDING_CONTENT_ALL = 0;
    public static final int TRTC_AUDIO_RECORDING_CONTENT_LOCAL = 1;
    public static final int TRTC_AUDIO_RECORDING_CONTENT_REMOTE = 2;

    /** What enterRoom needs: the app, the user and its signature, the room (number or string). */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role = TRTCRoleAnchor;
        public String privateMapKey;
        public String businessInfo;
        public String userDefineRecordId;

        public TRTCParams() {
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, String strRoomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.strRoomId = strRoomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCVideoEncParam {
        public int videoResolution = TRTC_VIDEO_RESOLUTION_960_540;
        public int videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        public int videoFps = 15;
        public int videoBitrate = 1200;
        public boolean enableAdjustRes = true;
    }

    public static class TRTCSwitchRoomConfig {
        public int roomId;
        public String strRoomId;
        public String userSig;
        public String privateMapKey;
    }

    public static class TRTCPublishCDNParam {
        public int appId;
        public int bizId;
        public String url;
    }

    public static class TRTCMixUser {
        public String userId;
        public int zOrder;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public static class TRTCTranscodingConfig {
        public String streamId;
        public int appId;
        public int bizId;
        public int videoWidth;
        public int videoHeight;
        public int videoGOP;
        public int videoFramerate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public ArrayList<TRTCMixUser> mixUsers = new ArrayList<>();
    }

    public static class TRTCRenderParams {
        public int fillMode = TRTC_VIDEO_RENDER_MODE_FILL;
        public int mirrorType;
        public int rotation = TRTC_VIDEO_ROTATION_0;
    }

    public static class TRTCNetworkQosParam {
        public int controlMode;
        public int preference;
    }

    /**
     * Empty in this stub, whereas the SDK's class carries screen-share options such as a floating
     * view.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCAudioRecordingParams {
        public String filePath;
        public int recordingContent = TRTC_AUDIO_RECORDING_CONTENT_ALL;
    }

    public static class TRTCLocalRecordingParams {
        public String filePath;
        public int interval;
        public int recordType;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCSpeedTestResult {
        public boolean success;
        public String errMsg;
        public String ip;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
        public int availableUpBandwidth;
        public int availableDownBandwidth;
    }

    /** A video frame handed to a render listener. */
    public static class TRTCVideoFrame {
        /**
         * The SDK's frame also carries its pixel format, buffer type, rotation and timestamp,
         * which this stub leaves out.
         */
        public int width;
        public int height;
        /** The pixels, I420. */
        public byte[] data;
    }
}
