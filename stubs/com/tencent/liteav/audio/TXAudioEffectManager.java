/* Stand-in for Tencent's TRTC SDK (its music player and voice effects are native code): keeps the effects and
 * volumes set, and "plays" a music file without sound: the observer hears onStart on the main looper, then
 * onComplete once the file's length (as the platform reads it, 0 when unreadable) has passed, paused time not
 * counted. A missing file answers onStart with -1. */
package com.tencent.liteav.audio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the effect and volume settings in public fields and per-id maps a test can read, and
 * times each music id with one pending Playback on the main looper; unlike the TRTC SDK, it never
 * calls onPlayProgress while music plays.
 */
public class TXAudioEffectManager {
    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean isShortFile;
        public int loopCount;
        public boolean publish;
        public long startTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /** A music playing: when it ends, and what is left of it while paused. */
    private static class Playback {
        AudioMusicParam param;
        long endAt;
        long left = -1;
        Runnable done;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Playback> playing = new HashMap<>();
    public final Map<Integer, Long> musicPosition = new HashMap<>();
    public final Map<Integer, Integer> musicPlayoutVolume = new HashMap<>();
    public final Map<Integer, Integer> musicPublishVolume = new HashMap<>();
    public final Map<Integer, Float> musicPitch = new HashMap<>();
    public final Map<Integer, Float> musicSpeedRate = new HashMap<>();
    public int allMusicVolume = 100;
    public int voiceEarMonitorVolume = 100;
    public double voicePitch;
    public TXVoiceReverbType voiceReverbType = TXVoiceReverbType.TXLiveVoiceReverbType_0;

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    public void startPlayMusic(final AudioMusicParam param) {
        final int id = param.id;
        stopPlayMusic(id);
        final boolean exists = param.path != null && new File(param.path).isFile();
        handler.post(new Runnable() {
            @Override
            public void run() {
                TXMusicPlayObserver observer = observers.get(id);
                if (observer != null) {
                    observer.onStart(id, exists ? 0 : -1);
                }
            }
        });
        if (!exists) {
            return;
        }
        final Playback playback = new Playback();
        playback.param = param;
        playback.done = new Runnable() {
            @Override
            public void run() {
                playing.remove(id);
                TXMusicPlayObserver observer = observers.get(id);
                if (observer != null) {
                    observer.onComplete(id, 0);
                }
            }
        };
        playing.put(id, playback);
        long length = getMusicDurationInMS(param.path) * (param.loopCount + 1) - param.startTimeMS;
        schedule(playback, Math.max(0, length));
    }

    private void schedule(Playback playback, long delay) {
        playback.endAt = SystemClock.uptimeMillis() + delay;
        playback.left = -1;
        handler.postDelayed(playback.done, delay);
    }

    public void pausePlayMusic(int id) {
        Playback playback = playing.get(id);
        if (playback != null && playback.left < 0) {
            handler.removeCallbacks(playback.done);
            playback.left = Math.max(0, playback.endAt - SystemClock.uptimeMillis());
        }
    }

    public void resumePlayMusic(int id) {
        Playback playback = playing.get(id);
        if (playback != null && playback.left >= 0) {
            schedule(playback, playback.left);
        }
    }

    public void stopPlayMusic(int id) {
        Playback playback = playing.remove(id);
        if (playback != null) {
            handler.removeCallbacks(playback.done);
        }
    }

    /**
     * Unlike the TRTC SDK, where a seek moves the music being played, this stub only records the
     * position; the pending onComplete still fires at the time worked out in startPlayMusic.
     */
    public void seekMusicToPosInMS(int id, int pts) {
        musicPosition.put(id, (long) pts);
    }

    public long getMusicDurationInMS(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        voiceEarMonitorVolume = volume;
    }

    public void setVoicePitch(double pitch) {
        voicePitch = pitch;
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        voiceReverbType = type;
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        musicPlayoutVolume.put(id, volume);
    }

    public void setMusicPublishVolume(int id, int volume) {
        musicPublishVolume.put(id, volume);
    }

    public void setMusicPitch(int id, float pitch) {
        musicPitch.put(id, pitch);
    }

    public void setMusicSpeedRate(int id, float speedRate) {
        musicSpeedRate.put(id, speedRate);
    }
}
