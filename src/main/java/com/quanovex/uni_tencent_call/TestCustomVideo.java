/*
 * Custom video helpers. TestRenderVideoFrame draws each incoming I420 frame onto the TextureView
 * passed to start, converting it pixel by pixel to an ARGB bitmap. stop() detaches the view, and
 * frames that arrive after it are dropped. TestSendCustomVideoData has only a stop method, and
 * that method does nothing.
 */
package com.quanovex.uni_tencent_call;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * 自定义视频采集与渲染（通话里 mEnableCustomVideoCapture 为 false，默认不用）
 */
public class TestCustomVideo {

    /**
     * 把收到的视频帧（I420）画到 start 传入的 TextureView 上
     */
    public static class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
        private TextureView mTextureView;

        public void start(TextureView textureView) {
            mTextureView = textureView;
        }

        public void stop() {
            mTextureView = null;
        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
            // Copied into a local so a stop() that runs during the frame cannot null the view
            // between the check and the drawing.
            TextureView textureView = mTextureView;
            if (textureView == null || !textureView.isAvailable() || frame.data == null) {
                return;
            }
            int width = frame.width;
            int height = frame.height;
            // I420 layout: the full Y plane, then the U and V planes at quarter size each. For
            // 640x480, U starts at 307200 and V at 384000.
            int uStart = width * height;
            int vStart = uStart + (width / 2) * (height / 2);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Each 2x2 pixel block shares one chroma sample; pixel x=3, y=5 in a 640-wide
                    // frame reads chroma index 2*320+1 = 641.
                    int c = (y / 2) * (width / 2) + x / 2;
                    int luma = (frame.data[y * width + x] & 0xff) - 16;
                    int u = (frame.data[uStart + c] & 0xff) - 128;
                    int v = (frame.data[vStart + c] & 0xff) - 128;
                    // Fixed-point conversion with coefficients scaled by 256; the +128 rounds
                    // before the 8-bit shift, and clamp keeps each channel within 0..255.
                    int r = clamp((298 * luma + 409 * v + 128) >> 8);
                    int g = clamp((298 * luma - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((298 * luma + 516 * u + 128) >> 8);
                    pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // lockCanvas can return null, for example when the surface is not ready; that frame is
            // then skipped.
            Canvas canvas = textureView.lockCanvas();
            if (canvas != null) {
                // The destination rectangle stretches the frame to the whole canvas whatever its
                // size.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                textureView.unlockCanvasAndPost(canvas);
            }
            // The bitmap is rebuilt for every frame, so it is recycled right after drawing.
            bitmap.recycle();
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }

    /**
     * 自定义采集发送：这里没有开始发送的入口，stop 没有要停的
     */
    public static class TestSendCustomVideoData {
        public void stop() {
        }
    }
}
