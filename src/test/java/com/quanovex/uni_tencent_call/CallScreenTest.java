/*
 * Runs the one-to-one call activity the way Plug.openCall starts it. setUp grants camera and
 * microphone to a host activity and binds a Plug to a WXSDKInstance on it. call() sends openCall
 * default room data with overrides merged in and takes the intent the host recorded. show()
 * launches the activity from that intent and returns the engine TRTCCloudClass holds. Tests then
 * act as the far side through cloud.listener callbacks, press the screen's buttons, and read the
 * result codes collected in answers. tearDown destroys a live screen and clears the shared engine
 * so no test sees another's.
 */
package com.quanovex.uni_tencent_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import io.dcloud.PandoraEntry;

/** The call screen as Plug.openCall starts it, with the test playing the far side and the host. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /**
     * The activity openCall is called against; its shadow records the activity that openCall
     * starts.
     */
    private Activity host;
    private Plug plug;
    /**
     * Collects each result openCall reports back; last() gives the most recent, whose "code" tells
     * which call event happened.
     */
    private final PlugTest.Answers answers = new PlugTest.Answers();
    private ActivityController<TRTCMainActivity_OneByOneVideo> controller;
    private TRTCMainActivity_OneByOneVideo screen;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        // Granting both up front lets the screen enter the room at once; the permission test
        // denies them again before showing.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        plug = new Plug();
        plug.mWXSDKInstance = new WXSDKInstance(host);
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, so the guard keeps it from being driven
        // through destroy a second time.
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Clearing the shared engine makes a later getTrtcCloud() return null until a new screen
        // creates one, which the incoming-call assertions depend on.
        TRTCCloudClass.setTrtcCloud(null);
    }

    /**
     * Defaults are room 1234, type "1", a video call with a peer named Peer. Pairs in extra
     * replace defaults through putAll, so call("callType", "voice") turns it into a voice call.
     */
    private Intent call(Object... extra) {
        JSONObject data = PlugTest.json("roomid", 1234, "userid", "me", "usersig", "sig", "type", "1",
                "callType", "video", "username", "Peer");
        data.putAll(PlugTest.json(extra));
        plug.openCall(data, answers);
        return shadowOf(host).getNextStartedActivity();
    }

    private TRTCCloud open(Object... extra) {
        return show(call(extra));
    }

    private TRTCCloud show(Intent intent) {
        // setup() runs create, start and resume; the idle that follows runs work the screen
        // posted, so the engine has entered the room before it is returned.
        controller = Robolectric.buildActivity(TRTCMainActivity_OneByOneVideo.class, intent).setup();
        screen = controller.get();
        idle();
        // This is null when the screen made no engine, as for an incoming call that has not been
        // answered.
        return TRTCCloudClass.getTrtcCloud();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return screen.findViewById(id);
    }

    /**
     * Visibility is checked before recursing, so an INVISIBLE or GONE group hides all its
     * children, even ones marked VISIBLE. The search is depth-first and stops at the first
     * TextView whose text matches exactly.
     */
    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void entersTheRoomCountsTheCallTimeAndHangsUp() {
        TRTCCloud cloud = open();
        // Code 4 is reported once the screen has entered the room.
        assertEquals(4, answers.last().getIntValue("code"));
        assertTrue(cloud.inRoom);
        assertEquals(1234, cloud.params.roomId);
        assertTrue(cloud.localPreview);

        // The video tab stays invisible until the peer joins; after that, code 5 is reported and
        // the join prompt is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.user_tab_video).getVisibility());
        cloud.listener.onRemoteUserEnterRoom("peer");
        idle();
        assertEquals(5, answers.last().getIntValue("code"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_tab_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.user_join_call).getVisibility());
        TextView time = text(R.id.user_tab_call_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // beginDate is moved back 125,000 ms, which is 2 min 5 s; after the one-second tick the
        // label reads 02:05, or 02:06 if the tick falls past another second.
        TRTCMainActivity_OneByOneVideo.beginDate = new Date(System.currentTimeMillis() - 125_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString(), time.getText().toString().matches("02:0[56]"));
        // 3,725,000 ms is 1 h 2 min 5 s, so an hour field appears and the label reads 01:02:05 or
        // 01:02:06.
        TRTCMainActivity_OneByOneVideo.beginDate = new Date(System.currentTimeMillis() - 3_725_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString(), time.getText().toString().matches("01:02:0[56]"));

        screen.findViewById(R.id.user_close).performClick();
        // Hanging up reports code 1 with the same time text the label shows, finishes the screen
        // and leaves the room.
        assertEquals(1, answers.last().getIntValue("code"));
        assertEquals(time.getText().toString(), answers.last().getString("time"));
        assertTrue(screen.isFinishing());
        assertFalse(cloud.inRoom);
    }

    @Test
    public void theCallEndsWhenTheLastOtherUserLeaves() {
        TRTCCloud cloud = open();
        cloud.listener.onRemoteUserEnterRoom("peer");
        cloud.listener.onRemoteUserEnterRoom("third");
        idle();
        cloud.listener.onRemoteUserLeaveRoom("third", 0);
        idle();
        // With one other user still present, the screen stays open; only the last one leaving ends
        // the call with code 6.
        assertFalse(screen.isFinishing());
        cloud.listener.onRemoteUserLeaveRoom("peer", 0);
        idle();
        assertEquals(6, answers.last().getIntValue("code"));
        assertEquals(text(R.id.user_tab_call_time).getText().toString(), answers.last().getString("time"));
        assertTrue(screen.isFinishing());
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so fields inherited from a
     * superclass cannot be read this way.
     */
    private Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void anIncomingCallRingsAndVibratesUntilAnsweredOrRejected() throws Exception {
        // This gives the shadow player a 3000 ms duration for the path, so the ringtone can be
        // prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ring.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
        TRTCCloud cloud = open("isCall", true, "AudioPath", "/sdcard/ring.mp3");
        // An incoming call (isCall) creates no engine while it is still ringing.
        assertNull(cloud);
        // The ringing alert lives in the screen's permissionStatus field and owns the media
        // player.
        Object alert = field(screen, "permissionStatus");
        assertTrue(((MediaPlayer) field(alert, "mediaPlayer")).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // While ringing, the two buttons carry the answer and reject labels.
        assertEquals("接听", text(R.id.user_tab_video_tit).getText().toString());
        assertEquals("拒绝", text(R.id.user_tab_voice_icon_tit).getText().toString());

        screen.findViewById(R.id.user_tab_video).performClick();
        idle();
        // Answering releases the player (the field becomes null), stops the vibration, enters the
        // room and reports code 4.
        assertNull(field(alert, "mediaPlayer"));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(TRTCCloudClass.getTrtcCloud().inRoom);
        assertEquals(4, answers.last().getIntValue("code"));
        KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) field(screen, "kl");
        // The screen holds the keyguard disabled while it is open; destroying it enables the lock
        // again.
        assertFalse(shadowOf(lock).isEnabled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lock).isEnabled());

        // The second incoming call is rejected instead: code 7, the screen finishes and the
        // vibration stops.
        open("isCall", true, "AudioPath", "/sdcard/ring.mp3");
        assertTrue(shadowOf(vibrator).isVibrating());
        screen.findViewById(R.id.user_tab_voice_icon).performClick();
        assertEquals(7, answers.last().getIntValue("code"));
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theScreenEntersOnlyWithBothGrantsAndAsksNoMoreOnceDeniedForGood() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Intent intent = call();
        shadowOf(host.getApplication()).denyPermissions(asked);
        show(intent);
        // With both permissions denied, the screen asks for them and does not enter the room.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        // An empty result, as when the request is cancelled, creates no engine. A result of two
        // denials (-1) makes the screen start no further request.
        screen.onRequestPermissionsResult(1005, new String[0], new int[0]);
        assertNull(TRTCCloudClass.getTrtcCloud());
        screen.onRequestPermissionsResult(1005, asked, new int[]{-1, -1});
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.pause().stop().destroy();

        // An incoming call granted before it is answered waits for the answer.
        shadowOf(host.getApplication()).grantPermissions(asked);
        // The intent is made while permissions are granted; they are denied before showing, so the
        // screen still has to ask.
        intent = call("isCall", true);
        shadowOf(host.getApplication()).denyPermissions(asked);
        show(intent);
        shadowOf(host.getApplication()).grantPermissions(asked);
        // Granting both while the call is still ringing does not enter the room; entry waits for
        // the answer click.
        screen.onRequestPermissionsResult(1005, asked, new int[]{0, 0});
        idle();
        assertNull(TRTCCloudClass.getTrtcCloud());
        screen.findViewById(R.id.user_tab_video).performClick();
        idle();
        assertTrue(TRTCCloudClass.getTrtcCloud().inRoom);
    }

    @Test
    public void aVoiceCallKeepsItsMicrophoneWhileThePeersVideoComesAndGoes() {
        TRTCCloud cloud = open("callType", "voice");
        cloud.listener.onUserVideoAvailable("peer", true);
        // In a voice call, the peer's video turning on or off never mutes the local microphone.
        assertFalse(cloud.localAudioMuted);
        cloud.listener.onUserVideoAvailable("peer", false);
        assertFalse(cloud.localAudioMuted);
    }

    @Test
    public void aRemoteVideoShowsAndItsLossSwitchesToVoice() {
        TRTCCloud cloud = open();
        TRTCVideoViewLayoutCallVideo layout = screen.findViewById(R.id.ll_mainview);
        cloud.listener.onUserVideoAvailable("peer", true);
        TXCloudVideoView peerView = layout.getCloudVideoViewByUseId("peer");
        assertEquals(View.VISIBLE, peerView.getVisibility());
        // Remote views are keyed in the engine as "user:streamType", so "peer:0" is the peer's
        // stream of type 0.
        assertSame(peerView, cloud.remoteViews.get("peer:0"));
        // While the peer's video is showing, the name label is not visible anywhere in the layout.
        assertFalse(showsText(layout, "Peer"));

        cloud.listener.onUserVideoAvailable("peer", false);
        // Losing the video unbinds the peer's view, stops the local preview, hides slot 0 and
        // shows the peer's name instead.
        assertNull(layout.getCloudVideoViewByUseId("peer"));
        assertNull(cloud.remoteViews.get("peer:0"));
        assertFalse(cloud.localPreview);
        assertEquals(View.GONE, layout.getCloudVideoViewByIndex(0).getVisibility());
        assertTrue(showsText(layout, "Peer"));
    }

    @Test
    public void theCloseBroadcastFromPlugEndsTheCall() {
        open();
        // close() sends a broadcast; the idle delivers it, and the screen ends the call with code
        // 1 and a hang-up message.
        plug.close();
        idle();
        assertEquals(1, answers.last().getIntValue("code"));
        assertEquals("当前视频通话,被挂断", answers.last().getString("msg"));
        assertTrue(screen.isFinishing());
    }

    /**
     * The service is started from a timer rather than on the main looper, so this polls 50 times
     * at 100 ms, up to about 5 s. It returns null if nothing started.
     */
    private Intent startedService() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(host.getApplication()).getNextStartedService();
        }
        return started;
    }

    @Test
    public void comingBackRebindsThePeerInTheCallAndNoOneElse() throws Exception {
        TRTCCloud cloud = open("callType", "voice");
        cloud.listener.onRemoteUserEnterRoom("peer");
        idle();
        controller.pause();
        // Leaving the screen during a voice call still starts a service; coming back rebinds the
        // peer on stream type 1.
        assertNotNull(startedService());
        controller.resume();
        idle();
        TRTCVideoViewLayoutCallVideo layout = screen.findViewById(R.id.ll_mainview);
        // A lookup with an empty user id must find nothing, so no view was bound for a blank user.
        assertNull(layout.getCloudVideoViewByUseId(""));
        assertSame(layout.getCloudVideoViewByUseId("peer"), cloud.remoteViews.get("peer:1"));
    }

    @Test
    public void leavingTheScreenShowsTheFloatingWindowAndComingBackDismissesIt() throws Exception {
        // Overlay permission has to be granted first, or the floating window could not be shown.
        ShadowSettings.setCanDrawOverlays(true);
        TRTCCloud cloud = open();
        cloud.listener.onUserVideoAvailable("peer", true);
        controller.pause();
        // The screen starts the service from a timer, half a second after leaving.
        Intent started = startedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the screen used, so it reads the same extras;
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1);
        assertTrue(FloatingService.isStart);
        ShadowWindowManagerImpl windows = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        // The peer's video now plays in the floating window.
        View floating = cloud.remoteViews.get("peer:0");
        assertTrue(windows.getViews().contains(floating));

        controller.resume();
        idle();
        // Resuming removes the floating view from the window manager and stops the service.
        assertFalse(windows.getViews().contains(floating));
        assertEquals(FloatingService.class.getName(),
                shadowOf(host.getApplication()).getNextStoppedService().getComponent().getClassName());
        TRTCVideoViewLayoutCallVideo layout = screen.findViewById(R.id.ll_mainview);
        // Back in the screen's layout, as the small stream.
        assertSame(layout.getCloudVideoViewByUseId("peer"), cloud.remoteViews.get("peer:1"));
        service.destroy();
        // isStart is static and is cleared on destroy, so a later test starts from false.
        assertFalse(FloatingService.isStart);
    }
}
