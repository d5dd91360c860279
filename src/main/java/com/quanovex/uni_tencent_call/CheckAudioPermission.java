/*
 * Checks microphone and camera access by actually opening the device. Each method returns false on
 * any exception and releases the device in finally.
 */
package com.quanovex.uni_tencent_call;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 6.0 以下的权限检测：系统不弹权限框，只能试着打开麦克风和摄像头，能用才算有权限
 */
public class CheckAudioPermission {

    /**
     * 试着录一段音，录音状态正常且读得到数据才算有录音权限
     */
    public static boolean isVoicePermission() {
        AudioRecord record = null;
        try {
            // For an unsupported configuration this size is a negative error code; the constructor
            // or startRecording then throws, which yields false.
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            // A recorder that did not actually start stays out of RECORDING, which counts as no
            // permission.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            // read returns the number of bytes or a negative error code; only a positive count
            // counts as working.
            return record.read(buffer, 0, bufferSize) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    /**
     * 试着打开摄像头，打得开才算能用
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open returns null when there is no back-facing camera; the next line then
            // throws and the result is false.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
