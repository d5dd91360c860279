/*
 * Drives Plug through its public calls the way the host page would, with a Robolectric
 * PandoraEntry activity as host and a recording callback as the page's JS side. Each test reads
 * results in three places: the JSON codes the callback received, the intents and permission
 * requests recorded on the host's shadow, and the fields of the TRTCCloud object the plug stores
 * in TRTCCloudClass. Joins, exits and screen-capture steps are followed by idle(), so queued
 * main-looper work has run before anything is checked. The static engine state is cleared after
 * every test.
 */
package com.quanovex.uni_tencent_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.PandoraEntry;

/** Plug as the host calls it: openCall's checks and routes, the voice room, its mutes, screen sharing, checks. */
@RunWith(RobolectricTestRunner.class)
public class PlugTest {
    /**
     * The plug reaches this activity through its SDK instance, so screens it starts and
     * permissions it asks for are read back from shadowOf(host).
     */
    private Activity host;
    private Plug plug;
    /**
     * Handed to most plug calls; room events from a join also arrive here, so last() reads the
     * newest answer whichever call produced it.
     */
    private final Answers answers = new Answers();

    /** A JS callback that keeps what it receives. */
    static class Answers implements JSCallback {
        final List<JSONObject> got = new ArrayList<>();

        /**
         * Both invoke paths append to one list, so one-shot answers and kept-alive events appear
         * in arrival order; a payload that is not a JSONObject fails with ClassCastException.
         */
        public void invoke(Object data) {
            got.add((JSONObject) data);
        }

        public void invokeAndKeepAlive(Object data) {
            got.add((JSONObject) data);
        }

        JSONObject last() {
            // Throws IndexOutOfBoundsException when nothing has arrived yet.
            return got.get(got.size() - 1);
        }
    }

    /**
     * Builds a JSONObject from alternating keys and values: json("roomid", 1234, "userid", "me")
     * gives {"roomid":1234,"userid":"me"}. Keys must be Strings, and an odd argument count fails
     * on pairs[i + 1] with ArrayIndexOutOfBoundsException.
     */
    static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        plug = new Plug();
        plug.mWXSDKInstance = new WXSDKInstance(host);
    }

    @After
    public void tearDown() {
        // The engine and callback sit in static fields that outlive a test; clearing them keeps
        // one test's room or listener from being seen by the next.
        TRTCCloud.destroySharedInstance();
        TRTCCloudClass.setTrtcCloud(null);
        TRTCCloudClass.setCallback(null);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted work has finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openCallChecksAsksForCameraAndMicThenStartsTheCallScreen() {
        // A missing userid and, next, an empty usersig are both rejected with code 3, before any
        // permission is asked for.
        plug.openCall(json("roomid", 1234, "usersig", "sig"), answers);
        assertEquals(3, answers.last().getIntValue("code"));
        plug.openCall(json("roomid", 1234, "userid", "me", "usersig", ""), answers);
        assertEquals(3, answers.last().getIntValue("code"));

        // Camera and microphone are not granted yet, so instead of opening the call the plug asks
        // for both under request code 1005.
        plug.openCall(json("roomid", 1234, "userid", "me", "usersig", "sig", "type", "1", "callType", "video",
                "username", "Peer"), answers);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1005, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(request.requestedPermissions));
        // Only the permission dialog has started, not the call screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        // Robolectric records the permission dialog as a started activity; once it is taken, null
        // shows no call screen is queued behind it.
        assertNull(shadowOf(host).getNextStartedActivity());

        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; with both granted the plug
        // starts the call screen it held back.
        plug.onRequestPermissionsResult(1005, request.requestedPermissions, new int[]{0, 0});
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TRTCMainActivity_OneByOneVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(1234, intent.getIntExtra("roomId", 0));
        assertEquals("me", intent.getStringExtra("userId"));
        assertEquals("sig", intent.getStringExtra("userSig"));
        assertEquals(1400000001, intent.getIntExtra("sdkAppId", 0));
        assertEquals("Peer", intent.getStringExtra("username"));
        // callType "video" becomes 2 here; below, "voice" becomes 3 and a call with no type
        // becomes 0.
        assertEquals(2, intent.getIntExtra("callType", 0));
        // btuText holds a JSON string whose leftButtonText joins two labels with '|'.
        assertEquals("切换到语音|切换到视频", JSONObject.parseObject(intent.getStringExtra("btuText")).getString("leftButtonText"));

        // With the permissions held: a voice call and a conference (type "0") go to the same screen.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // No permission request is made now, so the very next started activity is the call screen.
        plug.openCall(json("roomid", 1234, "userid", "me", "usersig", "sig", "type", "1", "callType", "voice"), answers);
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TRTCMainActivity_OneByOneVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("callType", 0));
        plug.openCall(json("roomid", 1234, "userid", "me", "usersig", "sig"), answers);
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TRTCMainActivity_OneByOneVideo.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, so this proves 0 was written.
        assertEquals(0, intent.getIntExtra("callType", -1));

        // Removing the tencenttrtc:appid meta-data entry makes openCall answer code 2 and start
        // nothing, even with valid user data and permissions.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData.remove("tencenttrtc:appid");
        plug.openCall(json("roomid", 1234, "userid", "me", "usersig", "sig"), answers);
        assertEquals(2, answers.last().getIntValue("code"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Grants the microphone, joins room 1234 as "me" and idles so the join has finished; the
     * returned engine is the one the plug stored in TRTCCloudClass.
     */
    private TRTCCloud joinVoiceRoom() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        plug.joinRoom(json("roomid", 1234, "userid", "me", "usersig", "sig"), answers);
        idle();
        return TRTCCloudClass.getTrtcCloud();
    }

    @Test
    public void joinRoomReportsTheRoomEventsKickAndLeave() {
        TRTCCloud cloud = joinVoiceRoom();
        assertEquals(0, answers.last().getIntValue("code"));
        assertTrue(cloud.inRoom);
        assertEquals(1234, cloud.params.roomId);
        assertTrue(cloud.localAudio);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, cloud.audioRoute);

        // Calling the listener the plug registered plays the room's side; the member lists in
        // codes 101 and 102 begin with the local user "me".
        cloud.listener.onRemoteUserEnterRoom("peer");
        assertEquals(101, answers.last().getIntValue("code"));
        assertEquals(Arrays.asList("me", "peer"), answers.last().getJSONArray("list"));
        cloud.listener.onUserAudioAvailable("peer", true);
        assertEquals(103, answers.last().getIntValue("code"));
        assertEquals("peer", answers.last().getString("userid"));
        cloud.listener.onRemoteUserLeaveRoom("peer", 0);
        assertEquals(102, answers.last().getIntValue("code"));
        assertEquals(Arrays.asList("me"), answers.last().getJSONArray("list"));

        // Error -102003 gets code 2 with a fixed message in place of the engine's text; another
        // code such as -1 passes the engine's message through.
        cloud.listener.onError(-102003, "sig", null);
        assertEquals(2, answers.last().getIntValue("code"));
        assertEquals("签名错误", answers.last().getString("errMsg"));
        cloud.listener.onError(-1, "network down", null);
        assertEquals("network down", answers.last().getString("errMsg"));

        Answers removed = new Answers();
        // removeUser answers on its own callback; its effect is a custom command whose bytes are
        // the removed user's id.
        plug.removeUser(json("userid", "peer"), removed);
        assertEquals(0, removed.last().getIntValue("code"));
        assertEquals("peer", new String(cloud.sentCmdMsgs.get(0)));

        // The admin's removeUser reaches this user as a custom command carrying its id.
        cloud.listener.onRecvCustomCmdMsg("admin", 2, 1, "me".getBytes());
        // After idling, a command naming this user ends with code 3 on the join callback and the
        // engine out of the room.
        idle();
        assertEquals(3, answers.last().getIntValue("code"));
        assertFalse(cloud.inRoom);

        cloud = joinVoiceRoom();
        assertEquals(0, answers.last().getIntValue("code"));
        // exitRoom answers code 1 on the callback from the latest join.
        plug.exitRoom();
        idle();
        assertEquals(1, answers.last().getIntValue("code"));
        assertFalse(cloud.inRoom);
    }

    @Test
    public void joinRoomAndJoinCaptureRoomTakeAStringRoomId() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // strRoomId in place of roomid reaches params.strRoomId, for joinRoom and joinCaptureRoom
        // alike; the room is left between the two joins.
        plug.joinRoom(json("strRoomId", "r1", "userid", "me", "usersig", "sig"), answers);
        idle();
        assertEquals(0, answers.last().getIntValue("code"));
        assertEquals("r1", TRTCCloudClass.getTrtcCloud().params.strRoomId);
        plug.exitRoom();
        idle();
        plug.joinCaptureRoom(json("strRoomId", "r2", "userid", "me", "usersig", "sig"), answers);
        idle();
        assertEquals(0, answers.last().getIntValue("code"));
        assertEquals("r2", TRTCCloudClass.getTrtcCloud().params.strRoomId);
        assertTrue(TRTCCloudClass.getTrtcCloud().inRoom);
    }

    @Test
    public void mutesAndRouteAnswerAndSetTheEngine() {
        TRTCCloud cloud = joinVoiceRoom();
        Answers answer = new Answers();
        // mute 1 answers code 1 and turns local audio off; mute 0 answers code 0 and turns it back
        // on.
        plug.muteLocalAudio(json("mute", 1), answer);
        assertEquals(1, answer.last().getIntValue("code"));
        assertFalse(cloud.localAudio);
        plug.muteLocalAudio(json("mute", 0), answer);
        assertEquals(0, answer.last().getIntValue("code"));
        assertTrue(cloud.localAudio);

        // route 1 selects the earpiece and answers code 1.
        plug.setAudioRoute(json("route", 1), answer);
        assertEquals(1, answer.last().getIntValue("code"));
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, cloud.audioRoute);

        // For one remote user the answer is code 1 and the user ends up muted; for "all" the
        // answer is code 0, and here mute 0 sets the all-users mute while mute 1 clears it.
        plug.muteRemoteAudio(json("userid", "peer", "mute", 0), answer);
        assertEquals(1, answer.last().getIntValue("code"));
        assertTrue(cloud.remoteAudioMuted.get("peer"));
        plug.muteRemoteAudio(json("userid", "all", "mute", 0), answer);
        assertEquals(0, answer.last().getIntValue("code"));
        assertTrue(cloud.allRemoteAudioMuted);
        plug.muteRemoteAudio(json("userid", "all", "mute", 1), answer);
        assertFalse(cloud.allRemoteAudioMuted);
    }

    @Test
    public void screenSharingSendsItsEventsToTheCallbackHandedIn() {
        Answers share = new Answers();
        // Before any room is joined, starting a capture answers code 102 on the callback it was
        // given.
        plug.startScreenCapture(share);
        assertEquals(102, share.last().getIntValue("code"));

        joinVoiceRoom();
        // A fresh callback so the list below holds only the codes from the joined run.
        share = new Answers();
        plug.startScreenCapture(share);
        idle();
        plug.pauseScreenCapture();
        idle();
        plug.resumeScreenCapture();
        idle();
        plug.stopScreenCapture();
        idle();
        // Four calls yield five codes on this one callback, so one call answers twice; the list
        // checks order as well as values.
        List<Integer> codes = new ArrayList<>();
        for (JSONObject o : share.got) {
            codes.add(o.getIntValue("code"));
        }
        assertEquals(Arrays.asList(0, 101, 102, 103, 104), codes);
    }

    @Test
    public void checkPermissionAnswersOverlayAndBackgroundStartAndGetVersion() {
        ShadowSettings.setCanDrawOverlays(true);
        plug.checkPermission(answers);
        assertTrue(answers.last().getBooleanValue("floatPermission"));
        // floatPermission follows the overlay setting both ways; backgroundStart is checked only
        // for presence, since its value is not set by the test.
        assertTrue(answers.last().containsKey("backgroundStart"));
        ShadowSettings.setCanDrawOverlays(false);
        plug.checkPermission(answers);
        assertFalse(answers.last().getBooleanValue("floatPermission"));

        assertEquals("2022-04-20 版本", plug.getVersion());
    }
}
