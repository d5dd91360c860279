/*
 * Static forwarders, all overloaded as m, that either construct a platform or JDK object or call
 * one method on the given receiver and return its result unchanged. They hold no state and need no
 * call order. Callers choose an overload purely by argument types, so a new forwarder with the
 * same parameter types as an existing one would not compile. Several wrapped calls exist only from
 * certain Android API levels onward, such as startForegroundService, AudioFocusRequest, playback
 * capture and typed startForeground, so calling them on an older device fails at runtime.
 */
package com.igexin.c.a.d;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.view.ActionMode;

import com.tencent.qcloud.tuicore.permission.PermissionActivity;
import com.tencent.qcloud.tuicore.util.PermissionRequester;
import com.tencent.rtmp.video.ScreenCaptureService;
import com.tencent.rtmp.video.TXScreenCapture;
import com.trtc.tuikit.common.foregroundservice.AudioForegroundService;
import com.trtc.tuikit.common.foregroundservice.MediaForegroundService;
import com.trtc.tuikit.common.foregroundservice.VideoForegroundService;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

import javax.net.ssl.SNIHostName;

public final class g$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the ComponentName that startForegroundService reports for the started service.
     */
    public static ComponentName m(TXScreenCapture.TXScreenCaptureAssistantActivity activity, Intent intent) {
        return activity.startForegroundService(intent);
    }

    public static AudioFocusRequest.Builder m(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static AudioPlaybackCaptureConfiguration.Builder m(MediaProjection projection) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }

    public static AudioRecord.Builder m() {
        return new AudioRecord.Builder();
    }

    /**
     * The Charset decodes entry names and comments, and an IOException from opening the archive
     * reaches the caller.
     */
    public static ZipFile m(File file, Charset charset) throws IOException {
        return new ZipFile(file, charset);
    }

    public static ZipFile m(String name, Charset charset) throws IOException {
        return new ZipFile(name, charset);
    }

    public static SNIHostName m(String hostname) {
        return new SNIHostName(hostname);
    }

    /**
     * Takes nothing and does nothing when called.
     */
    public static void m_3() {}

    /**
     * Both PermissionActivity overloads forward to requestPermissions, and the outcome arrives
     * later in that activity's onRequestPermissionsResult with the same requestCode.
     */
    public static void m(PermissionActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void m(PermissionRequester.PermissionActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The four service overloads pass foregroundServiceType to startForeground unchanged, and the
     * type has to match what the service declares in its manifest.
     */
    public static void m(ScreenCaptureService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static void m(AudioForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static void m(MediaForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static void m(VideoForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Installs the callback for the action mode shown from the text insertion handle.
     */
    public static void m(DCEditText text, ActionMode.Callback callback) {
        text.setCustomInsertionActionModeCallback(callback);
    }

    /**
     * Takes nothing and does nothing when called.
     */
    public static void m$1() {}
}
