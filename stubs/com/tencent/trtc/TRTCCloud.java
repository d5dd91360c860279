/* Stand-in for Tencent's TRTC SDK (served only as native Android code that drives Tencent's servers, the camera,
 * the microphone and the screen, none of which runs here). One engine per process, as sharedInstance gives.
 * It keeps the state the app sets, in public fields a test or run can read, and calls the listener on the main
 * looper as the engine does for the app's own calls: entering and leaving a room, switching role or room,
 * screen capture, publishing, local recording and snapshots. It renders and sends nothing: a snapshot is a
 * blank picture of the stream's size. Events from other users or the network (a user joining, leaving, turning
 * video on, their messages) come from a test or run playing the server by calling the listener. */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls that the engine answers through the listener queue their event with post, after the state
 * change. The event therefore arrives only after the call has returned. It goes to whichever
 * listener is set when it runs, and it is dropped if none is set or if destroySharedInstance
 * cleared the queue first.
 */
public class TRTCCloud {
    /** The error the engine reports when a room cannot be entered. */
    public static final int ERR_ENTER_ROOM_FAILED = -3301;

    private static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Context context;
    public TRTCCloudListener listener;
    public final TXBeautyManager beautyManager = new TXBeautyManager();
    public final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    public final TXDeviceManager deviceManager = new TXDeviceManager();

    // Room
    public boolean inRoom;
    public TRTCCloudDef.TRTCParams params;
    public int scene;
    public int role;
    public String otherRoom;
    public boolean autoRecvAudio = true;
    public boolean autoRecvVideo = true;

    // Local video
    public TXCloudVideoView localView;
    public boolean localPreview;
    public final Map<Integer, Boolean> localVideoMuted = new HashMap<>();
    public TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    public TRTCCloudDef.TRTCVideoEncParam smallEncParam;
    public int priorRemoteStreamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    public TRTCCloudDef.TRTCNetworkQosParam qosParam;
    public TRTCCloudDef.TRTCRenderParams localRenderParams = new TRTCCloudDef.TRTCRenderParams();
    public int localMirror;
    public boolean encoderMirror;
    public int encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    public int gSensorMode;
    public Bitmap muteImage;
    public int muteImageFps;
    public Bitmap watermark;
    public int watermarkStreamType;
    public float[] watermarkRect;
    public boolean customVideoCapture;
    public TRTCCloudListener.TRTCVideoRenderListener localRenderListener;
    public int debugViewLevel;

    // Screen capture: 0 stopped, 1 capturing, 2 paused
    public int screenCapture;
    public int screenStreamType;
    public TRTCCloudDef.TRTCVideoEncParam screenEncParam;

    // Remote video, keyed by userId + ":" + streamType
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final Map<String, Boolean> remoteVideoMuted = new HashMap<>();
    public final Map<String, TRTCCloudDef.TRTCRenderParams> remoteRenderParams = new HashMap<>();
    public final Map<String, Integer> remoteFillMode = new HashMap<>();
    public boolean allRemoteVideoMuted;

    // Audio
    public boolean localAudio;
    public int audioQuality;
    public boolean localAudioMuted;
    public int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    public final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    public boolean allRemoteAudioMuted;
    public final Map<String, Integer> remoteAudioVolume = new HashMap<>();
    public int audioCaptureVolume = 100;
    public int audioPlayoutVolume = 100;
    public int volumeEvaluationInterval;
    public TRTCCloudDef.TRTCAudioRecordingParams audioRecording;
    public TRTCCloudDef.TRTCLocalRecordingParams localRecording;

    // Publishing and messages
    public String publishingStreamId;
    public int publishingStreamType;
    public TRTCCloudDef.TRTCPublishCDNParam cdnParam;
    public TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    public final List<byte[]> sentCmdMsgs = new ArrayList<>();
    public final List<byte[]> sentSEIMsgs = new ArrayList<>();
    public String[] speedTest;

    private TRTCCloud(Context context) {
        this.context = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Calls the listener current at delivery on the main looper. */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.to(listener);
                }
            }
        });
    }

    private interface Event {
        void to(TRTCCloudListener listener);
    }

    // ---- Room ----

    /** Enters with an app id, user, signature and room (number or string); otherwise answers the failure. */
    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId == 0 || TextUtils.isEmpty(params.userId)
                || TextUtils.isEmpty(params.userSig) || (params.roomId == 0 && TextUtils.isEmpty(params.strRoomId))) {
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onError(ERR_ENTER_ROOM_FAILED, "enter room failed: app id, user id, user sig and room are needed", null);
                    listener.onEnterRoom(ERR_ENTER_ROOM_FAILED);
                }
            });
            return;
        }
        this.params = params;
        this.scene = scene;
        this.role = params.role;
        inRoom = true;
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    public void exitRoom() {
        inRoom = false;
        remoteViews.clear();
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onExitRoom(0);
            }
        });
    }

    public void switchRole(final int role) {
        this.role = role;
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onSwitchRole(0, "");
            }
        });
    }

    public void switchRoom(TRTCCloudDef.TRTCSwitchRoomConfig config) {
        if (!inRoom) {
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onSwitchRoom(ERR_ENTER_ROOM_FAILED, "not in a room");
                }
            });
            return;
        }
        params.roomId = config.roomId;
        params.strRoomId = config.strRoomId;
        params.userSig = config.userSig;
        params.privateMapKey = config.privateMapKey;
        remoteViews.clear();
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onSwitchRoom(0, "");
            }
        });
    }

    /**
     * This only keeps the parameter string. The SDK also reports the cross-room result to the
     * listener, which this stub never does.
     */
    public void ConnectOtherRoom(String param) {
        otherRoom = param;
    }

    public void DisconnectOtherRoom() {
        otherRoom = null;
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    // ---- Local video ----

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.frontCamera = frontCamera;
        localView = view;
        localPreview = true;
    }

    public void updateLocalView(TXCloudVideoView view) {
        localView = view;
    }

    public void stopLocalPreview() {
        localPreview = false;
        localView = null;
    }

    public void switchCamera() {
        deviceManager.switchCamera(!deviceManager.frontCamera);
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        localVideoMuted.put(streamType, mute);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        smallEncParam = enable ? param : null;
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        priorRemoteStreamType = streamType;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        qosParam = param;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams param) {
        localRenderParams = param;
    }

    public void setLocalViewFillMode(int mode) {
        localRenderParams.fillMode = mode;
    }

    public void setLocalViewRotation(int rotation) {
        localRenderParams.rotation = rotation;
    }

    public void setLocalViewMirror(int mirrorType) {
        localMirror = mirrorType;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderRotation(int rotation) {
        encoderRotation = rotation;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        muteImage = image;
        muteImageFps = fps;
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        watermark = image;
        watermarkStreamType = streamType;
        watermarkRect = new float[]{x, y, width};
    }

    public void enableCustomVideoCapture(boolean enable) {
        customVideoCapture = enable;
    }

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        localRenderListener = listener;
        return 0;
    }

    public void showDebugView(int level) {
        debugViewLevel = level;
    }

    /**
     * The local user's stream (userId empty or one's own) while the camera previews: a blank picture of the
     * encoder's size; a remote user's stream while it is rendered: a blank picture of its view's size.
     * Null when there is no such stream.
     */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        int width = 0;
        int height = 0;
        if (TextUtils.isEmpty(userId) || (params != null && userId.equals(params.userId))) {
            if (localPreview) {
                int[] size = size(encParam.videoResolution);
                boolean portrait = encParam.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
                width = portrait ? size[1] : size[0];
                height = portrait ? size[0] : size[1];
            }
        } else {
            TXCloudVideoView view = remoteViews.get(userId + ":" + streamType);
            if (view != null) {
                width = view.getWidth();
                height = view.getHeight();
            }
        }
        final Bitmap image = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                snapshotListener.onSnapshotComplete(image);
            }
        });
    }

    /** Width and height (landscape) of a TRTC_VIDEO_RESOLUTION_ constant. */
    private static int[] size(int resolution) {
        switch (resolution) {
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90: return new int[]{160, 90};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180: return new int[]{320, 180};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240: return new int[]{320, 240};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300: return new int[]{400, 300};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270: return new int[]{480, 270};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360: return new int[]{480, 360};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360: return new int[]{640, 360};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480: return new int[]{640, 480};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720: return new int[]{960, 720};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720: return new int[]{1280, 720};
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080: return new int[]{1920, 1080};
            default: return new int[]{960, 540}; // TRTC_VIDEO_RESOLUTION_960_540, the default
        }
    }

    // ---- Screen capture ----

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        screenStreamType = streamType;
        screenEncParam = encParam;
        // The SDK first needs the user's consent to Android screen capture, which can be refused.
        // Here capture starts with no prompt, and onScreenCaptureStarted always follows a start
        // from the stopped state.
        if (screenCapture == 0) {
            screenCapture = 1;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onScreenCaptureStarted();
                }
            });
        }
    }

    public void pauseScreenCapture() {
        if (screenCapture == 1) {
            screenCapture = 2;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onScreenCapturePaused();
                }
            });
        }
    }

    public void resumeScreenCapture() {
        if (screenCapture == 2) {
            screenCapture = 1;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onScreenCaptureResumed();
                }
            });
        }
    }

    public void stopScreenCapture() {
        if (screenCapture != 0) {
            screenCapture = 0;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onScreenCaptureStopped(0);
                }
            });
        }
    }

    // ---- Remote video ----

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + ":" + streamType, view);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        if (remoteViews.containsKey(userId + ":" + streamType)) {
            remoteViews.put(userId + ":" + streamType, view);
        }
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + ":" + streamType);
    }

    public void stopRemoteView(String userId) {
        stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        remoteVideoMuted.put(userId + ":" + streamType, mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams param) {
        remoteRenderParams.put(userId + ":" + streamType, param);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillMode.put(userId, mode);
    }

    // ---- Audio ----

    public void startLocalAudio(int quality) {
        localAudio = true;
        audioQuality = quality;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        remoteAudioVolume.put(userId, volume);
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        volumeEvaluationInterval = interval;
    }

    /** The phone's audio processing (echo cancelling, gain, noise) is not at hand here: 0, not supported. */
    public int checkAudioCapabilitySupport(int capability) {
        return 0;
    }

    /** 0 started, -2 already recording, -3 no file name, -4 neither .aac nor .mp4. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams param) {
        if (audioRecording != null) {
            return -2;
        }
        if (TextUtils.isEmpty(param.filePath)) {
            return -3;
        }
        if (!param.filePath.endsWith(".aac") && !param.filePath.endsWith(".mp4")) {
            return -4;
        }
        audioRecording = param;
        return 0;
    }

    public void stopAudioRecording() {
        audioRecording = null;
    }

    public void startLocalRecording(final TRTCCloudDef.TRTCLocalRecordingParams param) {
        localRecording = param;
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onLocalRecordBegin(0, param.filePath);
            }
        });
    }

    public void stopLocalRecording() {
        if (localRecording != null) {
            final String path = localRecording.filePath;
            localRecording = null;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener listener) {
                    listener.onLocalRecordComplete(0, path);
                }
            });
        }
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    // ---- Publishing and messages ----

    public void startPublishing(String streamId, int streamType) {
        publishingStreamId = streamId;
        publishingStreamType = streamType;
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onStartPublishing(0, "");
            }
        });
    }

    public void stopPublishing() {
        publishingStreamId = null;
        post(new Event() {
            @Override
            public void to(TRTCCloudListener listener) {
                listener.onStopPublishing(0, "");
            }
        });
    }

    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
        // This only keeps the parameters. The SDK relays the stream and reports the outcome to the
        // listener, and this stub posts nothing.
        cdnParam = param;
    }

    public void stopPublishCDNStream() {
        cdnParam = null;
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        // This only keeps the config. The SDK mixes the streams and reports the outcome to the
        // listener, and this stub posts nothing.
        mixConfig = config;
    }

    /** Sent (kept in sentCmdMsgs) only while in a room. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // cmdID, reliable and ordered are ignored, and no size or rate check is made. The SDK caps
        // custom messages at 1 KB each and 30 a second.
        if (!inRoom) {
            return false;
        }
        sentCmdMsgs.add(data);
        return true;
    }

    /** Queued (kept in sentSEIMsgs) only while in a room with the camera on, as SEI rides on video frames. */
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        // repeatCount is ignored: each accepted call adds data once, while the SDK repeats the
        // message over that many frames.
        if (!inRoom || !localPreview) {
            return false;
        }
        sentSEIMsgs.add(data);
        return true;
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        // This only keeps the arguments. The SDK measures the network and reports the results to
        // the listener, which this stub never does.
        speedTest = new String[]{String.valueOf(sdkAppId), userId, userSig};
    }

    public void stopSpeedTest() {
        speedTest = null;
    }
}
