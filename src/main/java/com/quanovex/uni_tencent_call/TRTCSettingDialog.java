/*
 * Settings dialog whose fields hold the last confirmed choices. Pressing OK copies the checked
 * radio buttons and check boxes into the fields, dismisses the dialog and then notifies the
 * listener, so the caller can read the getters and public priorSmall inside onComplete. show()
 * writes the fields back into the controls first, so closing without OK leaves the fields as they
 * were and the next opening shows them again.
 */
package com.quanovex.uni_tencent_call;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.tencent.trtc.TRTCCloudDef;

/**
 * 通话设置面板：流控模式与偏好、帧率、竖屏、小画面优先、应用场景，点确定后回调 onComplete
 */
public class TRTCSettingDialog extends Dialog {

    public interface ISettingListener {
        void onComplete();
    }

    private ISettingListener mListener;
    private int mQosMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;
    private int mQosPreference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
    /**
     * Only 15 or 20 can ever be stored here.
     */
    private int mVideoFps = 15;
    private boolean mVideoVertical = true;
    private int mAppScene = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
    /**
     * Public and read or written directly by callers; show() copies it into its check box.
     */
    public boolean priorSmall = false;

    public TRTCSettingDialog(Context context, ISettingListener listener) {
        super(context);
        mListener = listener;
        setTitle("设置");
        // The layout must be set before any findViewById call here and in show().
        setContentView(R.layout.trtc_setting_dialog);
        findViewById(R.id.btn_setting_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every radio group maps to exactly two values: any checked id other than the
                // named button, including -1 when nothing is checked, selects the default, here
                // server-side control.
                mQosMode = checked(R.id.rg_qos_mode) == R.id.rb_qos_client
                        ? TRTCCloudDef.VIDEO_QOS_CONTROL_CLIENT : TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;
                mQosPreference = checked(R.id.rg_qos_preference) == R.id.rb_qos_clear
                        ? TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR : TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
                // Example: rb_fps_20 gives 20, while rb_fps_15 or no selection gives 15.
                mVideoFps = checked(R.id.rg_video_fps) == R.id.rb_fps_20 ? 20 : 15;
                mAppScene = checked(R.id.rg_app_scene) == R.id.rb_scene_live
                        ? TRTCCloudDef.TRTC_APP_SCENE_LIVE : TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
                mVideoVertical = ((CheckBox) findViewById(R.id.cb_video_vertical)).isChecked();
                priorSmall = ((CheckBox) findViewById(R.id.cb_prior_small)).isChecked();
                // Dismissed before the callback, so by the time the listener runs the dialog is
                // closed and every getter already returns the new values.
                dismiss();
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
    }

    /**
     * 打开时按当前设置勾选
     */
    @Override
    public void show() {
        ((RadioGroup) findViewById(R.id.rg_qos_mode)).check(mQosMode == TRTCCloudDef.VIDEO_QOS_CONTROL_CLIENT ? R.id.rb_qos_client : R.id.rb_qos_server);
        ((RadioGroup) findViewById(R.id.rg_qos_preference)).check(mQosPreference == TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR ? R.id.rb_qos_clear : R.id.rb_qos_smooth);
        ((RadioGroup) findViewById(R.id.rg_video_fps)).check(mVideoFps == 20 ? R.id.rb_fps_20 : R.id.rb_fps_15);
        ((RadioGroup) findViewById(R.id.rg_app_scene)).check(mAppScene == TRTCCloudDef.TRTC_APP_SCENE_LIVE ? R.id.rb_scene_live : R.id.rb_scene_videocall);
        ((CheckBox) findViewById(R.id.cb_video_vertical)).setChecked(mVideoVertical);
        ((CheckBox) findViewById(R.id.cb_prior_small)).setChecked(priorSmall);
        // The controls are set before the dialog is shown, so it opens already showing the stored
        // state.
        super.show();
    }

    /**
     * RadioGroup returns -1 when no button in the group is checked.
     */
    private int checked(int groupId) {
        return ((RadioGroup) findViewById(groupId)).getCheckedRadioButtonId();
    }

    public int getQosMode() {
        return mQosMode;
    }

    public int getQosPreference() {
        return mQosPreference;
    }

    public int getVideoFps() {
        return mVideoFps;
    }

    public boolean isVideoVertical() {
        return mVideoVertical;
    }

    public int getAppScene() {
        return mAppScene;
    }
}
