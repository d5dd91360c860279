/*
 * Incoming-call alerts made of a repeating vibration and a looping ringtone. The two are started
 * and stopped on their own; each stop method releases what it holds and sets its field to null, so
 * a repeated stop does nothing.
 */
package com.quanovex.uni_tencent_call.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

/**
 * 来电提醒：循环震动和循环铃声
 */
public class PermissionStatus {
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    /**
     * 开始循环震动
     */
    public void setVibrator(Context context) {
        // Kept in a field so that cancelVibrator can stop the repeating pattern.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // 停 1 秒，震 1 秒，从头重复
            vibrator.vibrate(new long[]{1000, 1000}, 0);
        }
    }

    /**
     * 循环播放 path 的铃声，path 为空时播放系统默认铃声
     */
    public void player(Context context, String path) {
        // Releases any earlier player, so a second call replaces the old ringtone instead of
        // playing two at once.
        stop();
        // A null or empty path falls back to the device's default ringtone URI.
        Uri uri = TextUtils.isEmpty(path)
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                : Uri.parse(path);
        try {
            mediaPlayer = new MediaPlayer();
            // Attributes are set before setDataSource and prepare, as MediaPlayer requires.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setLooping(true);
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("PermissionStatus", "铃声播放失败: " + uri, e);
            // Releases a player that was only partly set up, so mediaPlayer is null after any
            // failure.
            stop();
        }
    }

    /**
     * 停止震动
     */
    public void cancelVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * 停止铃声
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
