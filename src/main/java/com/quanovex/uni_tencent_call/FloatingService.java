/*
 * Shows a small overlay window while a call runs in the background. Starting the service shows the
 * window; after that, local broadcasts with ACTION_SHOW_FLOATING or ACTION_DISMISS_FLOATING show
 * or remove it. The view depends on the static typefloat and on the cloud and user id that
 * setTRTCCloud stores in advance: remote video when typefloat is 1 and a cloud is set, otherwise
 * an icon. When typeid is 1, tapping the window brings the one-to-one call screen forward.
 */
package com.quanovex.uni_tencent_call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

/**
 * 通话页面在后台时的悬浮窗：typefloat 1 显示对方视频，3 显示通话图标，点击回到通话页面
 */
public class FloatingService extends Service {
    public static final String ACTION_SHOW_FLOATING = "com.quanovex.uni_tencent_call.SHOW_FLOATING";
    public static final String ACTION_DISMISS_FLOATING = "com.quanovex.uni_tencent_call.DISMISS_FLOATING";
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isStart = false;
    public static int typeid = 1;// 1 一对一通话页面
    public static int typefloat = 3;// 1 对方视频 3 通话图标

    /**
     * Static, so setTRTCCloud can be called before the service exists; the values stay until they
     * are replaced.
     */
    private static TRTCCloud trtcCloud;
    private static String remoteUserId;

    private WindowManager windowManager;
    /**
     * Non-null exactly while the window is added, which stops a second add.
     */
    private View floatView;

    private final BroadcastReceiver floatingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only the two actions, so anything else here is a dismiss.
            if (ACTION_SHOW_FLOATING.equals(intent.getAction())) {
                showFloatingWindow();
            } else {
                dismissFloatingWindow();
            }
        }
    };

    public static void setTRTCCloud(TRTCCloud cloud, String userId) {
        trtcCloud = cloud;
        remoteUserId = userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_SHOW_FLOATING);
        filter.addAction(ACTION_DISMISS_FLOATING);
        // Because LocalBroadcastManager is used, only broadcasts sent through it in this process
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(floatingReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only by starting it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the window so that it does not outlive the service.
        dismissFloatingWindow();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(floatingReceiver);
        isStart = false;
        super.onDestroy();
    }

    private void showFloatingWindow() {
        // 没有悬浮窗权限时加不了窗口
        if (floatView != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        // Converts dp to pixels: at density 3.0 the video is 360×540 px and the icon 192×192 px.
        float density = getResources().getDisplayMetrics().density;
        int width;
        int height;
        if (typefloat == 1 && trtcCloud != null) {
            TXCloudVideoView videoView = new TXCloudVideoView(this);
            // Renders the stored remote user's stream into the new view.
            trtcCloud.startRemoteView(remoteUserId, videoView);
            floatView = videoView;
            width = (int) (120 * density);
            height = (int) (180 * density);
        } else {
            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.call_answer);
            floatView = icon;
            width = (int) (64 * density);
            height = width;
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeid == 1) {
                    Intent intent = new Intent(FloatingService.this, TRTCMainActivity_OneByOneVideo.class);
                    // NEW_TASK is required when starting from a Service context; REORDER_TO_FRONT
                    // brings an existing call screen forward instead of adding another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        // TYPE_APPLICATION_OVERLAY is required on API 26 and above, TYPE_PHONE before that.
        // NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With RIGHT gravity, x counts from the right edge, so the window sits 16dp from the right
        // and 96dp from the top.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = (int) (16 * density);
        params.y = (int) (96 * density);
        windowManager.addView(floatView, params);
    }

    private void dismissFloatingWindow() {
        if (floatView != null) {
            // floatView is set back to null so that a later show can add the window again.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
