/*
 * Exposes the TRTC real-time audio/video engine to Weex script as a native component whose host
 * view is a FrameLayout holding one TXCloudVideoView. Script calls arrive as @JSMethod methods,
 * which read a JSONObject or plain arguments, map small integers and strings to TRTC constants
 * with defaults, and forward them to a single engine obtained from TRTCCloud.sharedInstance in
 * initComponentHostView. Engine results flow back through the inner listener, which fires a Weex
 * event only when the bound component registered it. Camera and microphone starts go through a
 * permission check; when a request is needed, onRequestPermissionsResult finishes the start using
 * the callback and quality kept in fields. initComponentHostView must run before any script call,
 * and bindData before the first engine callback.
 */
package com.quanovex.uni_tencent_call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every script-facing method dereferences mTRTCCloud without a null check, so they rely on
 * initComponentHostView having run. The same TXCloudVideoView serves local preview and remote
 * views.
 */
public class LiveRoom extends WXComponent<FrameLayout> {
    private String TAG = LiveRoom.class.getSimpleName();
    /**
     * Render target for startLocalPreview, updateLocalView, startRemoteView and updateRemoteView.
     * It is first created in initComponentHostView and is replaced by the inflated view when the
     * radius property is true, so views started before that swap keep drawing into the old object
     * until updatePreview or updateRemoteView is called.
     */
    private TXCloudVideoView txCloudVideoView;
    /**
     * Process-wide engine from TRTCCloud.sharedInstance; the same object is also handed to
     * TRTCCloudClass. Each listener callback, device manager, beauty manager and audio effect
     * manager call goes through it.
     */
    private TRTCCloud mTRTCCloud;
    private TRTCCloudListenerImpl trtcListener;
    /**
     * Set only in bindData. Each listener callback calls containsEvent on it before building an
     * event, so it must be assigned before the engine reports anything.
     */
    private WXComponent componentAll;//自定义组件对象
    /**
     * Kept so that openCarmer can answer the script even when the camera starts later, from
     * onRequestPermissionsResult, rather than directly from startPreview.
     */
    private JSCallback carmerCallback;//摄像头回调
    /**
     * Starts true and is flipped by switchCamera; openCarmer reads it, so a later preview restart
     * opens the side last chosen by switchCamera.
     */
    private boolean frontCamera = true;//是否打开前置摄像头
    /**
     * Stored by startLocalAudio before the permission check so that openAudio, possibly run later
     * from onRequestPermissionsResult, maps the requested value; 0, 1 and 2 are the handled
     * values.
     */
    private int quality_type = 0;//0：默认 1：语音通话 2：Music


    public LiveRoom(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public LiveRoom(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    /**
     * Builds the host view and wires the engine in one step: the video view is sized to fill its
     * parent and inserted at index 0, which is the index setRadius later removes. The listener is
     * installed on the shared engine here, so engine callbacks are delivered to this component's
     * listener.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        txCloudVideoView = new TXCloudVideoView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txCloudVideoView.setLayoutParams(params);
        FrameLayout frameLayout = new FrameLayout(context);
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        TRTCCloudClass.setTrtcCloud(mTRTCCloud);
        trtcListener = new TRTCCloudListenerImpl(context);
        mTRTCCloud.setListener(trtcListener);
        frameLayout.addView(txCloudVideoView, 0);
        return frameLayout;
    }

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case; null, empty or
     * any other text leaves the view built in initComponentHostView in place.
     */
    @WXComponentProp(name = "radius")
    public void setRadius(String radius) {
        boolean val = Boolean.parseBoolean(radius);
        if (val) {
            //添加子view布局子view布局  为了添加子view才使用的代码
            getHostView().removeViewAt(0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Because a root is passed, the layout is attached to the host view and inflate
            // returns that root, so findViewById below searches the whole host view for
            // txvideoView.
            View view = layoutInflater.inflate(R.layout.live_room_sub_video_view, getHostView());
            // Reassigns the shared render target; methods that pass txCloudVideoView after this
            // point use the inflated view instead of the original one.
            txCloudVideoView = view.findViewById(R.id.txvideoView);
            txCloudVideoView.setLayoutParams(params);
        }
    }

    /**
     * 进入房间
     *
     * @param param {} userId 必须，用户名,
     *              roomId  必须，房间号,
     *              userSig 必须，房间密钥,
     *              strRoomId 非必须，房间号字符串,
     *              role  0 主播（默认），其他为观众,
     *              mode  0 普通直播，1语音聊天室，2通话语音，3实时视频，其他为普通直播,
     *              fps  设置帧率//默认 15,
     *              bitrate  设置比特率//默认 1200,
     *              resolutionMode 0默认 竖屏，其他为横屏,
     *              resolution  分辨率//默认 110,
     *              privateMapKey //选填,房间权限密钥
     *              userDefineRecordId //选填,设置云端录制完成后的回调消息中的 "userdefineRecordId" 字段内容，便于后台定位,
     */
    @JSMethod
    public void enterRoom(JSONObject param) {
        // fastjson getIntValue returns 0 when a key is missing or null, which is why 0 doubles as
        // "not given" for every integer read below.
        String userId = param.getString("userId");
        int roomId = param.getIntValue("roomId");
        String userSig = param.getString("userSig");
        String strRoomId = param.getString("strRoomId");
        int role = param.getIntValue("role");
        int mode = param.getIntValue("mode");
        // A missing or zero fps becomes 15 and a missing or zero bitrate becomes 1200; for example
        // {"fps":20} keeps 20, while {"fps":0} or no fps gives 15.
        int fps = param.getIntValue("fps") == 0 ? 15 : param.getIntValue("fps");
        int bitrate = param.getIntValue("bitrate") == 0 ? 1200 : param.getIntValue("bitrate");
        //是否有填充则要有默认
        int resolutionMode = param.getIntValue("resolutionMode") == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        String resolution = param.getString("resolution");
        String privateMapKey = param.getString("privateMapKey");
        String userDefineRecordId = param.getString("userDefineRecordId");
        // Unknown or empty resolution text falls back to 960*540 inside setResolution, so the
        // encoder always receives a valid constant.
        int resolutionNew = setResolution(resolution);
        //首先设置进入房间配置
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // The app id is read from the manifest meta-data, not from the script parameters, and is 0
        // when the key is absent.
        trtcParams.sdkAppId = getsdkAppId();
        trtcParams.userId = userId;
        // A non-empty string room id takes precedence; in that case the numeric roomId is not
        // assigned at all, even when it was also supplied.
        if (!TextUtils.isEmpty(strRoomId)) {
            trtcParams.strRoomId = strRoomId;
        } else {
            trtcParams.roomId = roomId;
        }

        if (!TextUtils.isEmpty(userDefineRecordId)) {
            trtcParams.userDefineRecordId = userDefineRecordId;
        }
        if (!TextUtils.isEmpty(privateMapKey)) {
            trtcParams.privateMapKey = privateMapKey;
        }
        trtcParams.userSig = userSig;
        // role 0 or missing makes the user an anchor; any other value, for example 1 or -1, makes
        // the user an audience member.
        trtcParams.role = role == 0 ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolutionNew;
        encParam.videoFps = fps;
        encParam.videoBitrate = bitrate;
        encParam.videoResolutionMode = resolutionMode;
        // The encoder settings are applied before entering the room, so the first published frames
        // already use the chosen resolution, fps and bitrate.
        mTRTCCloud.setVideoEncoderParam(encParam);
        // Starts as the live scene so that any mode outside 0 to 3, for example 7, still enters
        // the room as an ordinary live broadcast.
        int scen = TRTCCloudDef.TRTC_APP_SCENE_LIVE;
        switch (mode) {
            case 0:
                scen = TRTCCloudDef.TRTC_APP_SCENE_LIVE;//普通直播
                break;
            case 1:
                scen = TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM;//语音聊天室
                break;
            case 2:
                scen = TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL;//通话语音
                break;
            case 3:
                scen = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;//实时视频
                break;
        }
        // The outcome is reported asynchronously through the listener's onEnterRoom, which
        // forwards result to the script as the onEnterRoom event.
        mTRTCCloud.enterRoom(trtcParams, scen);
    }


    /**
     * 分辨率配置文件
     *
     * @param resolution 根据不同的清晰度场景传入不同的分辨率文件 传说中的长宽模式还有宽高模式
     */

    private int setResolution(String resolution) {
        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
        if (TextUtils.isEmpty(resolution))
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
        switch (resolution) {
            case "160*90":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
                break;
            case "320*180":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
                break;
            case "320*240":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
                break;
            case "400*300":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
                break;
            case "480*270":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
                break;
            case "480*360":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
                break;
            case "640*360":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
                break;
            case "640*480":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
                break;
            case "960*540":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                break;
            case "960*720":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
                break;
            case "1280*720":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
                break;
            case "1920*1080":
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
                break;
        }

        return videoResolution;
    }

    /**
     * 退出房间
     */
    @JSMethod
    public void exitRoom() {
        // Leaves the room on the shared engine; the result arrives later through onExitRoom, which
        // logs the reason and fires the onExitRoom event.
        mTRTCCloud.exitRoom();
    }

    /**
     * 主播停止发流 但是可以控制 画面自动开启和关闭 以及重新开始
     *
     * @param mute
     */
    @JSMethod
    public void muteLocalVideo(boolean mute) {
        // Only the main (BIG) stream is muted or resumed; the sub stream used by screen capture is
        // not affected by this call.
        mTRTCCloud.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mute);
    }

    /**
     * 开始预览
     */
    @JSMethod
    public void startPreview(JSCallback callback) {
        // The callback is stored before the permission check because, when permissions must be
        // requested, it is answered later from onRequestPermissionsResult via openCarmer. On
        // devices below Android M a failed check only shows a toast and the callback is never
        // invoked.
        carmerCallback = callback;
        if (checkCameraPermission()) {
            openCarmer();
        }
    }

    /**
     * 停止预览
     */
    @JSMethod
    public void stopPreview(JSCallback callback) {
        // Stops both camera preview and microphone capture, mirroring openCarmer, which starts
        // both. The callback is optional; onActivityDestroy calls this with null.
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.stopLocalAudio();
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "ok");
            callback.invoke(jsonObject);
        }
    }

    /**
     * 更新预览view
     */
    @JSMethod
    public void updatePreview(JSCallback callback) {
        // Rebinds the local preview to the current txCloudVideoView, which is needed after
        // setRadius swaps the view while a preview is running.
        mTRTCCloud.updateLocalView(txCloudVideoView);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "ok");
            callback.invoke(jsonObject);
        }
    }

    /**
     * 切换摄像头
     */
    @JSMethod
    public void switchCamera(JSCallback callback) {
        // The flag is flipped before the device call, so the callback's frontCamera value is the
        // side just requested: starting from true, the first call reports false.
        frontCamera = !frontCamera;
        mTRTCCloud.getDeviceManager().switchCamera(frontCamera);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "ok");
            jsonObject.put("frontCamera", frontCamera);
            callback.invoke(jsonObject);
        }

    }

    /**
     * 截取快照
     */
    @JSMethod
    public void snapshot(JSONObject param, JSCallback callback) {
        String userId = param.getString("userId");
        int streamType = param.getIntValue("streamType");
        // streamType 0 selects BIG, 1 SMALL and 2 SUB; a missing key reads as 0 and any other
        // value also stays at BIG.
        int type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        switch (streamType) {
            case 0:
                type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
                break;
            case 1:
                type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
                break;
            case 2:
                type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
                break;
        }
        // The snapshot is delivered asynchronously; the anonymous listener captures the callback
        // parameter and answers it once, with code -1 on failure or code 0 on success.
        mTRTCCloud.snapshotVideo(userId, type, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap image) {
                // A null bitmap means the engine could not capture a frame; the error is reported
                // and nothing is written to disk.
                if (image == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", -1);
                    jsonObject.put("msg", "获取快照失败");
                    if (callback != null) {
                        callback.invoke(jsonObject);
                    }
                    return;
                }
                //返回图片的本地Path 截屏必须给path 截屏
                String tmp = saveImage(image);
                // With no callback, the image is still saved but nobody is told; the error branch
                // guards the invoke so a null callback is skipped.
                if (tmp == null || callback == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", -1);
                    jsonObject.put("msg", "获取快照失败");
                    if (callback != null) {
                        callback.invoke(jsonObject);
                    }
                } else {
                    // The success payload carries the bitmap's pixel size and the saved file path
                    // in tempImagePath, which deleteSnapshot later clears.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 0);
                    jsonObject.put("width", image.getWidth());
                    jsonObject.put("height", image.getHeight());
                    jsonObject.put("tempImagePath", tmp);
                    jsonObject.put("msg", "获取快照成功");
                    callback.invoke(jsonObject);
                }
            }
        });
    }

    /**
     * 删除快照
     */
    @JSMethod
    public void deleteSnapshot() {
        // Clears the same folder saveImage writes to. Files are deleted one by one first because
        // File.delete removes a directory only when it is empty.
        String path = getContext().getExternalCacheDir().getAbsolutePath();
        File file = new File(path, "snapshot");
        if (file.exists()) {
            File[] snapshots = file.listFiles();
            if (snapshots != null) {
                for (File snapshot : snapshots) {
                    snapshot.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * 设置美颜程度
     * * @param value 0-10
     */
    @JSMethod
    public void setBeauty(float level) {
        // The level is passed to the beauty manager unchanged; no range clamping is done here.
        mTRTCCloud.getBeautyManager().setBeautyLevel(level);
    }

    /**
     * 设置美白程度
     * * @param value 0-10
     */
    @JSMethod
    public void setWhiteness(float val) {
        mTRTCCloud.getBeautyManager().setWhitenessLevel(val);
    }

    /**设置红润程度
     * * @param value 0-10
     */
    @JSMethod
    public void setRuddy(float val) {
        mTRTCCloud.getBeautyManager().setRuddyLevel(val);
    }

    /**
     * 美颜类型
     */
    @JSMethod
    public void setBeautyStyle(int type) {
        // The style integer is forwarded as is; no mapping or validation happens in this method.
        mTRTCCloud.getBeautyManager().setBeautyStyle(type);
    }

    /**
     * 在房间内切换角色 0:主播 其他:观众
     */
    @JSMethod
    public void switchRole(int role) {
        // Same rule as enterRoom: 0 switches to anchor, any other value switches to audience. The
        // result arrives through onSwitchRole.
        mTRTCCloud.switchRole(role == 0 ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience);
    }

    /**
     * 在房间内快速切换房间
     */
    @JSMethod
    public void switchRoom(JSONObject param) {
        // A missing roomId becomes 0, and privateMapKey is copied even when null; strRoomId is
        // copied only when non-empty. The outcome is reported by onSwitchRoom.
        TRTCCloudDef.TRTCSwitchRoomConfig config = new TRTCCloudDef.TRTCSwitchRoomConfig();
        int roomId = param.getIntValue("roomId");
        String strRoomId = param.getString("strRoomId");
        String userSig = param.getString("userSig");
        String privateMapKey = param.getString("privateMapKey");
        config.privateMapKey = privateMapKey;
        config.roomId = roomId;
        config.userSig = userSig;
        if (!TextUtils.isEmpty(strRoomId)) {
            config.strRoomId = strRoomId;
        }
        mTRTCCloud.switchRoom(config);
    }

    /**
     * 跨房通话
     */
    @JSMethod
    public void connectOtherRoom(JSONObject param) {
        // The entire parameter object is serialized back to JSON text and handed to the engine, so
        // the script must supply the keys the engine expects. The result arrives through
        // onConnectOtherRoom.
        mTRTCCloud.ConnectOtherRoom(param.toJSONString());
    }

    /**
     * 退出跨房
     */
    @JSMethod
    public void disconnectOtherRoom() {
        // The result arrives through onDisConnectOtherRoom.
        mTRTCCloud.DisconnectOtherRoom();
    }

    /**
     * 设置音视频数据的默认接收模式
     *
     * @param autoRecvAudio 是否自动接受语音  默认true false 取消自动接受
     * @param autoRecvVideo 是否自动接受视频  默认true false 取消自动接受
     */
    @JSMethod
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        // Both flags are forwarded unchanged; the defaults named in the comment above are the
        // engine's own.
        mTRTCCloud.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    }

    /**
     * 开始向腾讯云的 CSS CDN 发布音视频流
     *
     * @param streamId 自定义流 ID
     * @param type     0: 发布主路画面，其他: 发布辅路画面
     */
    @JSMethod
    public void startPublishing(JSONObject param) {
        String streamId = param.getString("streamId");
        // type 0 or missing publishes the main (BIG) stream; any other value publishes the sub
        // stream. Success or failure comes back through onStartPublishing.
        int type = param.getIntValue("type") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        mTRTCCloud.startPublishing(streamId, type);
    }

    /**
     * 停止向腾讯云的 CSS CDN 发布音视频流
     */
    @JSMethod
    public void stopPublishing() {
        mTRTCCloud.stopPublishing();
    }

    /**
     * 开始向友商云 CDN 发起直播转推
     *
     * @param appId  腾讯云直播 appId
     * @param bizId  腾讯直播后台分配的 id
     * @param url    RTMP 的推流地址
     */
    @JSMethod
    public void startPublishCDNStream(JSONObject param) {
        // appId and bizId are read as integers and default to 0 when missing; url is null when
        // missing. The outcome is reported through onStartPublishCDNStream.
        TRTCCloudDef.TRTCPublishCDNParam trtcPublishCDNParam = new TRTCCloudDef.TRTCPublishCDNParam();
        trtcPublishCDNParam.appId = param.getIntValue("appId");
        trtcPublishCDNParam.bizId = param.getIntValue("bizId");
        trtcPublishCDNParam.url = param.getString("url");
        mTRTCCloud.startPublishCDNStream(trtcPublishCDNParam);
    }

    /**
     * 停止向友商云 CDN 发起直播转推
     */
    @JSMethod
    public void stopPublishCDNStream() {
        mTRTCCloud.stopPublishCDNStream();
    }

    /**
     * 设置云端混流转码参数
     *
     * @param param streamId 混流后的流 ID，不传则不设置
     */
    @JSMethod
    public void setMixTranscodingConfig(JSONObject param) {
        // Only streamId is filled in; every other field of the transcoding config keeps the value
        // from its constructor. The engine's answer comes back through onSetMixTranscodingConfig.
        TRTCCloudDef.TRTCTranscodingConfig configMix = new TRTCCloudDef.TRTCTranscodingConfig();
        String streamId = param.getString("streamId");
        if (!TextUtils.isEmpty(streamId)) {
            configMix.streamId = streamId;
        }
        mTRTCCloud.setMixTranscodingConfig(configMix);
    }

    /**
     * 设置静音图片
     *
     * @param path 图片文件路径
     * @param fps  0 时使用 5，其他使用 10
     */

    @JSMethod
    public void setVideoMuteImage(JSONObject param) {
        // The same path handling is used by setWatermark, playMusic and getMusicDurationInMS: a
        // file URI prefix is removed, the file must exist, and a missing file only shows a toast
        // and returns.
        String path = param.getString("path");
        if (!TextUtils.isEmpty(path)) {

            String _path = path.replace("file://", "");
            boolean fileExists = new File(_path).exists();
            if (!fileExists) {
                Toast.makeText(getContext(), "图片路径不存在~", Toast.LENGTH_SHORT).show();
                return;
            }
            // BitmapFactory.decodeFile returns null when the file exists but cannot be decoded,
            // and that null is forwarded to the engine as is.
            Bitmap bitmap = BitmapFactory.decodeFile(_path);
            // Only zero versus non-zero matters: a missing or 0 fps gives 5, while 1, 15 or 30 all
            // give 10.
            int fps = param.getIntValue("fps") == 0 ? 5 : 10;
            mTRTCCloud.setVideoMuteImage(bitmap, fps);
        }
    }

    /**
     * 设置编码器镜像
     *
     * @param enable 是否开启编码器镜像。默认值：false
     */
    @JSMethod
    public void setVideoEncoderMirror(boolean enable) {
        // The flag is forwarded unchanged to the engine.
        mTRTCCloud.setVideoEncoderMirror(enable);
    }

    /**
     * 设置编码器旋转角度
     * TRTC 可以在编码出码流后，通过旋转编码器输出的图像，来实现对端(观众)观看到的画面角度发生变化的需求。
     * 注意：
     * TRTC SDK 只做角度旋转，不做图像的拉伸适配
     *
     * @param rotation 图像的顺时针旋转角度，默认值：TRTC_VIDEO_ROTATION_0
     *                 <p>
     *                 可设置0，90， 180， 270顺时针旋转
     */
    @JSMethod
    public void setVideoEncoderRotation(int rotation) {
        // 设置视频编码的顺时针旋转角度。
        int rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        // Only 90, 180 and 270 are recognized; 0, a missing value and anything else, such as 45 or
        // -90, leave the rotation at 0 degrees.
        switch (rotation) {
            case 90:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
                break;
            case 180:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                break;
            case 270:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
                break;
        }

        mTRTCCloud.setVideoEncoderRotation(rotationNew);
    }

    /**
     * 设置远端视频显示模式和旋转角度
     * 此方法可设置的参数指定为远端图像的显示模式（画面长短比例不同时的填充模式）、
     * 指定旋转角度（图像的顺时针旋转角度）和镜像模式（图像的镜像模式）。
     *
     * @param param
     * @param {
     * @param userId   远端视频 userId
     * @param streamType 0:主路画面 其他:辅路画面
     * @param fillMode 填充模式，默认值：0 [0:视频画面大小适配窗口,画面可能会留有黑边 , 其他:视频画面大小填充窗口,画面可能会被截断]
     * @param mirrorType 镜像模式，默认值：0[0:仅预览画面镜像，播放画面不镜像; 1:预览画面和播放画面都镜像; 2:播放画面镜像，预览画面不镜像; 3:预览画面和播放画面都不镜像]
     * @param rotation 图像的顺时针旋转角度，默认值：TRTC_VIDEO_ROTATION_0
     *                 <p>
     *                 可设置0，90， 180， 270
     *                 } param
     */
    @JSMethod
    public void setRemoteRenderParams(JSONObject param) {
        // userId selects the remote user; a null userId is passed to the engine unchanged.
        String userId = param.getString("userId");
        int streamType = param.getIntValue("streamType");
        int fillMode = param.getIntValue("fillMode");
        int mirrorType = param.getIntValue("mirrorType");
        int rotation = param.getIntValue("rotation");
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        // 0 or missing selects FIT; any other value selects FILL.
        renderParams.fillMode = fillMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        // mirrorType is passed through as the raw integer, so the values listed in the comment
        // above must match the engine's own constants.
        renderParams.mirrorType = mirrorType;
        int rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        // Same rotation mapping as setVideoEncoderRotation: unlisted angles fall back to 0.
        switch (rotation) {
            case 90:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
                break;
            case 180:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                break;
            case 270:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
                break;
        }
        renderParams.rotation = rotationNew;
        // Unlike snapshot, there is no SMALL choice here: 0 means BIG and everything else means
        // SUB.
        int typeNew = streamType == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        mTRTCCloud.setRemoteRenderParams(userId, typeNew, renderParams);
    }

    /**
     * 设置本地渲染参数 如果使用本地渲染参数必须要主播开启预览
     * @param param {
     * @param fillMode 填充模式，默认值：0 [0:视频画面大小适配窗口,画面可能会留有黑边 , 其他:视频画面大小填充窗口,画面可能会被截断]
     * @param mirrorType 镜像模式，默认值：0[0:仅预览画面镜像，播放画面不镜像; 1:预览画面和播放画面都镜像; 2:播放画面镜像，预览画面不镜像; 3:预览画面和播放画面都不镜像]
     * @param rotation 图像的顺时针旋转角度，默认值：TRTC_VIDEO_ROTATION_0
     *                 <p>
     *                 可设置0，90， 180， 270
     *                 } param
     */
    @JSMethod
    public void setLocalRenderParams(JSONObject param) {
        // Same field mapping as setRemoteRenderParams, applied to the local preview instead of a
        // remote user's stream.
        int fillMode = param.getIntValue("fillMode");
        int mirrorType = param.getIntValue("mirrorType");
        int rotation = param.getIntValue("rotation");
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = fillMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        renderParams.mirrorType = mirrorType;
        int rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        switch (rotation) {
            case 90:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
                break;
            case 180:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                break;
            case 270:
                rotationNew = TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
                break;
        }
        renderParams.rotation = rotationNew;
        mTRTCCloud.setLocalRenderParams(renderParams);
    }

    /**
     * 设置网路流控相关参数
     * @param param {
     * controlMode 流控模式
     * preference 流控相关参数偏好配置：该参数决定我们在降低视频分辨率或者码率的时候，是确保“流畅性”还是“清晰度”
     * }
     */
    @JSMethod
    public void setNetworkQosParam(JSONObject param) {
        // Both integers are forwarded raw; a missing key sends 0 for that field.
        TRTCCloudDef.TRTCNetworkQosParam trtcNetworkQosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        trtcNetworkQosParam.controlMode = param.getIntValue("controlMode"); //流控模式
        trtcNetworkQosParam.preference = param.getIntValue("preference");//流控相关参数偏好配置：该参数决定我们在降低视频分辨率或者码率的时候，是确保“流畅性”还是“清晰度”
        mTRTCCloud.setNetworkQosParam(trtcNetworkQosParam);
    }
    /**
     * 设置视频编码参数
     * 此方法可设置的参数包括视频分辨率、帧率、码率、分辨率自适应模式等。
     * @param param{
     *                         resolution  分辨率字符串，如 640*360，默认 960*540
     *                         fps  帧率
     *                         mode 0 竖屏  其他 横屏
     *                         bitrate  比特率
     *                         } param
     */
    @JSMethod
    public void setVideoEncoderParam(JSONObject param) {
        // Unlike enterRoom, no defaults are applied here: a missing fps or bitrate is sent to the
        // encoder as 0.
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        String resolution = param.getString("resolution");
        int fps = param.getIntValue("fps");
        int mode = param.getIntValue("mode");
        int bitrate = param.getIntValue("bitrate");
        trtcVideoEncParam.videoResolution = setResolution(resolution);//分辨率
        trtcVideoEncParam.videoFps = fps;//帧率
        trtcVideoEncParam.videoBitrate = bitrate;
        // 0 or missing gives portrait; any other value gives landscape.
        trtcVideoEncParam.videoResolutionMode = mode == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;//设置横屏还是竖屏
        mTRTCCloud.setVideoEncoderParam(trtcVideoEncParam);
    }

    /**
     * 设置水印
     * @param param{
     *               path   图片路径
     *                          streamType
     *                          x
     *                          y
     *                          width
     *                          }
     */
    @JSMethod
    public void setWatermark(JSONObject param) {
        // Missing or empty path does nothing and shows no message; a non-existent file shows a
        // toast and returns without calling the engine.
        String pic = param.getString("path");
        if (!TextUtils.isEmpty(pic)) {

            String _path = pic.replace("file://", "");
            boolean fileExists = new File(_path).exists();
            if (!fileExists) {
                Toast.makeText(getContext(), "图片路径不存在~", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(_path);
            // 0 or absent places the watermark on BIG and anything else on SUB. x, y and width are
            // fractions of the view (0 to 1), forwarded as given.
            int streamType = param.getIntValue("streamType") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");
            float width = param.getFloatValue("width");
            mTRTCCloud.setWatermark(bitmap, streamType, x, y, width);
        }
    }

    /**
     * 播放音频文件
     *
     * @param param {
     *              isShortFile
     *              startTimeMS
     *              path  '文件路径'
     *              publish  是否将音乐传到远端
     *              id   设置音乐ID  可以根据ID拿到对应音乐数据
     *              loopCount  循环次数
     *              } param
     * @param callback
     */
    @JSMethod
    public void playMusic(JSONObject param, JSCallback callback) {
        // The whole method does nothing when path is empty, so no callback is ever invoked in that
        // case.
        String path = param.getString("path");
        if (!TextUtils.isEmpty(path)) {
            String _path = path.replace("file://", "");
            boolean fileExists = new File(_path).exists();
            if (!fileExists) {
                Toast.makeText(getContext(), "音频路径不存在~", Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing id reads as 0; pauseMusic, resumeMusic, stopMusic, seekMusic and the
            // volume, pitch and speed setters all address the track by this same id.
            int id = param.getIntValue("id");
            final TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, _path);
            // Missing booleans read as false and missing integers as 0, so by default the track
            // plays once locally without publishing and starts at 0 ms.
            audioMusicParam.isShortFile = param.getBooleanValue("isShortFile");
            audioMusicParam.loopCount = param.getIntValue("loopCount");
            audioMusicParam.publish = param.getBooleanValue("publish");
            audioMusicParam.startTimeMS = param.getIntValue("startTimeMS");
            // Playback is started first and the observer registered right after, both keyed by the
            // same id.
            mTRTCCloud.getAudioEffectManager().startPlayMusic(audioMusicParam);
            // invokeAndKeepAlive lets one script callback receive several messages. Start and
            // complete messages carry code and id, progress messages carry progress and duration
            // in milliseconds, and the msg text tells them apart.
            mTRTCCloud.getAudioEffectManager().setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
                @Override
                public void onStart(int id, int errCode) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", errCode);
                    jsonObject.put("id", id);
                    jsonObject.put("msg", "开始播放");
                    callback.invokeAndKeepAlive(jsonObject);
                }

                @Override
                public void onPlayProgress(int id, long curPtsMS, long durationMS) {

                    // 播放进度回调, 回调值是毫秒
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("progress", curPtsMS);
                    jsonObject.put("duration", durationMS);
                    jsonObject.put("id", id);
                    jsonObject.put("msg", "播放进度");
                    callback.invokeAndKeepAlive(jsonObject);
                }

                @Override
                public void onComplete(int id, int errCode) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", errCode);
                    jsonObject.put("id", id);
                    jsonObject.put("msg", "播放结束");
                    callback.invokeAndKeepAlive(jsonObject);
                }
            });
        }
    }

    /**
     * 暂停播放 根据id
     */
    @JSMethod
    public void pauseMusic(JSONObject param) {
        // Acts on the track started by playMusic with this id; a missing id addresses id 0.
        int id = param.getIntValue("id");
        mTRTCCloud.getAudioEffectManager().pausePlayMusic(id);
    }

    /**
     * 恢复播放
     */
    @JSMethod
    public void resumeMusic(JSONObject param) {
        int id = param.getIntValue("id");
        mTRTCCloud.getAudioEffectManager().resumePlayMusic(id);
    }

    /**
     * 结束播放
     */
    @JSMethod
    public void stopMusic(JSONObject param) {
        int id = param.getIntValue("id");
        mTRTCCloud.getAudioEffectManager().stopPlayMusic(id);
    }

    /**
     * 设置进度条
     * @param {
     *               id    音频ID
     *               time
     *               }
     */
    @JSMethod
    public void seekMusic(JSONObject param) {
        int id = param.getIntValue("id");
        // time is in milliseconds, matching seekMusicToPosInMS; a missing value seeks to 0.
        int time = param.getIntValue("time");
        mTRTCCloud.getAudioEffectManager().seekMusicToPosInMS(id, time);
    }

    /**
     * 获取文件的时长
     */
    @JSMethod
    public long getMusicDurationInMS(String filePath) {
        // Returns 0 for an empty path and for a missing file (with a toast); otherwise the
        // engine's duration in milliseconds for the stripped path.
        if (!TextUtils.isEmpty(filePath)) {
            String _path = filePath.replace("file://", "");
            boolean fileExists = new File(_path).exists();
            if (!fileExists) {
                Toast.makeText(getContext(), "音频路径不存在~", Toast.LENGTH_SHORT).show();
                return 0;
            }
            return mTRTCCloud.getAudioEffectManager().getMusicDurationInMS(_path);
        } else {
            return 0;
        }
    }

    /**
     * 设置全部音乐的音量大小
     */
    @JSMethod
    public void setAllMusicVolume(int volume) {
        mTRTCCloud.getAudioEffectManager().setAllMusicVolume(volume);
    }

    /**
     * 设置 人声 耳返的音量大小
     */
    @JSMethod
    public void setVoiceEarMonitorVolume(int volume) {
        mTRTCCloud.getAudioEffectManager().setVoiceEarMonitorVolume(volume);
    }

    @JSMethod
    public void setVoicePitch(double pitch) {
        mTRTCCloud.getAudioEffectManager().setVoicePitch(pitch);
    }


    /**
     * 设置音频混响效果
     */
    @JSMethod
    public void setVoiceReverbType(int type) {
        // The enum constant is looked up by name, so 2 becomes "TXLiveVoiceReverbType_2";
        // Enum.valueOf throws IllegalArgumentException when no constant has that name.
        mTRTCCloud.getAudioEffectManager().setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.valueOf("TXLiveVoiceReverbType_" + type));
    }

    /**
     * 设置音乐本地播放音量大小
     */
    @JSMethod
    public void setMusicPlayoutVolume(JSONObject param) {
        // Changes only the local playout volume of the track with this id; setMusicPublishVolume
        // below changes what remote users hear.
        int id = param.getIntValue("id");
        int volume = param.getIntValue("volume");
        mTRTCCloud.getAudioEffectManager().setMusicPlayoutVolume(id, volume);
    }

    /**
     * 设置音乐远端音量大小
     */
    @JSMethod
    public void setMusicPublishVolume(JSONObject param) {
        int id = param.getIntValue("id");
        int volume = param.getIntValue("volume");
        mTRTCCloud.getAudioEffectManager().setMusicPublishVolume(id, volume);
    }


    /**
     * 设置音乐音调
     */
    @JSMethod
    public void setMusicPitch(JSONObject param) {
        int id = param.getIntValue("id");
        // getFloatValue reads 0 when pitch is missing, so an absent value is sent to the engine as
        // 0.
        float pitch = param.getFloatValue("pitch");
        mTRTCCloud.getAudioEffectManager().setMusicPitch(id, pitch);
    }

    /**
     * 设置音乐变速
     */
    @JSMethod
    public void setMusicSpeedRate(JSONObject param) {
        int id = param.getIntValue("id");
        float speedRate = param.getFloatValue("speedRate");
        mTRTCCloud.getAudioEffectManager().setMusicSpeedRate(id, speedRate);
    }

    /**
     * 开启屏幕录制
     */
    @JSMethod
    public void startScreenCapture(JSONObject param, JSCallback callback) {
        // Builds a separate encoder configuration for screen sharing; resolution uses
        // setResolution, mode 0 means portrait, and missing fps or bitrate are sent as 0.
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        String resolution = param.getString("resolution");
        int resolutionMode = param.getIntValue("mode");
        encParams.videoResolution = setResolution(resolution);
        encParams.videoResolutionMode = resolutionMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        encParams.videoFps = param.getIntValue("fps");
        // Turns off automatic resolution adjustment for the shared screen stream.
        encParams.enableAdjustRes = false;
        encParams.videoBitrate = param.getIntValue("bitrate");
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        // Screen capture always publishes on the SUB stream with default share parameters, leaving
        // the camera on BIG.
        mTRTCCloud.startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, encParams, screenShareParams);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("msg", "ok");
        // The callback reports code 0 as soon as the request is handed to the engine; the actual
        // start is signalled by the onScreenCaptureStarted event.
        callback.invoke(jsonObject);
    }

    /**
     * 停止屏幕录制
     */
    @JSMethod
    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    /**
     * 暂停屏幕录制
     */
    @JSMethod
    public void pauseScreenCapture() {
        mTRTCCloud.pauseScreenCapture();
    }

    /**
     * 恢复屏幕录制
     */
    @JSMethod
    public void resumeScreenCapture() {
        mTRTCCloud.resumeScreenCapture();
    }

    /**
     * 发送自定义消息
     */
    @JSMethod
    public void sendCustomCmdMsg(JSONObject param, JSCallback callback) {
        int cmdID = param.getIntValue("cmdID");
        String message = param.getString("data");
        boolean reliable = param.getBooleanValue("reliable");
        boolean ordered = param.getBooleanValue("ordered");
        // getBytes uses the platform default charset, the same one onRecvCustomCmdMsg uses with
        // new String, so text survives the round trip between devices using this component.
        boolean sendFlag = mTRTCCloud.sendCustomCmdMsg(cmdID, message.getBytes(), reliable, ordered);
        JSONObject jsonObject = new JSONObject();
        // The engine's boolean becomes code 0 for sent and 1 for not sent; delivery itself is not
        // confirmed here.
        jsonObject.put("code", sendFlag ? 0 : 1);
        jsonObject.put("msg", sendFlag ? "消息已经发出" : "消息发送失败");
        callback.invoke(jsonObject);
    }

    /**
     * 发送SEI数据
     */
    @JSMethod
    public void sendSEIMsg(JSONObject param, JSCallback callback) {
        int repeatCount = param.getIntValue("repeatCount");
        String message = param.getString("data");
        // repeatCount is forwarded unchanged; code 0 means the engine accepted the message for
        // sending with upcoming video frames, 1 means it refused it.
        boolean sendFlag = mTRTCCloud.sendSEIMsg(message.getBytes(), repeatCount);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", sendFlag ? 0 : 1);
        jsonObject.put("msg", sendFlag ? "消息已通过限制，等待后续视频帧发送" : "消息被限制发送");
        callback.invoke(jsonObject);
    }



    /**
     * 测速
     */
    @JSMethod
    public void startSpeedTest(JSONObject param) {

        // Unlike enterRoom, the app id for the speed test comes from the script parameters, not
        // from the manifest meta-data. Results arrive through onSpeedTestResult.
        int sdkAppId = param.getIntValue("sdkAppId");
        String userId = param.getString("userId");
        String userSig = param.getString("userSig");
        mTRTCCloud.startSpeedTest(sdkAppId, userId, userSig);
    }

    /**
     * 停止测速
     */
    @JSMethod
    public void stopSpeedTest() {
        mTRTCCloud.stopSpeedTest();
    }

    /**
     * 启动观众画面渲染
     */
    @JSMethod
    public void startRemoteView(JSONObject param) {
        String userId = param.getString("userId");
        int type = param.getIntValue("streamType") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        // Remote video is drawn into the same view used for local preview; streamType 0 or missing
        // selects BIG and any other value SUB.
        mTRTCCloud.startRemoteView(userId, type, txCloudVideoView);
    }

    /**
     * 更新观众画面渲染
     */
    @JSMethod
    public void updateRemoteView(JSONObject param) {
        String userId = param.getString("userId");
        int type = param.getIntValue("streamType") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        // Points the remote stream at the current txCloudVideoView, which matters after setRadius
        // replaces the view.
        mTRTCCloud.updateRemoteView(userId, type, txCloudVideoView);
    }

    /**
     * 停止观众画面渲染
     */
    @JSMethod
    public void stopRemoteView(JSONObject param) {
        String userId = param.getString("userId");
        int type = param.getIntValue("streamType") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        mTRTCCloud.stopRemoteView(userId, type);
    }

    /**
     * 禁止/开启远端视频数据接收（默认开始）
     */
    @JSMethod
    public void muteRemoteVideoStream(JSONObject param) {
        String userId = param.getString("userId");
        int type = param.getIntValue("streamType") == 0 ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        // mute is false when missing, so a call without it resumes receiving the stream.
        boolean mute = param.getBooleanValue("mute");
        mTRTCCloud.muteRemoteVideoStream(userId, type, mute);
    }

    /**
     * 接收所有远端用户的视频数据
     */
    @JSMethod
    public void muteAllRemoteVideoStreams(JSONObject param) {
        // A missing mute key reads as false, which resumes receiving video from all remote users.
        boolean mute = param.getBooleanValue("mute");
        mTRTCCloud.muteAllRemoteVideoStreams(mute);
    }

    /**
     * 设置视频采集方向模式
     */
    @JSMethod
    public void setGSensorMode(JSONObject param) {
        int mode = param.getIntValue("mode");
        // Starts from the raw value, so unlike the other mappers here, an unlisted mode such as 5
        // is forwarded to the engine unchanged instead of falling back to a default.
        int modeNew = mode;
        switch (mode) {
            case 0:
                modeNew = TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE;
                break;
            case 1:
                modeNew = TRTCCloudDef.TRTC_GSENSOR_MODE_UIAUTOLAYOUT;
                break;
            case 2:
                modeNew = TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT;
                break;
        }

        mTRTCCloud.setGSensorMode(modeNew);
    }

    /**
     * 停止加载所有远端画面
     */
    @JSMethod
    public void stopAllRemoteView() {
        mTRTCCloud.stopAllRemoteView();
    }

    /**
     * 开启音频采集和上行
     */

    @JSMethod
    public void startLocalAudio(int quality_type) {
        // Saved before the permission check so that openAudio, possibly run later from
        // onRequestPermissionsResult with request code 1005, still uses this quality.
        this.quality_type = quality_type;
        if (checkAudioPermission()) {
            openAudio();
        }
    }

    /**
     * 关闭音频采集
     */
    @JSMethod
    public void stopLocalAudio() {
        mTRTCCloud.stopLocalAudio();
    }

    /**
     * 停止或恢复往房间里推送本地的音频流
     */
    @JSMethod
    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
    }

    /**
     * 停止或恢复播放远端的音频流
     */
    @JSMethod
    public void muteRemoteAudio(String userId, boolean mute) {
        // Affects playback of one remote user's audio on this device only.
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    /**
     * 设置所有远端用户的音频接收状态
     */
    @JSMethod
    public void muteAllRemoteAudio(boolean mute) {
        mTRTCCloud.muteAllRemoteAudio(mute);
    }

    /**
     * 设置音频路由
     */
    @JSMethod
    public void setAudioRoute(int route) {
        // The route integer is forwarded raw; changes are reported through onAudioRouteChanged.
        mTRTCCloud.setAudioRoute(route);
    }

    /**
     * 设置播放远端音频的音量大小
     */
    @JSMethod
    public void setRemoteAudioVolume(String userId, int volume) {
        mTRTCCloud.setRemoteAudioVolume(userId, volume);
    }

    /**
     * 设置录音采集的音量大小
     */
    @JSMethod
    public void setAudioCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
    }

    /**
     * 获取录音采集的音量大小（Android/iOS）
     */
    @JSMethod
    public int getAudioCaptureVolume() {
        return mTRTCCloud.getAudioCaptureVolume();
    }

    /**
     * 设置播放音量 包括所有远端音量
     */
    @JSMethod
    public void setAudioPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    /**
     * 获取播放音量 包括所有远端音量主要
     */
    @JSMethod
    public int getAudioPlayoutVolume() {
        return mTRTCCloud.getAudioPlayoutVolume();
    }


    /**
     * 启用音量大小提示
     * <p>
     * 启用此函数后，SDK 能够在 onUserVoiceVolume 中反馈对每一路声音音量大小值的评估。
     */
    @JSMethod
    public void enableAudioVolumeEvaluation(int interval) {
        // The interval is forwarded as is; the resulting measurements arrive through
        // onUserVoiceVolume.
        mTRTCCloud.enableAudioVolumeEvaluation(interval);
    }

    /**
     * 开始录制
     *
     * @param param {
     *              filePath
     *              type 0 录制全部音频 1 仅录制本地音频 2 仅录制远端音频
     *              }
     * @return - 0：录制成功 -1：录制失败 -2：录制已经开始-3：录制文件名不合法，请检查 TRTCAudioRecordingParams.filePath 的设置-4：录制文件格式不支持，请检查文件后缀是否设置为.aac或.mp4
     */
    @JSMethod
    public int startAudioRecording(JSONObject param) {
        TRTCCloudDef.TRTCAudioRecordingParams recordingParams = new TRTCCloudDef.TRTCAudioRecordingParams();
        // The engine validates the path and extension; its integer result is returned to the
        // script unchanged.
        recordingParams.filePath = param.getString("filePath");
        int type = param.getIntValue("type");
        // Only 0, 1 and 2 set the content; any other value leaves recordingContent at the default
        // from the params constructor.
        if (type == 0) {
            recordingParams.recordingContent = TRTCCloudDef.TRTC_AUDIO_RECORDING_CONTENT_ALL;
        } else if (type == 1) {
            recordingParams.recordingContent = TRTCCloudDef.TRTC_AUDIO_RECORDING_CONTENT_LOCAL;
        } else if (type == 2) {
            recordingParams.recordingContent = TRTCCloudDef.TRTC_AUDIO_RECORDING_CONTENT_REMOTE;
        }
        return mTRTCCloud.startAudioRecording(recordingParams);
    }

    /**
     * 停止录制
     */
    @JSMethod
    public void stopAudioRecording() {
        mTRTCCloud.stopAudioRecording();
    }

    /**
     * 开始录制
     *
     * @param param {
     *              filePath
     *              interval
     *              recordType 0：音视频，1：纯音频，2：纯视频
     *              }
     */
    @JSMethod
    public void startLocalRecording(JSONObject param) {
        TRTCCloudDef.TRTCLocalRecordingParams recordingParams = new TRTCCloudDef.TRTCLocalRecordingParams();
        // All three fields are copied raw; a missing interval or recordType is sent as 0. Progress
        // arrives through onLocalRecordBegin, onLocalRecording and onLocalRecordComplete.
        recordingParams.filePath = param.getString("filePath");
        recordingParams.interval = param.getIntValue("interval");
        recordingParams.recordType = param.getIntValue("recordType");
        mTRTCCloud.startLocalRecording(recordingParams);
    }

    /**
     * 停止录制
     */
    @JSMethod
    public void stopLocalRecording() {
        mTRTCCloud.stopLocalRecording();
    }

    /**
     * 查询音频设备功能支持
     *
     * @param param CAPABILITY_AEC     回声消除
     *              CAPABILITY_AGC   自动增益
     *              CAPABILITY_ANS   噪音抑制
     */
    @JSMethod
    public int checkAudioCapabilitySupport(int param) {
        // The capability code is forwarded raw and the engine's answer returned unchanged.
        return mTRTCCloud.checkAudioCapabilitySupport(param);
    }

    @JSMethod
    public boolean isFrontCamera() {
        // Asks the engine's device manager directly, so the answer can differ from the frontCamera
        // field that switchCamera reports.
        return mTRTCCloud.getDeviceManager().isFrontCamera();
    }

    @JSMethod
    public float getCameraZoomMaxRatio() {
        return mTRTCCloud.getDeviceManager().getCameraZoomMaxRatio();
    }

    @JSMethod
    public int setCameraZoomRatio(int ratio) {
        // The engine's integer result is returned to the script unchanged.
        return mTRTCCloud.getDeviceManager().setCameraZoomRatio(ratio);
    }

    @JSMethod
    public boolean isAutoFocusEnabled() {
        return mTRTCCloud.getDeviceManager().isAutoFocusEnabled();
    }

    @JSMethod
    public int enableCameraAutoFocus(boolean enable) {
        return mTRTCCloud.getDeviceManager().enableCameraAutoFocus(enable);
    }

    @JSMethod
    public int setCameraFocusPosition(int x, int y) {
        // x and y are forwarded as given; no conversion between view and camera coordinates
        // happens here.
        return mTRTCCloud.getDeviceManager().setCameraFocusPosition(x, y);
    }

    @JSMethod
    public boolean enableCameraTorch(boolean enabled) {
        return mTRTCCloud.getDeviceManager().enableCameraTorch(enabled);
    }

    /**
     * 设置音量类型
     * <p>
     * 手机系统音量类型有【通话】和【媒体】之分。
     *
     * @param type 0:自动 1：媒体 2：通话
     */
    @JSMethod
    public void setSystemVolumeType(int type) {
        // 0 or any unlisted value selects automatic, 1 media and 2 VOIP.
        TXDeviceManager.TXSystemVolumeType volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;
        if (type == 0) {
            volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;
        } else if (type == 1) {
            volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeMedia;

        } else if (type == 2) {
            volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeVOIP;
        }
        mTRTCCloud.getDeviceManager().setSystemVolumeType(volumeType);
    }

    /**
     * Reads the SDK app id from the manifest meta-data "tencenttrtc:appid". It returns 0 when the
     * package lookup fails, the app has no meta-data or the key is missing. The value must be
     * declared as an integer to be read.
     */
    private Integer getsdkAppId() {
        Integer rst = 0;
        ApplicationInfo appInfo;
        try {
            appInfo = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                rst = appInfo.metaData.getInt("tencenttrtc:appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rst;
    }


    /**
     * Runs either directly from startPreview or from onRequestPermissionsResult after request code
     * 1006 is granted. It starts camera preview on the side held in frontCamera and audio capture
     * with the literal 0, not the quality_type mapping that openAudio uses.
     */
    private void openCarmer() {
        mTRTCCloud.startLocalPreview(frontCamera, txCloudVideoView);
        mTRTCCloud.startLocalAudio(0);
        // Code 0 only means both start calls were issued; camera readiness is reported separately
        // by the onCameraDidReady event.
        if (carmerCallback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "ok");
            carmerCallback.invoke(jsonObject);
        }
    }

    /**
     * Converts quality_type 0, 1 or 2 to default, speech or music quality; any other value falls
     * back to default quality.
     */
    private void openAudio() {
        int audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        switch (quality_type) {
            case 0:
                audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;//默认
                break;
            case 1:
                audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;//通话语音
                break;
            case 2:
                audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;//高动态
                break;
        }
        mTRTCCloud.startLocalAudio(audioQuality);
    }
    /**
     * 监听器实现 所有使用的参数根据监听回调来的参数
     *
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {

        /**
         * The context argument is not used; the superclass constructor is all that runs.
         */
        public TRTCCloudListenerImpl(Context context) {
            super();
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            if (componentAll.containsEvent("onError")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("errMsg", errMsg);
                params.put("detail", data);
                fireEvent("onError", params);
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            if (componentAll.containsEvent("onWarning")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("warningCode", warningCode);
                data.put("warningMsg", warningMsg);
                params.put("detail", data);
                fireEvent("onWarning", params);
            }
        }

        /**
         * 加入房间的事件回调
         *
         * result此字段有两层含义：
         * <p>
         * 1. 若result>0，表示进房所消耗的时间，单位是毫秒（ms）。
         * 2. 若result<0，表示进房失败的错误码。
         *
         * @param result
         */
        @Override
        public void onEnterRoom(long result) {
            // result is forwarded as a long without interpretation, so the script must tell
            // elapsed milliseconds from a negative error code itself.
            if (componentAll.containsEvent("onEnterRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("result", result);

                params.put("detail", data);
                fireEvent("onEnterRoom", params);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            // Logged at error level through log, even on a normal exit.
            log("==退出成功，总计耗时" + reason);
            if (componentAll.containsEvent("onExitRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("reason", reason);
                params.put("detail", data);
                fireEvent("onExitRoom", params);
            }
        }

        /**
         * 切换角色回调
         *
         * @param errCode
         * @param errMsg
         */
        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            if (componentAll.containsEvent("onSwitchRole")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("errMsg", errMsg);
                params.put("detail", data);
                fireEvent("onSwitchRole", params);
            }
        }

        @Override
        public void onSwitchRoom(int errCode, String errMsg) {
            if (componentAll.containsEvent("onSwitchRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("errMsg", errMsg);
                params.put("detail", data);
                fireEvent("onSwitchRoom", params);
            }
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            if (componentAll.containsEvent("onConnectOtherRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("errMsg", errMsg);
                data.put("userId", userId);
                params.put("detail", data);
                fireEvent("onConnectOtherRoom", params);
            }
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            if (componentAll.containsEvent("onDisConnectOtherRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("errMsg", errMsg);
                params.put("detail", data);
                fireEvent("onDisConnectOtherRoom", params);
            }
        }


        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (componentAll.containsEvent("onRemoteUserEnterRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                params.put("detail", data);
                fireEvent("onRemoteUserEnterRoom", params);
            }
        }

        /**
         * 有用户离开的回调
         *
         * @param userId 用户Id
         * @param reason 退出原因 0：用户主动退出房间 1：用户超时退出 2：用户被踢出房间
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (componentAll.containsEvent("onRemoteUserLeaveRoom")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("reason", reason);
                params.put("detail", data);
                fireEvent("onRemoteUserLeaveRoom", params);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (componentAll.containsEvent("onUserVideoAvailable")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("available", available);
                params.put("detail", data);
                fireEvent("onUserVideoAvailable", params);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            if (componentAll.containsEvent("onUserSubStreamAvailable")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("available", available);
                params.put("detail", data);
                fireEvent("onUserSubStreamAvailable", params);
            }
        }


        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (componentAll.containsEvent("onUserAudioAvailable")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("available", available);
                params.put("detail", data);
                fireEvent("onUserAudioAvailable", params);
            }
        }

        /**
         * streamType is the engine's raw integer, not the 0/1/2 codes that snapshot accepts.
         */
        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            if (componentAll.containsEvent("onFirstVideoFrame")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("streamType", streamType);
                data.put("width", width);
                data.put("height", height);
                params.put("detail", data);
                fireEvent("onFirstVideoFrame", params);
            }
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            if (componentAll.containsEvent("onFirstAudioFrame")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                params.put("detail", data);
                fireEvent("onFirstAudioFrame", params);
            }
        }

        /**
         * 本地视频首帧发送完毕回调
         */
        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            if (componentAll.containsEvent("onSendFirstLocalVideoFrame")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("streamType", streamType);
                params.put("detail", data);
                fireEvent("onSendFirstLocalVideoFrame", params);
            }
        }

        /**
         * 本地音频首帧发送完毕回调
         */
        @Override
        public void onSendFirstLocalAudioFrame() {
            // The detail map is sent empty so the event shape matches the events that carry data.
            if (componentAll.containsEvent("onSendFirstLocalAudioFrame")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onSendFirstLocalAudioFrame", params);
            }
        }

        @Override
        public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
            if (componentAll.containsEvent("onRemoteVideoStatusUpdated")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("streamType", streamType);
                data.put("userId", userId);
                data.put("status", status);
                data.put("reason", reason);
                params.put("detail", data);
                fireEvent("onRemoteVideoStatusUpdated", params);
            }
        }

        /**
         * 网络质量回调
         */
        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            // The local quality entry is read from trtcQuality; remoteQuality is only received,
            // never read.
            if (componentAll.containsEvent("onNetworkQuality")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                // Only the local user's quality is sent. The remote list in remoteQuality is not
                // forwarded.
                data.put("quality", trtcQuality.quality);
                data.put("userId", trtcQuality.userId);
                params.put("detail", data);
                fireEvent("onNetworkQuality", params);
            }
        }

        /**
         * 技术指标统计回调
         */
        @Override
        public void onStatistics(TRTCStatistics trtcStatistics) {
            // Only these eight top-level figures are forwarded; the per-stream local and remote
            // statistics in the object are not.
            if (componentAll.containsEvent("onStatistics")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("appCpu", trtcStatistics.appCpu);
                data.put("systemCpu", trtcStatistics.systemCpu);
                data.put("upLoss", trtcStatistics.upLoss);
                data.put("downLoss", trtcStatistics.downLoss);
                data.put("rtt", trtcStatistics.rtt);
                data.put("gatewayRtt", trtcStatistics.gatewayRtt);
                data.put("sendBytes", trtcStatistics.sendBytes);
                data.put("receiveBytes", trtcStatistics.receiveBytes);

                params.put("detail", data);
                fireEvent("onStatistics", params);
            }
        }

        /**
         * 测速结果回调
         */
        @Override
        public void onSpeedTestResult(TRTCCloudDef.TRTCSpeedTestResult result) {
            if (componentAll.containsEvent("onSpeedTestResult")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                // Each field of the speed test result is copied into the payload under its own
                // name.
                data.put("success", result.success);
                data.put("errMsg", result.errMsg);
                data.put("ip", result.ip);
                data.put("upLostRate", result.upLostRate);
                data.put("downLostRate", result.downLostRate);
                data.put("rtt", result.rtt);
                data.put("availableUpBandwidth", result.availableUpBandwidth);
                data.put("availableDownBandwidth", result.availableDownBandwidth);
                params.put("detail", data);
                fireEvent("onSpeedTestResult", params);
            }
        }

        /**
         * 网络断开
         */
        @Override
        public void onConnectionLost() {
            if (componentAll.containsEvent("onConnectionLost")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onConnectionLost", params);
            }
        }

        /**
         * 网络断开重连中
         */
        @Override
        public void onTryToReconnect() {
            if (componentAll.containsEvent("onTryToReconnect")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onTryToReconnect", params);
            }
        }

        /**
         * 网络断开重连完成
         */
        @Override
        public void onConnectionRecovery() {
            if (componentAll.containsEvent("onConnectionRecovery")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onConnectionRecovery", params);
            }
        }

        /**
         * 摄像头就绪回调
         */
        @Override
        public void onCameraDidReady() {
            if (componentAll.containsEvent("onCameraDidReady")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onCameraDidReady", params);
            }
        }

        /**
         * 麦克风就绪回调
         */
        @Override
        public void onMicDidReady() {
            if (componentAll.containsEvent("onMicDidReady")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onMicDidReady", params);
            }
        }

        /**
         * 音频路由变更回调
         */
        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            if (componentAll.containsEvent("onAudioRouteChanged")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("newRoute", newRoute);
                data.put("oldRoute", oldRoute);
                params.put("detail", data);
                fireEvent("onAudioRouteChanged", params);
            }
        }

        /**
         * 音量回调
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (componentAll.containsEvent("onUserVoiceVolume")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("totalVolume", totalVolume);
                // The list of TRTCVolumeInfo objects is placed in the payload as is, not converted
                // field by field into maps.
                data.put("userVolumes", userVolumes);
                params.put("detail", data);
                fireEvent("onUserVoiceVolume", params);
            }
        }

        /**
         * 收到自定义消息回调
         */
        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            if (componentAll.containsEvent("onRecvCustomCmdMsg")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("cmdID", cmdID);
                data.put("seq", seq);
                // Decoded with the platform default charset, matching the getBytes call in
                // sendCustomCmdMsg.
                data.put("message", new String(message));
                params.put("detail", data);
                fireEvent("onRecvCustomCmdMsg", params);
            }
        }

        /**
         * 自定义消息丢失回调
         */
        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
            if (componentAll.containsEvent("onMissCustomCmdMsg")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("cmdID", cmdID);
                data.put("errCode", errCode);
                data.put("missed", missed);
                params.put("detail", data);
                fireEvent("onMissCustomCmdMsg", params);
            }
        }

        /**
         * 收到 SEI 消息的回调
         */
        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            if (componentAll.containsEvent("onRecvSEIMsg")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                datas.put("userId", userId);
                // Decoded with the default charset, matching the getBytes call in sendSEIMsg.
                datas.put("message", new String(data));
                params.put("detail", datas);
                fireEvent("onRecvSEIMsg", params);
            }
        }

        @Override
        public void onStartPublishing(int errCode, String errMsg) {
            if (componentAll.containsEvent("onStartPublishing")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                datas.put("errCode", errCode);
                datas.put("errMsg", errMsg);
                params.put("detail", datas);
                fireEvent("onStartPublishing", params);
            }
        }

        @Override
        public void onStopPublishing(int errCode, String errMsg) {
            if (componentAll.containsEvent("onStopPublishing")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                // This payload uses the key "err" for the code, unlike onStartPublishing's
                // "errCode", so script handlers must read detail.err here.
                datas.put("err", errCode);
                datas.put("errMsg", errMsg);
                params.put("detail", datas);
                fireEvent("onStopPublishing", params);
            }
        }

        @Override
        public void onStartPublishCDNStream(int errCode, String errMsg) {
            if (componentAll.containsEvent("onStartPublishCDNStream")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                // Also keyed "err", like onStopPublishing, onStopPublishCDNStream and
                // onSetMixTranscodingConfig.
                datas.put("err", errCode);
                datas.put("errMsg", errMsg);
                params.put("detail", datas);
                fireEvent("onStartPublishCDNStream", params);
            }
        }


        @Override
        public void onStopPublishCDNStream(int errCode, String errMsg) {
            if (componentAll.containsEvent("onStopPublishCDNStream")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                datas.put("err", errCode);
                datas.put("errMsg", errMsg);
                params.put("detail", datas);
                fireEvent("onStopPublishCDNStream", params);
            }
        }

        @Override
        public void onSetMixTranscodingConfig(int errCode, String errMsg) {
            if (componentAll.containsEvent("onSetMixTranscodingConfig")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> datas = new HashMap<>();
                datas.put("err", errCode);
                datas.put("errMsg", errMsg);
                params.put("detail", datas);
                fireEvent("onSetMixTranscodingConfig", params);
            }
        }

        /**
         * 开始屏幕录制
         */
        @Override
        public void onScreenCaptureStarted() {
            if (componentAll.containsEvent("onScreenCaptureStarted")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onScreenCaptureStarted", params);
            }
        }

        /**
         * 暂停屏幕录制
         */
        @Override
        public void onScreenCapturePaused() {
            if (componentAll.containsEvent("onScreenCapturePaused")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onScreenCapturePaused", params);
            }
        }

        /**
         * 重启屏幕录制
         */
        @Override
        public void onScreenCaptureResumed() {
            if (componentAll.containsEvent("onScreenCaptureResumed")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                params.put("detail", data);
                fireEvent("onScreenCaptureResumed", params);
            }
        }

        /**
         * 结束屏幕录制
         */
        @Override
        public void onScreenCaptureStopped(int reason) {
            // The event name checked and fired is "onScreenCaptureStoped", so the script must
            // register that exact spelling to receive it.
            if (componentAll.containsEvent("onScreenCaptureStoped")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("reason", reason);
                params.put("detail", data);
                fireEvent("onScreenCaptureStoped", params);
            }
        }

        /**
         * 开始录制
         */
        @Override
        public void onLocalRecordBegin(int errCode, String storagePath) {
            // storagePath is the path the engine reports, which can differ from the filePath given
            // to startLocalRecording.
            if (componentAll.containsEvent("onLocalRecordBegin")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("storagePath", storagePath);
                params.put("detail", data);
                fireEvent("onLocalRecordBegin", params);
            }
        }

        /**
         * 录制中
         */
        @Override
        public void onLocalRecording(long duration, String storagePath) {
            if (componentAll.containsEvent("onLocalRecording")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("duration", duration);
                data.put("storagePath", storagePath);
                params.put("detail", data);
                fireEvent("onLocalRecording", params);
            }
        }

        /**
         * 录制完毕
         */
        @Override
        public void onLocalRecordComplete(int errCode, String storagePath) {
            if (componentAll.containsEvent("onLocalRecordComplete")) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("errCode", errCode);
                data.put("storagePath", storagePath);
                params.put("detail", data);
                fireEvent("onLocalRecordComplete", params);
            }
        }


        /**
         * Frames are accepted and discarded; this class is not registered as a render listener in
         * this component.
         */
        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {

        }
    }

    /**
     * Calls super first, then keeps the component; the listener reads componentAll on every engine
     * callback, so this must happen before any arrives.
     */
    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        componentAll = component;
    }
    @Override
    public void onActivityDestroy() {
        Log.e(TAG, "====退出==");
        // Passing null skips the result callback. Preview and audio capture stop, the room is left
        // and the process-wide engine lets go of this component's listener.
        stopPreview(null);
        mTRTCCloud.exitRoom();
        mTRTCCloud.setListener(null);
    }

    /**
     * 检查摄像头权限
     */
    private boolean checkCameraPermission() {
        // On Android M and later permissions are checked at runtime; below M the helper probes the
        // devices directly once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 先判断有没有打开摄像头权限
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                // The array order fixes grantResults order in onRequestPermissionsResult: index 0
                // is CAMERA and index 1 is RECORD_AUDIO. The context must be an Activity for this
                // cast to succeed. Returning false stops startPreview; openCarmer then runs from
                // the result handler.
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1006);
                return false;
            }
        } else {// 低于 Android M 时主动检测一次权限

            // Both camera and microphone must pass for the preview to start; a failure shows a
            // toast and returns false, and the stored callback is not answered.
            boolean cameraState = CheckAudioPermission.isCameraCanUse();
            boolean voicePermission = CheckAudioPermission.isVoicePermission();
            if (!cameraState || !voicePermission) {
                Toast.makeText(getContext(), "请到设置-应用权限管理中开启应用:摄像头权限，才可正常使用", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 检查声音权限
     */
    private boolean checkAudioPermission() {
        // Same flow as checkCameraPermission, limited to the microphone and using request code
        // 1005, which onRequestPermissionsResult routes to openAudio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 先判断有没有打开权限
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                // Returning false here makes startLocalAudio skip openAudio; the grant in
                // onRequestPermissionsResult calls it later with the stored quality_type.
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 1005);
                return false;
            }
        } else {// 低于 Android M 时主动检测一次权限

            boolean voicePermission = CheckAudioPermission.isVoicePermission();
            if (!voicePermission) {
                Toast.makeText(getContext(), "请到设置-应用权限管理中开启应用:麦克风权限，才可正常使用", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the two request codes issued by the checks in this class are handled; an empty
        // grantResults, as when the request is cancelled, does nothing.
        if (requestCode == 1005) {
            if (grantResults.length >= 1) {
                boolean voicePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!voicePermission) {
                    Toast.makeText(getContext(), "需要开启麦克风权限-才可以正常使用", Toast.LENGTH_SHORT).show();
                } else {
                    // Resumes the audio start begun by startLocalAudio, using the quality_type
                    // saved there.
                    openAudio();
                }
            }
        } else if (requestCode == 1006) {
            if (grantResults.length >= 1) {
                // Indices follow the array passed in checkCameraPermission: 0 is camera, 1 is
                // microphone. Both must be granted before openCarmer runs.
                boolean camerPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean voicePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!camerPermission || !voicePermission) {
                    Toast.makeText(getContext(), "需要开启权限摄像头/录音权限-才可以正常使用", Toast.LENGTH_SHORT).show();
                } else {
                    // Finishes the start begun by startPreview and answers the callback stored in
                    // carmerCallback.
                    openCarmer();
                }
            }
        }
    }

    /**
     * Writes at error level so messages stay visible under the component's simple class name as
     * the tag.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Writes the bitmap as a JPEG at quality 96 into the snapshot folder of the external cache
     * directory, creating the folder when missing. The file name is the current time in
     * milliseconds plus ".jpg". It returns the absolute path on success and null after a logged
     * I/O failure; the finally block closes the stream in both cases, including after the return
     * inside try.
     */
    public String saveImage(Bitmap bitmap) {
        String path = getContext().getExternalCacheDir().getAbsolutePath();
        File root = new File(path, "snapshot");
        if (!root.exists()) {
            root.mkdirs();
        }
        long date = System.currentTimeMillis();
        String fileName = date + ".jpg";
        File file = new File(root, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The boolean result of compress is not checked; the path is returned once flush
            // completes without an exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 96, fileOutputStream);
            fileOutputStream.flush();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
