/*
 * Exercises the LiveRoom component against the engine held by TRTCCloudClass. setUp builds a host
 * activity and a WXSDKInstance whose event listener records each fired event's "detail" map by
 * name. It then creates the component and its view and takes the shared engine. Tests call
 * component methods with JSON written in fastjson's lenient form (unquoted keys, single quotes),
 * run the main looper, and read engine fields, recorded events and callback answers. tearDown
 * destroys the shared engine so each test gets a new one.
 */
package com.quanovex.uni_tencent_call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * These are the two permissions the preview asks for, in the order the request is expected to
     * list them.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final String[] CAMERA_AND_MIC = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private Activity activity;
    private LiveRoom room;
    private TRTCCloud cloud;
    /** Each event JS received, by name, with its detail. */
    private final Map<String, Map<?, ?>> events = new LinkedHashMap<>();
    /** What reached the JS callbacks. */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Both invoke forms append to answers, so answers follows call order whether or not the
     * callback is kept alive. Any result that is not a JSONObject fails the cast.
     */
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        // Only the "detail" entry of each event's params is kept, cast to a Map.
        instance.setEventListener((type, params) -> events.put(type, (Map<?, ?>) params.get("detail")));
        room = new LiveRoom(instance, null, new BasicComponentData("1", "LiveRoom"));
        // The engine is fetched after the view is created, so tests read the same instance the
        // component drives.
        room.createView();
        cloud = TRTCCloudClass.getTrtcCloud();
    }

    @After
    public void tearDown() {
        // Destroying the shared engine keeps engine state from one test out of the next.
        TRTCCloud.destroySharedInstance();
    }

    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TXCloudVideoView shownView() {
        // The host view has a single child, the video view; setRadius("true") replaces it, so this
        // is re-read after each swap.
        return (TXCloudVideoView) room.getHostView().getChildAt(0);
    }

    /**
     * These are minimal room parameters. The idle delivers the events entering the room posts.
     */
    private void enter() {
        room.enterRoom(json("{userId:'me',roomId:8,userSig:'sig'}"));
        idle();
    }

    private void grantCameraAndMic() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA_AND_MIC);
    }

    @Test
    public void enterRoomHandsTheEngineTheParamsAndSendsOnEnterRoom() {
        room.enterRoom(json("{userId:'me',roomId:123,userSig:'sig',role:1,mode:1,resolution:'640*360',resolutionMode:1,"
                + "privateMapKey:'pk',userDefineRecordId:'rec'}"));
        idle();
        TRTCCloudDef.TRTCParams params = cloud.params;
        // sdkAppId is not in the JSON, so it comes from the component itself.
        assertEquals(1400000001, params.sdkAppId);
        assertEquals("me", params.userId);
        assertEquals("sig", params.userSig);
        assertEquals(123, params.roomId);
        assertNull(params.strRoomId);
        assertEquals("pk", params.privateMapKey);
        assertEquals("rec", params.userDefineRecordId);
        // role 1 gives an audience member and mode 1 gives the voice chatroom scene. With no fps
        // or bitrate given, the encoder defaults to 15 fps and 1200.
        assertEquals(TRTCCloudDef.TRTCRoleAudience, cloud.role);
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM, cloud.scene);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, cloud.encParam.videoResolution);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE, cloud.encParam.videoResolutionMode);
        assertEquals(15, cloud.encParam.videoFps);
        assertEquals(1200, cloud.encParam.videoBitrate);
        // The onEnterRoom result is expected to be positive after a successful entry.
        assertTrue(((Number) events.get("onEnterRoom").get("result")).longValue() > 0);

        // strRoomId wins over roomId; role 0 is anchor; unknown mode is live; unknown resolution is 960*540
        room.enterRoom(json("{userId:'me',roomId:9,strRoomId:'abc',userSig:'sig',mode:7,fps:24,bitrate:800,resolution:'640x360'}"));
        // When strRoomId is given, the numeric roomId is left at 0. "640x360" uses an x instead of
        // *, so it counts as unknown and falls back to 960*540. With no resolutionMode, portrait
        // is used.
        assertEquals("abc", cloud.params.strRoomId);
        assertEquals(0, cloud.params.roomId);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.role);
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_LIVE, cloud.scene);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, cloud.encParam.videoResolution);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT, cloud.encParam.videoResolutionMode);
        assertEquals(24, cloud.encParam.videoFps);
        assertEquals(800, cloud.encParam.videoBitrate);
        // mode 2 gives the audio call scene and mode 3 the video call scene; "1920*1080" maps to
        // its own resolution.
        room.enterRoom(json("{userId:'me',roomId:9,userSig:'sig',mode:2,resolution:'1920*1080'}"));
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL, cloud.scene);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080, cloud.encParam.videoResolution);
        room.enterRoom(json("{userId:'me',roomId:9,userSig:'sig',mode:3}"));
        assertEquals(TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL, cloud.scene);
    }

    @Test
    public void switchingRoleAndRoomAndLeavingSendTheirEvents() {
        enter();
        // The role, the room change and leaving all happen at once on the engine. The idle is only
        // needed to deliver their events, each with code 0.
        room.switchRole(1);
        room.switchRoom(json("{strRoomId:'r2',userSig:'sig2'}"));
        room.exitRoom();
        idle();
        assertEquals(TRTCCloudDef.TRTCRoleAudience, cloud.role);
        assertEquals("r2", cloud.params.strRoomId);
        assertEquals("sig2", cloud.params.userSig);
        assertFalse(cloud.inRoom);
        assertEquals(0, events.get("onSwitchRole").get("errCode"));
        assertEquals(0, events.get("onSwitchRoom").get("errCode"));
        assertEquals(0, events.get("onExitRoom").get("reason"));
        room.switchRole(0);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.role);
    }

    @Test
    public void previewAsksForCameraAndMicThenStartsStopsAndSwitchesCamera() {
        // Without the permissions granted, startPreview only asks for them with request code 1006.
        // It starts nothing and answers no one.
        room.startPreview(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1006, request.requestCode);
        assertArrayEquals(CAMERA_AND_MIC, request.requestedPermissions);
        assertFalse(cloud.localPreview);
        assertTrue(answers.isEmpty());

        // If either of the two is denied, a toast is shown and the preview stays off.
        room.onRequestPermissionsResult(1006, CAMERA_AND_MIC, new int[]{GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(cloud.localPreview);
        assertEquals("需要开启权限摄像头/录音权限-才可以正常使用", ShadowToast.getTextOfLatestToast());

        // With both granted, the saved request goes on: a preview on the shown view with the front
        // camera, local audio on, and answer code 0.
        room.onRequestPermissionsResult(1006, CAMERA_AND_MIC, new int[]{GRANTED, GRANTED});
        assertTrue(cloud.localPreview);
        assertSame(shownView(), cloud.localView);
        assertTrue(cloud.deviceManager.frontCamera);
        assertTrue(cloud.localAudio);
        assertEquals(0, answers.get(0).getIntValue("code"));

        // switchCamera answers with the new facing. stopPreview turns off both the preview and
        // local audio.
        room.switchCamera(callback);
        assertFalse(answers.get(1).getBooleanValue("frontCamera"));
        assertFalse(room.isFrontCamera());
        room.stopPreview(callback);
        assertFalse(cloud.localPreview);
        assertFalse(cloud.localAudio);
        assertEquals(0, answers.get(2).getIntValue("code"));

        // with the permissions held the preview starts at once, on the camera last chosen
        grantCameraAndMic();
        // Permissions are already held, so there is no request; the preview keeps the back camera
        // picked before.
        room.startPreview(callback);
        assertTrue(cloud.localPreview);
        assertFalse(cloud.deviceManager.frontCamera);
        // Destroying the host activity stops the preview.
        room.onActivityDestroy();
        assertFalse(cloud.localPreview);
    }

    /**
     * Native graphics lets bitmaps be encoded into real JPEG bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotWritesAJpegUnderTheExternalCacheAndDeleteSnapshotRemovesIt() throws Exception {
        // Snapshotting before any preview or room entry answers code -1.
        room.snapshot(json("{userId:''}"), callback);
        idle();
        assertEquals(-1, answers.get(0).getIntValue("code"));

        grantCameraAndMic();
        room.enterRoom(json("{userId:'me',roomId:8,userSig:'sig',resolution:'640*360'}"));
        room.startPreview(null);
        room.snapshot(json("{userId:'me'}"), callback);
        idle();
        JSONObject answer = answers.get(1);
        assertEquals(0, answer.getIntValue("code"));
        // The width and height come back swapped from "640*360", 360 by 640, because portrait mode
        // is used when no resolutionMode is set.
        assertEquals(360, answer.getIntValue("width"));
        assertEquals(640, answer.getIntValue("height"));
        File jpeg = new File(answer.getString("tempImagePath"));
        assertEquals(new File(activity.getExternalCacheDir(), "snapshot"), jpeg.getParentFile());
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // A JPEG file begins with the bytes FF D8.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);

        // deleteSnapshot removes both the file and its snapshot folder.
        room.deleteSnapshot();
        assertFalse(jpeg.exists());
        assertFalse(jpeg.getParentFile().exists());
    }

    @Test
    public void beautySettingsReachTheBeautyManager() {
        // The style passes through as an int; the levels are stored as floats.
        room.setBeautyStyle(1);
        room.setBeauty(6);
        room.setWhiteness(4);
        room.setRuddy(3);
        assertEquals(1, cloud.beautyManager.beautyStyle);
        assertEquals(6f, cloud.beautyManager.beautyLevel, 0);
        assertEquals(4f, cloud.beautyManager.whitenessLevel, 0);
        assertEquals(3f, cloud.beautyManager.ruddyLevel, 0);
    }

    @Test
    public void remoteViewsAreStartedUpdatedMutedAndStoppedPerUser() {
        enter();
        TXCloudVideoView plain = shownView();
        // With no streamType, the big stream is used; streamType 1 selects the sub stream. Both
        // bind to the same shown view.
        room.startRemoteView(json("{userId:'u2'}"));
        room.startRemoteView(json("{userId:'u3',streamType:1}"));
        assertSame(plain, cloud.remoteViews.get("u2:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        assertSame(plain, cloud.remoteViews.get("u3:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB));

        room.setRadius("true");
        // After the swap, updateRemoteView rebinds u2's big stream to the new view.
        room.updateRemoteView(json("{userId:'u2'}"));
        assertSame(shownView(), cloud.remoteViews.get("u2:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        assertNotSame(plain, shownView());

        room.muteRemoteVideoStream(json("{userId:'u3',streamType:1,mute:true}"));
        assertTrue(cloud.remoteVideoMuted.get("u3:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB));
        room.muteAllRemoteVideoStreams(json("{mute:true}"));
        assertTrue(cloud.allRemoteVideoMuted);

        // stopRemoteView with no streamType removes only u2's big-stream entry. stopAllRemoteView
        // then clears every entry.
        room.stopRemoteView(json("{userId:'u2'}"));
        assertFalse(cloud.remoteViews.containsKey("u2:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        assertTrue(cloud.remoteViews.containsKey("u3:" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB));
        room.stopAllRemoteView();
        assertTrue(cloud.remoteViews.isEmpty());
    }

    @Test
    public void radiusTrueSwapsInTheInflatedViewOtherValuesKeepThePlainOne() {
        TXCloudVideoView plain = shownView();
        // "false", "round" and null all keep the plain view.
        room.setRadius("false");
        room.setRadius("round");
        room.setRadius(null);
        assertSame(plain, shownView());

        // The match ignores case, so "TRUE" also swaps in the inflated view (id txvideoView),
        // leaving exactly one child.
        room.setRadius("TRUE");
        assertEquals(1, room.getHostView().getChildCount());
        assertNotSame(plain, shownView());
        assertEquals(R.id.txvideoView, shownView().getId());
        // updatePreview(null) moves the local preview onto the new view.
        room.updatePreview(null);
        assertSame(shownView(), cloud.localView);
    }

    @Test
    public void localAndRemoteAudioMutesRouteAndVolumes() {
        // Without the microphone permission, startLocalAudio asks with request code 1005 and does
        // not start.
        room.startLocalAudio(2);
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(cloud.localAudio);
        // Once granted, the saved quality is used: 2 gives music quality. With permissions held,
        // quality 1 starts at once with speech quality.
        room.onRequestPermissionsResult(1005, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{GRANTED});
        assertTrue(cloud.localAudio);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC, cloud.audioQuality);
        grantCameraAndMic();
        room.startLocalAudio(1);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH, cloud.audioQuality);

        room.muteLocalAudio(true);
        room.muteRemoteAudio("u2", true);
        room.muteAllRemoteAudio(true);
        room.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        room.setRemoteAudioVolume("u2", 30);
        room.setAudioCaptureVolume(80);
        room.setAudioPlayoutVolume(60);
        assertTrue(cloud.localAudioMuted);
        assertTrue(cloud.remoteAudioMuted.get("u2"));
        assertTrue(cloud.allRemoteAudioMuted);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, cloud.audioRoute);
        assertEquals(30, (int) cloud.remoteAudioVolume.get("u2"));
        // The two volumes are read back through the component's own getters.
        assertEquals(80, room.getAudioCaptureVolume());
        assertEquals(60, room.getAudioPlayoutVolume());
        room.stopLocalAudio();
        assertFalse(cloud.localAudio);
    }

    @Test
    public void musicFromAnExistingFileSendsStartAndCompletionAMissingOneAToast() throws Exception {
        File music = new File(activity.getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(new byte[64]);
        }
        room.playMusic(json("{id:7}").fluentPut("path", "file://" + music.getAbsolutePath()), callback);
        idle();
        // A playable file gives exactly two answers: first a start message echoing id 7, then an
        // end message, both code 0.
        assertEquals(2, answers.size());
        assertEquals("开始播放", answers.get(0).getString("msg"));
        assertEquals(7, answers.get(0).getIntValue("id"));
        assertEquals(0, answers.get(0).getIntValue("code"));
        assertEquals("播放结束", answers.get(1).getString("msg"));
        assertEquals(0, answers.get(1).getIntValue("code"));

        // A missing path only shows a toast and adds no answer.
        room.playMusic(json("{id:8,path:'/no/such.mp3'}"), callback);
        idle();
        assertEquals("音频路径不存在~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, answers.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWatermarkAndAMuteImageFromAFileReachTheEngine() throws Exception {
        File png = new File(activity.getCacheDir(), "mark.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // This writes a 4 by 2 PNG, so the decoded width and height show the image reached the
            // engine.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        enter();
        room.setWatermark(json("{x:0.1,y:0.2,width:0.3}").fluentPut("path", "file://" + png.getAbsolutePath()));
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f}, cloud.watermarkRect, 0f);
        assertEquals(4, cloud.watermark.getWidth());
        room.setVideoMuteImage(json("{fps:10}").fluentPut("path", png.getAbsolutePath()));
        assertEquals(2, cloud.muteImage.getHeight());
    }

    @Test
    public void screenCaptureFromStartToStopSendsItsEvents() {
        enter();
        room.startScreenCapture(json("{resolution:'1280*720',fps:10,bitrate:1500}"), callback);
        assertEquals(0, answers.get(0).getIntValue("code"));
        // Screen capture goes out on the sub stream with 1280*720, and resolution adjustment is
        // off.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, cloud.screenStreamType);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, cloud.screenEncParam.videoResolution);
        assertFalse(cloud.screenEncParam.enableAdjustRes);
        room.pauseScreenCapture();
        room.resumeScreenCapture();
        room.stopScreenCapture();
        // Events are cleared before the idle, so only those the idle delivers are compared, in
        // firing order.
        events.clear();
        idle();
        assertEquals(new ArrayList<>(java.util.Arrays.asList("onScreenCaptureStarted", "onScreenCapturePaused",
                "onScreenCaptureResumed", "onScreenCaptureStoped")), new ArrayList<>(events.keySet()));
    }

    @Test
    public void customCommandAndSeiMessagesGoOutAndComeIn() {
        JSONObject cmd = json("{cmdID:1,data:'hi',reliable:true,ordered:true}");
        room.sendCustomCmdMsg(cmd, callback);
        // Sending a command before entering a room answers code 1; after entering it answers 0,
        // and the text bytes are recorded.
        assertEquals(1, answers.get(0).getIntValue("code"));
        enter();
        room.sendCustomCmdMsg(cmd, callback);
        assertEquals(0, answers.get(1).getIntValue("code"));
        assertEquals("hi", new String(cloud.sentCmdMsgs.get(0)));
        // An SEI message is refused with code 1 until the preview is running.
        room.sendSEIMsg(json("{data:'sei',repeatCount:1}"), callback);
        assertEquals(1, answers.get(2).getIntValue("code"));
        grantCameraAndMic();
        room.startPreview(null);
        room.sendSEIMsg(json("{data:'sei',repeatCount:1}"), callback);
        assertEquals(0, answers.get(3).getIntValue("code"));

        // Incoming command and SEI payloads are turned back into strings in the events. The
        // command event also carries the sender, cmdID and seq.
        cloud.listener.onRecvCustomCmdMsg("u2", 3, 5, "hello".getBytes());
        cloud.listener.onRecvSEIMsg("u2", "frame".getBytes());
        Map<?, ?> received = events.get("onRecvCustomCmdMsg");
        assertEquals("u2", received.get("userId"));
        assertEquals(3, received.get("cmdID"));
        assertEquals(5, received.get("seq"));
        assertEquals("hello", received.get("message"));
        assertEquals("frame", events.get("onRecvSEIMsg").get("message"));
    }

    @Test
    public void aRemoteUserJoiningAndLeavingFiresThoseEvents() {
        enter();
        cloud.listener.onRemoteUserEnterRoom("u2");
        // Join and leave events carry the user id; the leave event also carries the reason given,
        // here 1.
        cloud.listener.onRemoteUserLeaveRoom("u2", 1);
        assertEquals("u2", events.get("onRemoteUserEnterRoom").get("userId"));
        assertEquals("u2", events.get("onRemoteUserLeaveRoom").get("userId"));
        assertEquals(1, events.get("onRemoteUserLeaveRoom").get("reason"));
    }
}
