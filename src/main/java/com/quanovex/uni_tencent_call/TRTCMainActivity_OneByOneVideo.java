/*
 * Runs a one-to-one video or voice call screen on the TRTC SDK, configured entirely from Intent
 * extras. onCreate reads the extras, builds TRTCParams and wires the views in initView. Once
 * camera and microphone permissions are granted and the screen is not a pending incoming call, it
 * creates the shared TRTCCloud, attaches TRTCCloudListenerImpl and enters the room. The listener's
 * remote-user callbacks send "CallState" broadcasts, and UserStateReceiver turns them into button
 * changes and a once-per-second call timer held in static fields. Plug.setRteurn receives numeric
 * status codes at several points, and when the activity pauses a FloatingService overlay can take
 * over the remote view until onResume reclaims it.
 */
package com.quanovex.uni_tencent_call;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.quanovex.uni_tencent_call.TestCustomVideo.TestRenderVideoFrame;
import com.quanovex.uni_tencent_call.TestCustomVideo.TestSendCustomVideoData;
import com.quanovex.uni_tencent_call.utils.PermissionStatus;
import com.makeramen.roundedimageview.RoundedImageView;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener and as the callback target of the settings dialog, the more
 * dialog and the video layout, so those components call back into the private helpers below.
 */
public class TRTCMainActivity_OneByOneVideo extends Activity implements View.OnClickListener,
        TRTCSettingDialog.ISettingListener, TRTCMoreDialog.IMoreListener,
        TRTCVideoViewLayoutCallVideo.ITRTCVideoViewLayoutListener {
    private static final String TAG = "OneByOneVideo";

    /**
     * Null until one of the three room-entry paths runs (onCreate, onRequestPermissionsResult or
     * the answer button), and set back to null in onDestroy after the shared instance is
     * destroyed.
     */
    private TRTCCloud trtcCloud;

    private TRTCVideoViewLayoutCallVideo mVideoViewLayout;

    private ImageView ivBeauty;
    private ImageView ivCamera;
    private ImageView ivLog;
    private ImageView ivShowMode;
    private ImageView ivMore;
    private ImageView ivVoice;
    private TextView tvRoomId;
    private ImageView floatingDialog;

    private TextView user_tab_voice_title;
    private TextView user_tab_voice_icon_tit;
    private TextView user_close_tit;
    private TextView user_tab_video_tit;
    private RelativeLayout user_join_call;
    private ImageView user_tab_voice_icon;
    private ImageView user_tab_video;
    private TextView user_name;
    private RoundedImageView user_avatar_icon;
    /**
     * Static because updateCallTimeText and the static runnable write to it without an activity
     * instance; it always points at the view of the most recently created screen.
     */
    static TextView user_tab_call_time;

    private TRTCSettingDialog settingDlg;
    private TRTCMoreDialog moreDlg;
    private TRTCCloudDef.TRTCParams trtcParams;
    private TRTCCloudDef.TRTCRenderParams renderParams;
    private String username;
    private String avatar;
    private String myname;
    private EditText etRoomId;
    private EditText etUserId;
    private String myavatar;
    private JSONObject setBeautyStyle;

    private boolean bBeautyEnable = true;
    /**
     * Each of onEnableVideo, tabMute and tabVideoOrVoice flips this flag before acting, so callers
     * store the opposite of the state they want and then call them.
     */
    private boolean bEnableVideo = true;
    private boolean bEnableAudio = true;
    private boolean beingLinkMic = false;
    private boolean bEnableVideoTab = true;
    /**
     * True means the speaker route; the answer/route button flips it and picks the matching icon
     * and route.
     */
    private boolean isRoute = true;
    /**
     * Cycles through 0, 1 and 2 in onChangeLogStatus and is passed to showDebugView, where 0 also
     * selects the log_off icon.
     */
    private int iDebugLevel = 0;
    private String mUserIdBeingLink = "";
    /**
     * Users whose video is currently shown; onUserVideoAvailable adds and removes them and
     * updateCloudMixtureParams places each one on the mixed canvas.
     */
    private HashSet<String> mRoomMembers = new HashSet<>();
    /**
     * Remote users present in the room; its size, not mRoomMembers, decides when the "join" and
     * "out" broadcasts are sent.
     */
    private HashSet<String> mRemoteUsers = new HashSet<>();

    private boolean mEnableCustomVideoCapture = false;
    private boolean ismute = false;
    private TestSendCustomVideoData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;
    private int mBeautyLevel = 5;
    private int mWhiteningLevel = 3;
    private int mRuddyLevel = 2;
    private int mBeautyStyle = TXBeautyManager.BEAUTY_STYLE_SMOOTH;
    private int mSdkAppId = -1;

    /**
     * Parsed from the "btuText" extra; initView, tabMute, tabVideoOrVoice, onEnableVideo and the
     * receiver read cancelText, hangUpText, leftButtonText and rightButtonText from it. Because it
     * is static, an empty extra leaves the value parsed by an earlier launch in place.
     */
    private static JSONObject btuText;
    private  int videoFps =15;
    private  int videoBitrate =600;
    private int callType=0;
    /**
     * When true, onPause skips the floating overlay. It is set by hang-up, reject, the float
     * button, exit and remote leave, and cleared again in onResume and onActivityResult.
     */
    private boolean isretclose=false;
    /**
     * 0 enables the floating overlay on pause and re-binding on resume; 1 hides the float button
     * and disables both.
     */
    private int isshowFloat=0;
    /**
     * 1 forces landscape each time the activity resumes; other values leave orientation alone.
     */
    private int isorientation=0;
    private int videoRotationNum=0;
    private int videoEncoderRotation=0;
    private int videoResolutionMode=0;
    /**
     * Becomes true when the remote video turns off while isEnableTabVieo is false; from then on
     * the left button toggles the microphone and onUserVideoAvailable returns early.
     */
    private boolean isMuteState=false;//分享屏幕
    private boolean isMutetab=false; //闭麦开麦
    private boolean isEnableTabVieo=true;//是否开启视频摄像头
    /**
     * Last remote user seen entering or sending video; onResume re-binds this user's view and
     * showFloatingView hands it to FloatingService.
     */
    private String OneUserId="";
    private String promptText;

    /**
     * A value of 1 rounds the small avatar (minImageMode) or the incoming-call avatar
     * (maxImageMode); other values keep the layout's corners.
     */
    private int minImageMode=0;
    private int maxImageMode=0;

    /**
     * True for an incoming call that is still ringing: no room is entered until the answer button
     * clears it.
     */
    private boolean iscallPageSate=false;//是否处于首页状态
    private String playPath="";//媒体文件地址
    private boolean enableVibrator=false;
    private boolean enableAudio=false;
    private boolean hideTabVoice=false;
    private boolean enableGSensor=false;
    /**
     * Plays the ringtone and vibration of the incoming-call screen; answer, reject and onDestroy
     * stop both.
     */
    private PermissionStatus permissionStatus;// 铃声震动对象


    /**
     * Passed to the reflective addHwFlags call in setFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    private UserStateReceiver userStateReceiver;

    private boolean isLocked=false ;
    private KeyguardManager.KeyguardLock kl;
    /**
     * Set true by a successful onEnterRoom and false by onExitRoom; showFloatingView uses it to
     * choose the overlay type.
     */
    private boolean isjoin=false ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        // requestWindowFeature has to run before setContentView, which the platform enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        // These flags let the call screen show over the lock screen and turn the display on, so an
        // incoming call can appear on a sleeping device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars so the video can use
        // the whole display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFullScreenWindowLayoutInDisplayCutout(getWindow());
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        // The keyguard is disabled until onDestroy, and isLocked is read afterwards. onPause uses
        // isLocked to skip the floating view when the call was shown over the lock screen.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("1");
        kl.disableKeyguard();

        isLocked = km.inKeyguardRestrictedInputMode();

        Intent intent = getIntent();

        setContentView(R.layout.main_activity_call);


        // Missing numeric extras fall back to 0; a missing roomId only matters when strRoomId is
        // empty too.
        mSdkAppId = intent.getIntExtra("sdkAppId",0);
        int roomId = intent.getIntExtra("roomId", 0);

        String strSelfUserId = intent.getStringExtra("userId");
        String strUserSig = intent.getStringExtra("userSig");


        username = intent.getStringExtra("username");

        this.avatar=intent.getStringExtra("avatar");
        this.myname=intent.getStringExtra("myname");
        this.myavatar=intent.getStringExtra("myavatar");

//      calltype 0视频通话 1语音通话 2视频通话 3语音通话（Plug：video 为 2，voice 为 3，voice|… 为 1，其余为 0）
        callType = intent.getIntExtra("callType",0);
        isshowFloat = intent.getIntExtra("isshowFloat",0);
        isorientation = intent.getIntExtra("isorientation",0);
        // The parse only runs for a non-empty value.
        String btedata = intent.getStringExtra("btuText");
        if(!btedata.isEmpty()){
            btuText = JSONObject.parseObject(intent.getStringExtra("btuText")) ;
        }
        this.videoRotationNum = intent.getIntExtra("setVideoRotation",0);
        this.videoEncoderRotation = intent.getIntExtra("videoEncoderRotation",0);
        this.videoResolutionMode = intent.getIntExtra("videoResolutionMode",0);


        // True opens the incoming-call layout set up at the end of initView.
        iscallPageSate=intent.getBooleanExtra("isCall",false);
        playPath=intent.getStringExtra("AudioPath");
        enableVibrator=intent.getBooleanExtra("enableVibrator",false);
        enableAudio=intent.getBooleanExtra("enableAudio",false);
        hideTabVoice=intent.getBooleanExtra("hideTabVoice",false);
        enableGSensor=intent.getBooleanExtra("enableGSensor",false);

        // enterRoom reads four integer keys from this object for the beauty manager.
        this.setBeautyStyle = JSONObject.parseObject(intent.getStringExtra("setBeautyStyle"));
        this.videoFps = intent.getIntExtra("videoFps",15);
        // A missing value keeps the field's own default of 600.
        this.videoBitrate = intent.getIntExtra("videoBitrate",this.videoBitrate);
        TextView waitText = (TextView) findViewById(R.id.waitText);
        waitText.setText(intent.getStringExtra("wait"));

        promptText = intent.getStringExtra("prompt");
        String strRoomId = intent.getStringExtra("strRoomId");
        // A missing or empty privateMapKey becomes "" rather than null before it goes into
        // TRTCParams.
        String privateMapKey = TextUtils.isEmpty(intent.getStringExtra("privateMapKey")) ? "" : intent.getStringExtra("privateMapKey");

        // The extra is inverted: "isEnableVideo" false leaves the camera toggle on, true turns it
        // off.
        this.isEnableTabVieo = !intent.getBooleanExtra("isEnableVideo",false);//true开启视频;false禁闭视频


        this.minImageMode = intent.getIntExtra("minImageMode",0);
        this.maxImageMode = intent.getIntExtra("maxImageMode",0);


        // A non-empty strRoomId selects the string-room constructor; otherwise the numeric roomId
        // is used. For example strRoomId "abc" enters room "abc", while a null strRoomId with
        // roomId 1234 enters room 1234.
        if (!TextUtils.isEmpty(strRoomId)) {
            trtcParams = new TRTCCloudDef.TRTCParams(mSdkAppId, strSelfUserId, strUserSig, strRoomId, privateMapKey, "");
        } else {
            trtcParams = new TRTCCloudDef.TRTCParams(mSdkAppId, strSelfUserId, strUserSig, roomId, privateMapKey, "");
        }

        // Created before initView because an incoming call starts ringing and vibrating inside
        // initView.
        permissionStatus = new PermissionStatus();

        // initView reads trtcParams.userId and roomId, so it has to follow the TRTCParams
        // construction above.
        initView();  //初始化界面操作
        // When permissions are still missing, checkPermission has already fired the request and
        // room entry moves to onRequestPermissionsResult.
        boolean usePermission = checkPermission();

        if(usePermission && !iscallPageSate){

            // The listener is attached before enterRoom so that the onEnterRoom callback triggered
            // by entry is delivered to it.
            trtcListener = new TRTCCloudListenerImpl(this);
            trtcCloud = TRTCCloud.sharedInstance(this);

            // 设置事件回调
            trtcCloud.setListener(trtcListener);

            // Publishes the instance through TRTCCloudClass so code outside this activity can use
            // the same TRTCCloud.
            TRTCCloudClass.setTrtcCloud(trtcCloud);

            // false selects the speaker route.
            enableAudioHandFree(false);

            // 进房
            enterRoom();
        }
    }

    /**
     * Holds the listener created on room entry. The listener reaches the activity through a
     * WeakReference, but as an inner class it also reads and writes the activity's fields
     * directly.
     */
    private TRTCCloudListenerImpl trtcListener;
    /**
     * 华为刘海屏显示
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // Looks up a vendor LayoutParamsEx class by reflection, wraps the window's attributes in
        // it and calls addHwFlags with FLAG_NOTCH_SUPPORT; on devices without that class every
        // failure is caught and only logged.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    private boolean checkPermission() {
        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // The rationale toast only appears when the camera was denied once before; either
                // way both permissions are requested again with code 1005.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(getApplicationContext(), "允许使用摄像头及麦克风权限才能正常使用", Toast.LENGTH_SHORT).show();

                }
                // 进行权限请求
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        1005);
                // false tells callers to skip room entry; it then happens in
                // onRequestPermissionsResult if both are granted.
                return false;
            }

        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. For example, results [GRANTED, DENIED] give count 1,
        // which differs from length 2, so no room is entered.
        int count = 0;
        Log.i(TAG,"requestCode=="+requestCode +"===permissions="+permissions.length+"===grantResults="+grantResults.toString());
        for(int i=0;i<grantResults.length;i++){
            Log.i(TAG,"===permissions===="+permissions[i]);
            Log.i(TAG,"===grantResults===="+grantResults[i]);
            if (permissions[i].equals(Manifest.permission.CAMERA) || permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    count++;
                }
            }
        }
        // Counts only camera and audio grants. An incoming call enters the room only when answered.
        // If any result is denied, the request is issued again while the user may still be asked.
        if (grantResults.length > 0 && count == grantResults.length && !iscallPageSate) {
            trtcListener = new TRTCCloudListenerImpl(this);
            trtcCloud = TRTCCloud.sharedInstance(this);

            // 设置事件回调
            trtcCloud.setListener(trtcListener);

            TRTCCloudClass.setTrtcCloud(trtcCloud);

            enableAudioHandFree(false);

            // 进房
            enterRoom();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // A second request with the same code returns here again; one denied for good is not
            // asked again, as it would be denied at once.
            checkPermission();
        }
        Log.i(TAG,"===permissions===conut="+count);

    }

    //监听页面是否回到前台或处于后台
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"===回到前台显示===");
        // Re-applied on each resume so the call keeps landscape after returning from the overlay
        // or another app.
        if(isorientation==1 ){
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Clearing the flag lets the next onPause show the overlay again.
        isretclose=false;

        // FloatingService received trtcCloud and OneUserId in showFloatingView, so the remote view
        // is stopped and restarted into the layout's view on the small stream before the overlay
        // is dismissed.
        if(isshowFloat == 0){
            if(trtcCloud != null){
                trtcCloud.stopRemoteView(OneUserId);
                TXCloudVideoView  mRemoteView =  mVideoViewLayout.onMemberEnter(OneUserId);
                trtcCloud.startRemoteView(OneUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, mRemoteView);
            }
            dismissFloatingView();
        }

    }

    /**
     * 页面方向改变的时候会回调此方法
     * 比如手机从横屏翻转到竖屏
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"===回到/处于后台显示===");
        // A deliberate exit or the float button has already set isretclose, so the overlay is not
        // shown twice or for a closing call.
        if(!isretclose && isshowFloat == 0){
            if(this.isLocked){
                return;
            }
            Log.i(TAG,"===回到/处于后台显示=vvvvv==");
            showFloatingView();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the receiver is unregistered and the keyguard restored first, ringing
        // stopped, then the room is left before the shared TRTCCloud is destroyed, because
        // exitRoom still uses trtcCloud.
        super.onDestroy();
        // 销毁实例
        unregisterReceiver(userStateReceiver);
        kl.reenableKeyguard();

        permissionStatus.cancelVibrator();
        permissionStatus.stop();
        exitRoom();

        TRTCCloud.destroySharedInstance();
        trtcCloud = null;

        // The handler and runnable are static, so the timer has to be stopped here or it keeps
        // writing to the static time view after this screen is gone.
        timeHandler.removeCallbacks(runnable);
        if(isshowFloat == 0){
            dismissFloatingView();
        }
        permissionStatus.cancelVibrator();
        // Stops the service even when isshowFloat is 1 and dismissFloatingView was skipped.
        if(FloatingService.isStart){
            stopService(new Intent(TRTCMainActivity_OneByOneVideo.this, FloatingService.class));
        }
    }
    private void dismissFloatingView() {
        // The broadcast hides the overlay before the service is stopped; nothing is sent when the
        // service is not running.
        if(FloatingService.isStart){
            // 隐藏前台悬浮窗
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FloatingService.ACTION_DISMISS_FLOATING));//隐藏悬浮窗
            //服务结束
            stopService(new Intent(TRTCMainActivity_OneByOneVideo.this, FloatingService.class));
        }

    }

    //回到后台显示悬浮球
    private void showFloatingView() {
        // The service reads these static fields when it starts or receives the show broadcast:
        // typefloat is 1 for an entered, answered call and 3 otherwise.
        FloatingService.typeid = 1;
        FloatingService.setTRTCCloud(trtcCloud,this.OneUserId);
        Log.e("showFloatingView","==="+iscallPageSate+"====="+isjoin);
        if(!iscallPageSate && isjoin){
            FloatingService.typefloat = 1;
        }else{
            FloatingService.typefloat = 3;
        }


        // After a 500 ms delay on a Timer thread, the task either asks a running service to show
        // itself by broadcast or starts the service.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (FloatingService.isStart) {
                    LocalBroadcastManager.getInstance(TRTCMainActivity_OneByOneVideo.this).sendBroadcast(new Intent(FloatingService.ACTION_SHOW_FLOATING));
                    return;
                }
                startService(new Intent(TRTCMainActivity_OneByOneVideo.this, FloatingService.class));
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 500);  //定义等待时间
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10012 matches the overlay-settings request from the float button; both outcomes clear
        // isretclose so pausing can show the overlay again.
        if (requestCode == 10012) {  // 悬浮窗权限设置页返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    Log.e(TAG, "已经打开悬浮窗权限");
                    isretclose=false; //页面可以退出
                    return;
                } else {
                    isretclose=false;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed, so the call screen is left only through its own buttons
        // or room exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by every instance: the runnable reads beginDate, which UserStateReceiver sets when
     * the call connects.
     */
    static Handler timeHandler = new Handler();
    static Date beginDate= null;
    /**
     * Reschedules itself every 1000 ms until removeCallbacks runs on "out", "trtc_close" or
     * onDestroy.
     */
    static Runnable runnable= new Runnable() {
        @Override
        public void run() {
            // 每秒刷新一次通话时长
            updateCallTimeText(beginDate,new Date());
            timeHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Both dates are formatted to whole seconds and parsed back, which drops the milliseconds
     * before subtracting. For example a diff of 3,725,000 ms gives hours 1, minutes 2 and seconds
     * 5, shown as "01:02:05", while 65,000 ms gives "01:05". If parsing fails, diff stays 0 and
     * "00:00" is shown.
     */
    private static void updateCallTimeText(Date from, Date to){
        long diff = 0;
        long days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //日期格式
        try {
            Date begin = sdf.parse(datetimeToString(from));
            Date end = sdf.parse(datetimeToString(to));
            diff = end.getTime() - begin.getTime();    //然后算出了时间差，时间差是毫秒数
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff / (1000 * 60 * 60)-(days*24));
        long minutes = (diff / (1000 * 60)-(days*24*60)-(hours*60));
        long seconds = (diff / 1000-(days*24*60*60)-(hours*60*60)-(minutes*60));
        String timeText ="";

        if(hours<1){
            timeText =  new Formatter().format("%02d:%02d",minutes,seconds).toString();
        }else{
            timeText =  new Formatter().format("%02d:%02d:%02d",hours,minutes,seconds).toString();
        }

        Log.i("datetimeToString","工作时长=："+timeText);
        user_tab_call_time.setText(timeText);
    }

    /**
     * The concatenated pattern is "yyyy-MM-dd HH:mm:ss", the same one updateCallTimeText parses
     * with.
     */
    private static String datetimeToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd" + " HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Only leaves the room; the activity finishes when onExitRoom arrives.
     */
    @Override
    public void onBackPressed() {
        // 退房
        exitRoom();
    }

    private void initView() {

        // 点击事件
        initClickableLayout(R.id.ll_beauty);
        // All of these layouts dispatch through onClick by view id.
        initClickableLayout(R.id.ll_camera);
        initClickableLayout(R.id.ll_voice);
        initClickableLayout(R.id.ll_log);
        initClickableLayout(R.id.ll_role);
        initClickableLayout(R.id.ll_more);

        // The local user id is given to the layout before index 0 is used, so that view renders
        // the local preview.
        mVideoViewLayout = (TRTCVideoViewLayoutCallVideo) findViewById(R.id.ll_mainview);

        mVideoViewLayout.setUserId(trtcParams.userId);

        mVideoViewLayout.setListener(this);

        //设置自己的ID到自己的view
        mVideoViewLayout.getCloudVideoViewByIndex(0).setUserId(trtcParams.userId);

        ivShowMode = (ImageView) findViewById(R.id.iv_show_mode);
        ivShowMode.setOnClickListener(this);
        ivBeauty = (ImageView) findViewById(R.id.iv_beauty);
        ivLog = (ImageView) findViewById(R.id.iv_log);
        ivVoice = (ImageView) findViewById(R.id.iv_mic);
        ivCamera = (ImageView) findViewById(R.id.user_tab_voice);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        etRoomId = (EditText) findViewById(R.id.edit_room_id);
        etUserId = (EditText) findViewById(R.id.edit_user_id);

        user_tab_voice_title = (TextView) findViewById(R.id.user_tab_voice_title);
        user_tab_voice_icon_tit = (TextView) findViewById(R.id.user_tab_voice_icon_tit);
        user_close_tit = (TextView) findViewById(R.id.user_close_tit);
        user_tab_video_tit = (TextView) findViewById(R.id.user_tab_video_tit);
        user_tab_voice_icon = (ImageView) findViewById(R.id.user_tab_voice_icon);
        user_tab_video = (ImageView) findViewById(R.id.user_tab_video);

        user_name = (TextView) findViewById(R.id.user_name);

        //圆角图片
        user_avatar_icon = (RoundedImageView) findViewById(R.id.user_avatar_icon);


        // For example 55 dp on a density-3.0 screen becomes a radius of 165 px through dip2px.
        if(this.minImageMode == 1){
            user_avatar_icon.setCornerRadius(dip2px(55));
        }

        user_tab_call_time = (TextView) findViewById(R.id.user_tab_call_time);
        floatingDialog=(ImageView) findViewById(R.id.floatingDialog);
        if(isshowFloat == 1){
            floatingDialog.setVisibility(View.GONE);
        }
        // isretclose is set first so the onPause caused by moveTaskToBack does not show a second
        // overlay. Without overlay permission the settings page opens with request 10012 instead
        // of leaving the screen.
        floatingDialog.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                isretclose=true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!checkFloatPermission(TRTCMainActivity_OneByOneVideo.this)){
                        //注意检查权限的Code，各个厂商和ROM不一样，要注意适配
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 10012);
                    }else{
                        showFloatingView();
                        TRTCMainActivity_OneByOneVideo.this.moveTaskToBack(true);
                    }
                } else {
                    showFloatingView();
                    TRTCMainActivity_OneByOneVideo.this.moveTaskToBack(true);
                }
            }
        });

        //显示用户头像
        if (!TextUtils.isEmpty(this.avatar)) {
            Log.i("updateVideoStatus","==avatar==="+this.avatar);
            Glide.with(this).load(this.avatar)
                    .centerCrop()
                    .into(user_avatar_icon);
        }


        if (!TextUtils.isEmpty(this.username)) {
            user_name.setText(username);
        }

        // Later replaced by hangUpText once the call connects.
        user_close_tit.setText(btuText.getString("cancelText"));//挂断 cancelText

        String rightButtonText = btuText.getString("rightButtonText");//接听

        // Texts may hold variants separated by "|": the first is used in video mode, the second in
        // voice mode, and a third on the incoming screen. Only a bar after position 1 counts, so
        // "Video|Voice" splits while "A|B" is shown whole.
        if(rightButtonText.indexOf("|")>1){
            String[] ss = rightButtonText.split("\\|");
            user_tab_video_tit.setText(bEnableVideo ? ss[0] : ss[1]);//rightButtonText 接听
        }else{
            user_tab_video_tit.setText(rightButtonText);
        }

        String leftButtonText = btuText.getString("leftButtonText");//拒绝

        Log.i("leftButtonText","==leftButtonText=="+leftButtonText);
        if(leftButtonText.indexOf("|")>1){
            String[] ss = leftButtonText.split("\\|");
            user_tab_voice_icon_tit.setText(bEnableVideo ? ss[0] : ss[1]);
        }else{
            user_tab_voice_icon_tit.setText(leftButtonText);
        }

        // This incoming-call panel is hidden here and shown again only for a ringing call below.
        LinearLayout onebyonelinearLayout =(LinearLayout)findViewById(R.id.onebyonelinearLayout);
        onebyonelinearLayout.setVisibility(View.GONE);

        user_join_call = (RelativeLayout) findViewById(R.id.user_join_call);


        // 点击事件
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // btn_confirm and btn_cancel belong to the link-mic panel and lead to startLinkMic and
        // hideLinkMicLayout.
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        //用户接通电话的按钮
        findViewById(R.id.user_tab_voice).setOnClickListener(this);



        tvRoomId = (TextView) findViewById(R.id.tv_room_id);
        // Must follow the trtcParams construction in onCreate.
        tvRoomId.setText("" + trtcParams.roomId);

        // 创建底部的 setting dialog
        settingDlg = new TRTCSettingDialog(this, this);
        // Both dialogs are created here because setTRTCCloudParam and enterRoom read settings from
        // them, so initView has to run before any room entry.
        moreDlg = new TRTCMoreDialog(this, this);

        findViewById(R.id.rtc_double_room_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRoom();

            }
        });

        //挂断电话
        findViewById(R.id.user_close).setOnClickListener(new View.OnClickListener() {
            // Hang-up reports code 1 with the shown call time, then leaves the room and finishes;
            // isretclose keeps onPause from showing the overlay meanwhile.
            @Override
            public void onClick(View v) {
                isretclose=true;

                exitRoom();
                Plug.setRteurn(1,user_tab_call_time.getText().toString(),null);

                finish();
            }
        });


        //第四个按钮是点击是接听视频还是语音
        user_tab_video.setOnClickListener(new View.OnClickListener() {
            // Right button: on a ringing call it answers; after that it switches the camera in
            // video mode or toggles speaker and earpiece in voice mode.
            @Override
            public void onClick(View v) {

                // iscallPageSate is cleared before checkPermission, so a later grant in
                // onRequestPermissionsResult passes its !iscallPageSate test and enters the room.
                if (iscallPageSate) {//首页
                    iscallPageSate = false;

                    permissionStatus.cancelVibrator();
                    permissionStatus.stop();

                    user_tab_voice_icon.setVisibility(View.INVISIBLE); //用户接通电话的按钮图片
                    user_tab_voice_icon_tit.setVisibility(View.INVISIBLE);//说明文字

                    findViewById(R.id.user_close).setVisibility(View.VISIBLE);
                    user_close_tit.setVisibility(View.VISIBLE);

                    user_tab_video.setVisibility(View.INVISIBLE); //用户接通电话的按钮图片
                    user_tab_video_tit.setVisibility(View.INVISIBLE);//说明文字

                    boolean usePermission = checkPermission();
                    if(usePermission){

                        trtcListener = new TRTCCloudListenerImpl(TRTCMainActivity_OneByOneVideo.this);
                        trtcCloud = TRTCCloud.sharedInstance(TRTCMainActivity_OneByOneVideo.this);

                        // 设置事件回调
                        trtcCloud.setListener(trtcListener);

                        TRTCCloudClass.setTrtcCloud(trtcCloud);

                        enableAudioHandFree(false);

                        // 进房
                        enterRoom();
                    }
                } else {
                    // 切换前后置摄像头
                    if (bEnableVideo) {
                        trtcCloud.switchCamera();
                    } else {
                        // 切换听筒/扬声器
                        isRoute = !isRoute;
                        // Starting from true, the first tap makes isRoute false, shows the
                        // earpiece icon and routes audio to the earpiece; the next tap returns to
                        // the speaker.
                        if(!isRoute){
                            user_tab_video.setImageResource(R.drawable.call_earpiece);
                            enableAudioHandFree(true);
                        }else{
                            user_tab_video.setImageResource(R.drawable.call_speaker);
                            enableAudioHandFree(false);
                        }
                    }
                }
            }
        });



        //第三个
        user_tab_voice_icon.setOnClickListener(new View.OnClickListener() {
            // Left button: on a ringing call it rejects with code 9 and closes; otherwise it
            // either toggles the microphone or switches between video and voice.
            @Override
            public void onClick(View v) {

                if (iscallPageSate) {
                    isretclose = true;

                    iscallPageSate = false;

                    permissionStatus.cancelVibrator();
                    permissionStatus.stop();

                    exitRoom();
                    Plug.setRteurn(9,user_tab_call_time.getText().toString(),null);
                    finish();
                    return;
                }
                // After the remote side turned its video off with isEnableTabVieo false, this
                // button only mutes and unmutes.
                if (isMuteState && !isEnableTabVieo){//服务端关闭了视频
                    isMutetab=!isMutetab;
                    trtcCloud.muteLocalAudio(isMutetab);
                    user_tab_voice_icon.setImageResource(isMutetab ? R.drawable.call_mic_muted : R.drawable.call_mic_on);
                }else{
                    Log.e("isMuteState","===isMuteState=vvv===="+"tabVideoVoice"+isEnableTabVieo+"=="+isMuteState);
                    // The remote view is removed from the layout and from mixing before the mode
                    // switch so the layout does not keep a stale view.
                    trtcCloud.stopRemoteView(OneUserId);
                    mVideoViewLayout.onMemberLeave(OneUserId);
                    mRoomMembers.remove(OneUserId);
                    updateCloudMixtureParams();
                    tabVideoVoice();
                }

            }
        });


        // One receiver instance handles both actions, and onDestroy unregisters it.
        userStateReceiver = new UserStateReceiver();

        //自定义 用户接收通知
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("CallState");//添加你需要的事件动作
        // Not exported, so only broadcasts from inside the app reach it; the listener sends its
        // "CallState" broadcasts with setPackage for this reason.
        ContextCompat.registerReceiver(this, userStateReceiver, filter_dynamic, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter trtc_cancel = new IntentFilter();
        trtc_cancel.addAction("trtc_close");//添加你需要的事件动作
        ContextCompat.registerReceiver(this, userStateReceiver, trtc_cancel, ContextCompat.RECEIVER_NOT_EXPORTED);

        Log.i("UserStateReceiver====", "用户=num==注册广播=");

        // Builds the ringing layout: reject and answer buttons visible, hang-up and in-call info
        // hidden, then ringtone and vibration started.
        if (iscallPageSate ) {

            user_tab_voice_icon.setVisibility(View.VISIBLE);
            user_tab_voice_icon.setImageResource(R.drawable.call_hang_up);//拒绝接听
            user_tab_voice_icon_tit.setVisibility(View.VISIBLE);//说明文字

            // The third "|" part labels the incoming buttons; with fewer parts, or no bar, the
            // built-in default is shown.
            if(leftButtonText.indexOf("|")>1){
                String[] ss = leftButtonText.split("\\|");
                if(ss.length==3){
                    user_tab_voice_icon_tit.setText(ss[2]);
                }else{
                    user_tab_voice_icon_tit.setText("拒绝");
                }

            }else{
                user_tab_voice_icon_tit.setText("拒绝");
            }

            findViewById(R.id.user_close).setVisibility(View.INVISIBLE);//挂断按钮
            user_close_tit.setVisibility(View.INVISIBLE);//说明文字

            ivCamera.setVisibility(View.GONE);//服务号音频功能要隐藏下边按钮
            user_join_call.setVisibility(View.GONE);//用户所有信息隐藏


            onebyonelinearLayout.setVisibility(View.VISIBLE);

            user_tab_video.setVisibility(View.VISIBLE);
            user_tab_video.setImageResource(R.drawable.call_answer);//接听
            user_tab_video_tit.setVisibility(View.VISIBLE);//说明文字

            if(rightButtonText.indexOf("|")>1){
                String[] ss = rightButtonText.split("\\|");
                if(ss.length==3){
                    user_tab_video_tit.setText(ss[2]);
                }else{
                    user_tab_video_tit.setText("接听");
                }
            }else{
                user_tab_video_tit.setText("接听");
            }

            //头像
            RoundedImageView iconview =(RoundedImageView) findViewById(R.id.user_avatar);
            // The radius here is 50 px, not converted from dp as in the smaller avatar.
            if(this.maxImageMode == 1){
                iconview.setCornerRadius(50f);//角度
            }

            if(!TextUtils.isEmpty(this.avatar)){
                Glide.with(this).load(this.avatar)
                        .centerCrop()
                        .into(iconview);
            }

            //用户名称对方的
            TextView peerNameView=(TextView) findViewById(R.id.textview_userid);
            peerNameView.setText(this.username);

            //等待文字***等待同意通话邀请
            TextView textview_wting =(TextView) findViewById(R.id.textview_wting);
            textview_wting.setText(getIntent().getStringExtra("wait"));




            // enabling 开启， vibrate 震动 默认是false 不开启
            //true 不震动， false 震动
            if(!enableVibrator){
                permissionStatus.setVibrator(TRTCMainActivity_OneByOneVideo.this);
            }

            //playPath 文件路径 enableAudio false，true  开启true  false 不开启
            if(!enableAudio){
                permissionStatus.player(TRTCMainActivity_OneByOneVideo.this,playPath);
            }
        }
    }

    private void tabVideoVoice() {
        // For callType 3 the left button only mutes the microphone; every other call type switches
        // between video and voice.
        if (callType ==3 ){//服务号的，关闭麦
            ismute=!ismute;
            trtcCloud.muteLocalAudio(ismute);
            user_tab_voice_icon.setImageResource(ismute ? R.drawable.call_mic_muted : R.drawable.call_mic_on);
        }else{//只有普通两人视频语音逻辑
            tabVideoOrVoice();
        }
    }

    private boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0+ 系统判断是否开启悬浮窗权限的方法和之前有所不同
            boolean result = false;
            // canDrawOverlays is called by reflection; any failure leaves result false, which
            // sends the user to the settings page.
            try {
                result = (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
                Log.e(TAG, "checkFloatPermission:-->" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4至6.0之间的系统通过 AppOps 判断
            return getAppOps(context);
        } else {
            //4.4以下没有这个问题
            return true;
        }
    }
    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the op number, the calling
     * uid and the package name; only MODE_ALLOWED counts as granted, and a missing service or any
     * exception yields false.
     */
    private static boolean getAppOps(Context context) {
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Class appOpsClass = appOps.getClass();
            Class[] checkOpParamTypes = new Class[3];
            checkOpParamTypes[0] = Integer.TYPE;
            checkOpParamTypes[1] = Integer.TYPE;
            checkOpParamTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", checkOpParamTypes);
            if (method == null) {
                return false;
            }
            Object[] checkOpArgs = new Object[3];
            checkOpArgs[0] = 24;
            checkOpArgs[1] = Binder.getCallingUid();
            checkOpArgs[2] = context.getPackageName();
            int mode = (Integer) method.invoke(appOps, checkOpArgs);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            Log.e(TAG, "permissions judge: -->" + ex.toString());
        }
        return false;
    }

    private LinearLayout initClickableLayout(int resId) {
        LinearLayout view = (LinearLayout) findViewById(resId);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // The 0.5 rounds to the nearest pixel: 55 dp at density 3.0 gives 165.5, which becomes
        // 165.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Mode switch used when isEnableTabVieo is false: it flips bEnableVideo, starts or stops the
     * preview, and shows the microphone icon instead of the video icon in voice mode.
     */
    private void tabMute() {
        bEnableVideo = !bEnableVideo;

        startLocalVideo(bEnableVideo);

        user_tab_voice_icon.setImageResource(bEnableVideo ? R.drawable.tab_voice : R.drawable.call_mic_on);

        String leftButtonText = btuText.getString("leftButtonText");//拒绝
        String rightButtonText = btuText.getString("rightButtonText");//接听

        if(leftButtonText.indexOf("|")>1){
            String[] ss = leftButtonText.split("\\|");
            user_tab_voice_icon_tit.setText(bEnableVideo ? ss[0] : ss[1]);
        }else{
            user_tab_voice_icon_tit.setText(leftButtonText);
        }

        user_tab_video.setImageResource(bEnableVideo ? R.drawable.tab_video : R.drawable.call_speaker);

        if(rightButtonText.indexOf("|")>1){
            String[] ss = rightButtonText.split("\\|");
            user_tab_video_tit.setText(bEnableVideo ? ss[0] : ss[1]);//rightButtonText 接听
        }else{
            user_tab_video_tit.setText(rightButtonText);
        }
        // Resets the audio route to the speaker after every mode switch.
        enableAudioHandFree(false);
        mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo,false,this.username,this.avatar,this.myname,this.myavatar,"",promptText,this.maxImageMode);

    }

    /**
     * Same as tabMute except the left icon, which offers a switch back to video when the toggle is
     * enabled and the microphone icon otherwise.
     */
    private void tabVideoOrVoice() {
        bEnableVideo = !bEnableVideo;

        startLocalVideo(bEnableVideo);

        if(!isEnableTabVieo){
            user_tab_voice_icon.setImageResource(R.drawable.call_mic_on);
        }else{
            user_tab_voice_icon.setImageResource(bEnableVideo ? R.drawable.tab_voice : R.drawable.tab_video_icon);
        }


        String leftButtonText = btuText.getString("leftButtonText");//拒绝
        String rightButtonText = btuText.getString("rightButtonText");//接听

        if(leftButtonText.indexOf("|")>1){
            String[] ss = leftButtonText.split("\\|");
            user_tab_voice_icon_tit.setText(bEnableVideo ? ss[0] : ss[1]);
        }else{
            user_tab_voice_icon_tit.setText(leftButtonText);
        }


        user_tab_video.setImageResource(bEnableVideo ? R.drawable.tab_video : R.drawable.call_speaker);

        if(rightButtonText.indexOf("|")>1){
            String[] ss = rightButtonText.split("\\|");
            user_tab_video_tit.setText(bEnableVideo ? ss[0] : ss[1]);//rightButtonText 接听
        }else{
            user_tab_video_tit.setText(rightButtonText);
        }

        enableAudioHandFree(false);
        mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo,false,this.username,this.avatar,this.myname,this.myavatar,"",promptText,this.maxImageMode);
    }


    private void setTRTCCloudParam() {
        // 设置视频编码参数，包括分辨率、帧率、码率等等
        // 注意（1）：不要在码率很低的情况下设置很高的分辨率，会出现较大的模糊
        // 注意（2）：不要设置超过25FPS以上的帧率，因为电影才使用24FPS，高帧率会浪费带宽
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // The main stream is fixed at 1280x720 with the frame rate and bitrate from the extras;
        // videoResolutionMode 0 selects portrait, any other value landscape.
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        encParam.videoFps = this.videoFps ; //帧率h5传过来
        encParam.videoBitrate = this.videoBitrate; //码率h5传过来
        encParam.videoResolutionMode = this.videoResolutionMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT:TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;

        trtcCloud.setVideoEncoderParam(encParam);

        // 设置网络流控相关参数
        // 注意：网络流控相关参数将决定 SDK 在各种网络环境下的路由选择策略和调控方案
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        // QoS mode and preference come from the settings dialog, so onComplete re-runs this method
        // after the user changes them.
        qosParam.controlMode = settingDlg.getQosMode();
        qosParam.preference = settingDlg.getQosPreference();
        trtcCloud.setNetworkQosParam(qosParam);

        // 开启大小画面双路编码模式
        // 注意（1）：要开启该功能的前提是您没有使用自定义视频采集
        // 注意（2）：只有开启了大小画面双路编码功能，您才能设置低清晰度大画面视频
        /**
         videoFps  帧率
         videoBitrate 码率
         videoResolutionMode 是否横竖屏显示 0 竖屏 1 横屏
         */
        TRTCCloudDef.TRTCVideoEncParam smallEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        // The small stream's bitrate is a raw number, passed to the SDK unchanged.
        smallEncParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
        // Only the small stream takes its frame rate from the settings dialog.
        smallEncParam.videoFps = settingDlg.getVideoFps() ;//帧率
        smallEncParam.videoBitrate = 100;//码率
        smallEncParam.videoResolutionMode = this.videoResolutionMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT:TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;//是否横竖屏显示 0 竖屏 1 横屏
        // The small stream is sent alongside the main one; the line below picks which one this
        // client receives from others.
        trtcCloud.enableEncSmallVideoStream(true, smallEncParam);

        // 针对大小流双路编码的画面，设置显示大画面还是小画面
        trtcCloud.setPriorRemoteVideoStreamType(settingDlg.priorSmall ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    // 进房
    private void enterRoom() {
        // 设置音视频相关参数
        setTRTCCloudParam();

        // bEnableVideo is set to the opposite state because onEnableVideo flips it: type 0 sets
        // false and ends with video on, type 1 ends in voice, type 2 in video and type 3 in voice.
        // Types 2 and 3 also hide the switch button. Any other value skips the toggle.
        if(this.callType == 0 ){//语音
            bEnableVideo = false;
            onEnableVideo();
        }else if(this.callType == 1 ){
            bEnableVideo = true ;
            onEnableVideo();
        }else if(this.callType == 2 ){
            user_tab_voice_title.setVisibility(View.GONE);
            ivCamera.setVisibility(View.GONE);
            bEnableVideo = false;
            onEnableVideo();
        }else if(this.callType == 3 ){
            user_tab_voice_title.setVisibility(View.GONE);
            ivCamera.setVisibility(View.GONE);
            bEnableVideo = true;
            onEnableVideo();
        }

        // With fastjson's getIntValue a missing key reads as 0.
        TXBeautyManager mBeautyManager = trtcCloud.getBeautyManager();
        mBeautyManager.setBeautyStyle(this.setBeautyStyle.getIntValue("beautyStyle"));
        mBeautyManager.setBeautyLevel(this.setBeautyStyle.getIntValue("beautyLevel"));
        mBeautyManager.setWhitenessLevel(this.setBeautyStyle.getIntValue("whitenessLevel"));
        mBeautyManager.setRuddyLevel(this.setBeautyStyle.getIntValue("ruddinessLevel"));


        Log.e("setGSensorMode","===vv====");
        // The microphone only starts when the more dialog has audio capture enabled.
        if (moreDlg.isEnableAudioCapture()) {
            trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        }

        Log.e("enableGSensor","===是否开启重力感应==="+enableGSensor);

        // The G-sensor mode is set before the encoder rotation, because setVideoEncoderRotation
        // disables the sensor for 90, 180 and 270 and has to be applied last.
        enableGSensor(enableGSensor);

        setVideoFillMode(moreDlg.isVideoFillMode());

        setVideoRotation(this.videoRotationNum);

        setVideoEncoderRotation(this.videoEncoderRotation);

        // 扬声器播放
        enableAudioHandFree(false);


        // 音量提示
        enableAudioVolumeEvaluation(moreDlg.isAudioVolumeEvaluation());

        // 本地与远端图像翻转
        enableVideoEncMirror(moreDlg.isRemoteVideoMirror());

        // 本地预览图像是否镜像
        setLocalViewMirrorMode(moreDlg.getLocalVideoMirror());


        // Clearing the members first means mixing after entry starts with only the local user.
        mRoomMembers.clear();
        trtcCloud.enterRoom(trtcParams, settingDlg.getAppScene());
    }

    // 退房
    private void exitRoom() {
        // Custom capture and render stop first; the null check covers a screen that never entered
        // a room, such as a rejected call or denied permissions. A real exit then finishes the
        // activity via onExitRoom.
        if (mCustomCapture != null) {
            mCustomCapture.stop();
        }
        if (mCustomRender != null) {
            mCustomRender.stop();
        }
        if (null != trtcCloud) {
            trtcCloud.exitRoom();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initView by comparing ids.
        if (v.getId() == R.id.iv_show_mode) {
            onChangeMode();
        } else if (v.getId() == R.id.ll_beauty) {
            onChangeBeauty();
        } else if (v.getId() == R.id.user_tab_voice) {
            onEnableVideo();
        } else if (v.getId() == R.id.ll_voice) {
            onEnableAudio();
        } else if (v.getId() == R.id.ll_log) {
            onChangeLogStatus();
        } else if (v.getId() == R.id.ll_role) {
            onShowSettingDlg();
        } else if (v.getId() == R.id.ll_more) {
            onShowMoreDlg();
        } else if (v.getId() == R.id.btn_confirm) {
            startLinkMic();
        } else if (v.getId() == R.id.btn_cancel) {
            hideLinkMicLayout();
        }
    }


    private void onChangeMode() {
        // 切换宫格模式和悬浮模式
        int showMode = mVideoViewLayout.changeMode();
        // changeMode returns the new mode, and the icon is chosen from it.
        ivShowMode.setImageResource(showMode == TRTCVideoViewLayoutCallVideo.MODE_FLOAT ? R.mipmap.ic_float : R.mipmap.ic_gird);

    }

    private void onChangeBeauty() {
        // Only the flag and icon change here; the beauty settings applied in enterRoom stay as
        // they are.
        bBeautyEnable = !bBeautyEnable;
        ivBeauty.setImageResource(bBeautyEnable ? R.mipmap.beauty : R.mipmap.beauty_off);
    }

    private void onEnableVideo() {
        //切换视频通话状态
        bEnableVideo = !bEnableVideo;
        // The preview is started or stopped before the layout is told, and user_join_call is
        // visible only in video mode.
        startLocalVideo(bEnableVideo);

        mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo,true,this.username,this.avatar,this.myname,this.myavatar,"",promptText,this.maxImageMode);

        String leftButtonText = btuText.getString("leftButtonText");
        if(leftButtonText.indexOf("|")>1){
            String[] ss = leftButtonText.split("\\|");
            user_tab_voice_title.setText(bEnableVideo ? ss[0] : ss[1]);
        }else{
            user_tab_voice_title.setText(leftButtonText);
        }

        user_join_call.setVisibility(bEnableVideo ? View.VISIBLE : View.GONE);

        ivCamera.setImageResource(bEnableVideo ? R.drawable.call_switch_to_voice : R.drawable.call_switch_to_video);

    }

    private void onEnableAudio() {
        bEnableAudio = !bEnableAudio;
        // bEnableAudio means unmuted, so the SDK receives its inverse.
        trtcCloud.muteLocalAudio(!bEnableAudio);
        ivVoice.setImageResource(bEnableAudio ? R.mipmap.mic_disable : R.mipmap.mic_enable);
    }

    private void onChangeLogStatus() {
        // For example level 2 becomes (2 + 1) % 3 = 0, which turns the debug view off and shows
        // the log_off icon.
        iDebugLevel = (iDebugLevel + 1) % 3;
        ivLog.setImageResource(iDebugLevel == 0 ? R.mipmap.log_off : R.mipmap.log);
        trtcCloud.showDebugView(iDebugLevel);
    }

    private void onShowSettingDlg() {
        settingDlg.show();
    }

    private void onShowMoreDlg() {
        // The icon reflects the state before the flip below.
        ivMore.setImageResource(bEnableVideoTab ? R.mipmap.ic_change_tab : R.mipmap.ic_change);
        // 修改底部更多面板的状态
        if (bEnableVideoTab) {
            bEnableVideoTab = false;
        } else {
            bEnableVideoTab = true;
        }
    }

    // 点击设置面板中的确定按钮后的回调
    @Override
    public void onComplete() {
        // 重新设置渲染参数
        setTRTCCloudParam();
        // 本地画面填充模式
        setVideoFillMode(settingDlg.isVideoVertical());
        // Keeps the more dialog's fill-mode option matching the mode just applied.
        moreDlg.updateVideoFillMode(settingDlg.isVideoVertical());
    }

    @Override
    public void onEnableRemoteVideo(String userId, boolean enabled) {

    }

    /**
     * enabled means audible, so the remote user is muted with its inverse.
     */
    @Override
    public void onEnableRemoteAudio(String userId, boolean enabled) {
        // 暂停或播放远端用户的声音
        trtcCloud.muteRemoteAudio(userId, !enabled);
    }

    @Override
    public void onChangeVideoFillMode(String userId, boolean enabled) {
        trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
    }

    @Override
    public void onSwitchCamera(boolean enabled) {
        trtcCloud.switchCamera();
    }

    @Override
    public void onFillModeChange(boolean isFill) {
        setVideoFillMode(isFill);
    }

    @Override
    public void onVideoRotationChange(boolean isVertical) {
    }

    @Override
    public void onEnableAudioCapture(boolean enabled) {
        enableAudioCapture(enabled);
    }

    @Override
    public void onEnableAudioHandFree(boolean enabled) {
        enableAudioHandFree(enabled);
    }

    @Override
    public void onMirrorLocalVideo(int type) {
        setLocalViewMirrorMode(type);
    }

    @Override
    public void onMirrorRemoteVideo(boolean isMirror) {
        enableVideoEncMirror(isMirror);
    }

    @Override
    public void onEnableGSensor(boolean isEnable) {
        enableGSensor(isEnable);
    }

    @Override
    public void onEnableAudioVolumeEvaluation(boolean enabled) {
        enableAudioVolumeEvaluation(enabled);
    }

    @Override
    public void onEnableCloudMixture(boolean enabled) {
        // 设置视频参数及混流参数
        updateCloudMixtureParams();
    }

    @Override
    public void onClickButtonGetPlayUrl() {
        if (trtcParams == null) {
            return;
        }
    }

    /**
     * Toggles linking: while linked it disconnects, otherwise it opens the panel where the target
     * room and user are typed.
     */
    @Override
    public void onClickButtonLinkMic() {
        // 开始连麦
        // 停止连麦
        if (beingLinkMic) {
            stopLinkMic();
        } else {
            showLinkMicLayout();
        }
    }

    private void setVideoFillMode(boolean isVertical) {
        // true fills the view and may crop; false fits the whole frame inside it.
        if (isVertical) {
            trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    private void setVideoRotation(int number) {
        // Only 0, 90, 180 and 270 are recognised; any other value, such as 45, falls back to no
        // rotation.
        switch (number){
            case 0:
                trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
                break;
            case 90:
                trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
                break;
            case 180:
                trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
                break;
            case 270:
                trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
                break;
        default:
                trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
            break;
        }

    }

    private void setVideoEncoderRotation(int number) {
        Log.e("videoEncoderRotation",number+"==");
        // Non-zero rotations disable G-sensor mode first, overriding what enableGSensor set in
        // enterRoom; 0 and unknown values leave the sensor mode untouched.
        switch (number){
            case 0:
                trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
                break;
            case 90:
                trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
                trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
                break;
            case 180:
                trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
                trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
                break;
            case 270:
                trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
                trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
                break;
            default:
                trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
                break;
        }
    }

    private void enableAudioCapture(boolean enable) {
        if (enable) {
            trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        } else {
            trtcCloud.stopLocalAudio();
        }
    }

    private void enableAudioHandFree(boolean enable) {
        // false routes to the speaker and true to the earpiece.
        if (!enable) {
            trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        } else {
            trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        }
    }

    private void enableVideoEncMirror(boolean isMirror) {
        trtcCloud.setVideoEncoderMirror(isMirror);
    }

    private void setLocalViewMirrorMode(int type) {
        trtcCloud.setLocalViewMirror(type);
    }

    private void enableGSensor(boolean enable) {
        // UIFIXLAYOUT when enabled, sensor disabled otherwise.
        if (enable) {
            trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT);
        } else {
            trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        }
    }

    private void enableAudioVolumeEvaluation(boolean enable) {
        // Volume callbacks arrive every 200 ms when enabled; 0 stops them, and the layout's volume
        // bars are hidden.
        if (enable) {
            // 开启音量大小回调
            trtcCloud.enableAudioVolumeEvaluation(200);
        } else {
            // 关闭音量大小回调
            trtcCloud.enableAudioVolumeEvaluation(0);
            mVideoViewLayout.hideAudioVolumeProgressBar();
        }
    }

    private void updateCloudMixtureParams() {
        // 设置云端的混流转码参数
        int videoWidth = 544;
        // The canvas is 544x960 and the local user fills all of it at z-order 0, so every remote
        // tile is drawn above it.
        int videoHeight = 960;
        Log.e("getResolution", "==" + 110);
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = -1; // 请正确设置 appId
        config.bizId = -1; // 请正确设置 bizId
        config.videoWidth = videoWidth;//544
        config.videoHeight = videoHeight;//960
        config.videoGOP = 3;
        config.videoFramerate = 15;
        config.videoBitrate = 1000;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        TRTCCloudDef.TRTCMixUser mainAnchor = new TRTCCloudDef.TRTCMixUser();
        // 自己的画面作为主画面
        mainAnchor.userId = trtcParams.userId;
        mainAnchor.zOrder = 0;
        mainAnchor.x = 0;
        mainAnchor.y = 0;
        mainAnchor.width = videoWidth;//544;
        mainAnchor.height = videoHeight;//960;

        // 设置混流后主播的画面位置
        config.mixUsers = new ArrayList<>();
        // 把主播的画面位置设置进去
        config.mixUsers.add(mainAnchor);

        // The config is only sent when Plug.isCloudMixture is set; otherwise this method builds it
        // and drops it.
        if(Plug.isCloudMixture){

            int index = 0;
            // HashSet iteration order is unspecified, so which user gets which index can differ
            // between calls.
            for (String userId : mRoomMembers) {
                TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
                mixUser.userId = userId;
                mixUser.zOrder = 1 + index;

                // 以下参数是为了在输出流的画面中扣取一块出来显示该用户的画面
                if (index < 3) {
                    // Indexes 0 to 2 all share one 171x304 tile at (368, 30), one above the other
                    // by z-order.
                    mixUser.x = 368;
                    mixUser.y = 30;
                    mixUser.width = 171;//544/3 = 171
                    mixUser.height = 304;//960/3 = 304
                } else if (index < 6) {
                    mixUser.x = 5;
                    mixUser.y = 910 - 304 * (index - 3) - 304;// 上下留10像素的边距
                    mixUser.width = 171;//544/3 = 171
                    mixUser.height = 304;//960/3 = 304
                }
                // 设置混流后各个小画面的位置
                config.mixUsers.add(mixUser);
                ++index;
            }

            Log.e("TranscodingConfig","==vvvv==");
            trtcCloud.setMixTranscodingConfig(config);
        }
    }
    // 计算字符串的MD5值
    protected String stringToMd5(String plainText) {
        // Empty or null input, and a missing MD5 algorithm, both give "".
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        String md5code = "";
        for (byte secretByte : secretBytes) {
            // Masking with 0xff makes the byte unsigned, and single-digit hex gets a leading zero,
            // so byte 0x0a becomes "0a" and the result is always 32 characters.
            int digestInt = secretByte & 0xff;
            String hexString = Integer.toHexString(digestInt);
            if (hexString.length() == 1) {
                md5code += "0";
            }
            md5code += hexString;
        }
        return md5code;
    }
    /****
     * 显示连接麦上位置
     */
    private void showLinkMicLayout() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_linkmic);
        layout.setVisibility(View.VISIBLE);
        // Both fields are cleared each time the panel opens, so earlier input is not reused.
        etRoomId.setText("");
        etUserId.setText("");
    }
    /*****
     * 隐藏连接麦布局
     */
    private void hideLinkMicLayout() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_linkmic);
        layout.setVisibility(View.GONE);
    }
    /*****
     * 开始连接麦上效果
     */
    private void startLinkMicLoading() {
        // loading 背景占位，防止点击连麦中输入框
        FrameLayout loading_layout = (FrameLayout) findViewById(R.id.layout_linkmic_loading);
        loading_layout.setVisibility(View.VISIBLE);
        // loading 动画
        ImageView imageView = (ImageView) findViewById(R.id.imageview_linkmic_loading);
        imageView.setImageResource(R.drawable.trtc_linkmic_loading);
        // The drawable set on the line above is cast to AnimationDrawable and started;
        // stopLinkMicLoading stops the same drawable.
        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
        if (anim != null) {
            anim.start();
        }
    }
    /****
     *动画停止
     */
    private void stopLinkMicLoading() {
        FrameLayout loading_layout = (FrameLayout) findViewById(R.id.layout_linkmic_loading);
        loading_layout.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findViewById(R.id.imageview_linkmic_loading);
        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
        if (anim != null) {
            anim.stop();
        }
    }
    /****
     * 开始连麦
     */
    private void startLinkMic() {
        // Both fields must be non-empty, otherwise a toast is shown and nothing is sent.
        String strRoomId = etRoomId.getText().toString();
        String strUserId = etUserId.getText().toString();
        if (strRoomId == null || strRoomId.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入目标房间名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (strUserId == null || strUserId.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入目标用户ID", Toast.LENGTH_SHORT).show();
            return;
        }

        mUserIdBeingLink = strUserId;

        // The room id goes in unquoted and the user id quoted: "1234" and "u1" give
        // {"roomId":1234,"userId":"u1"}.
        String strParams = String.format("{\"roomId\":%s,\"userId\":\"%s\"}", strRoomId, strUserId);
        trtcCloud.ConnectOtherRoom(strParams);

        // The loading overlay stays up until onConnectOtherRoom reports the result.
        hideLinkMicLayout();
        startLinkMicLoading();

    }
    /****
     * 停止连麦
     */
    private void stopLinkMic() {
        // The link state is reset in onDisConnectOtherRoom, not here.
        trtcCloud.DisconnectOtherRoom();
    }

    private void startLocalVideo(boolean bEnable) {
        // The local view is looked up by the user id initView assigned to layout index 0.
        TXCloudVideoView localView = mVideoViewLayout.getCloudVideoViewByUseId(trtcParams.userId);
        // 必须要先设置 userID 再开启视频，因为 userID 决定了视频渲染的 View
        // demo 里面预先给每个 view 都设置了 userID ，请求根据业务需求进行设置
        // 避免出现 setUserId 被多次执行的情况
        localView.setUserId(trtcParams.userId);
        localView.setVisibility(View.VISIBLE);

        if (bEnable) {
            trtcCloud.enableCustomVideoCapture(mEnableCustomVideoCapture);

            // With custom capture a TextureView is added to the local view and handed to the
            // custom renderer; otherwise the SDK previews the camera chosen in the more dialog
            // into the view itself.
            if (mEnableCustomVideoCapture) {
                trtcCloud.setLocalVideoRenderListener(2, 3, mCustomRender);
                if (mCustomRender != null) {
                    // 如果启用本地视频自定义渲染，则将图面渲染到TextureView上
                    TextureView mTextureView = new TextureView(this);
                    localView.addVideoView(mTextureView);
                    mCustomRender.start(mTextureView);
                }
            } else {
                //开启本地画面的预览
                trtcCloud.startLocalPreview(moreDlg.isCameraFront(), localView);
            }
        } else {
            // Stopping mirrors starting: the custom capture and renderer stop, or the SDK preview
            // stops.
            if (mEnableCustomVideoCapture) {
                if (mCustomCapture != null) {
                    mCustomCapture.stop();
                }
                if (mCustomRender != null) {
                    mCustomRender.stop();
                }
            } else {
                trtcCloud.stopLocalPreview();

            }
        }
    }

    /**
     * Receives every SDK event. Most handlers fetch the activity from the WeakReference and do
     * nothing once it is gone, while some also use the outer fields directly.
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {
        private WeakReference<TRTCMainActivity_OneByOneVideo> mContext;
        private HashMap<String, TestRenderVideoFrame> mCustomRender;


        public TRTCCloudListenerImpl(TRTCMainActivity_OneByOneVideo activity) {
            super();
            mContext = new WeakReference<>(activity);
            mCustomRender = new HashMap<>(10);
        }

        /**
         * 错误通知，监控 SDK 不可恢复的错误，一定要监听并分情况给用户适当的界面提示
         */
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                // Known codes get a readable toast and others show the SDK message; only errCode
                // -3301 also leaves the room.
                if (errCode == -100013) {
                    Toast.makeText(activity, "欠费导致服务暂停", Toast.LENGTH_SHORT).show();
                } else if (errCode == -102005) {
                    Toast.makeText(activity, "房间不存在", Toast.LENGTH_SHORT).show();
                } else if (errCode == -102003) {
                    Toast.makeText(activity, "签名错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                }
                if (errCode == -3301) {
                    activity.exitRoom();
                }
            }
        }

        /**
         * 警告通知，大部分警告信息是可以忽略的，SDK 内部会启动一些补救措施
         */
        @Override
        public void onWarning(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onWarning");
        }

        /**
         * 进房事件的通知，TRTCCloud 的 enterRoom() 方法会触发此回调
         */
        @Override
        public void onEnterRoom(long result) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            // A negative result is a failed entry, which onError reports.
            if (activity != null && result > 0) {
                // Only a successful entry marks the screen joined, starts mixing and reports code
                // 2.
                isjoin=true;
                activity.mVideoViewLayout.onRoomEnter();
                // 进房完毕之后，设置云端的混流转码参数
                activity.updateCloudMixtureParams();
                Plug.setRteurn(2,user_tab_call_time.getText().toString(),null);
            }
        }

        /**
         * 退房事件的通知，TRTCCloud 的 exitRoom() 方法会触发此回调
         */
        @Override
        public void onExitRoom(int result) {
            // Every exit finishes the activity; isretclose stops the resulting onPause from
            // showing the overlay.
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                isjoin=false;
                isretclose=true;
                activity.finish();
            }
        }

        /**
         * 对方进房：第一位进房时通话接通，走 UserStateReceiver 的 "join" 分支
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                // Code 4 is reported for each arrival. For example A entering gives size 1 and
                // sends "join", then B entering gives size 2 and sends nothing.
                mRemoteUsers.add(userId);
                OneUserId = userId;
                Plug.setRteurn(4,"",null);
                if (mRemoteUsers.size() == 1) {
                    activity.sendBroadcast(new Intent("CallState").putExtra("state", "join").setPackage(activity.getPackageName()));
                }
            }
        }

        /**
         * 对方退房：房间里没有别人时通话结束，走 UserStateReceiver 的 "out" 分支
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                mRemoteUsers.remove(userId);
                // Code 3 is reported for each departure, with the shown call time; "out" is only
                // sent once no remote user is left.
                Plug.setRteurn(3,user_tab_call_time.getText().toString(),null);
                if (mRemoteUsers.isEmpty()) {
                    isretclose = true;
                    activity.sendBroadcast(new Intent("CallState").putExtra("state", "out").setPackage(activity.getPackageName()));
                }
            }
        }

        /**
         * 是否有用户开启了屏幕分享
         * */
        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            // Forwarded through Plug.setRteurn with outer code 10 and payload code 105, plus the
            // user and whether sharing is on.
            JSONObject payload = new JSONObject();
            payload.put("code",105);
            payload.put("msg","对方"+(available?"开启":"关闭")+"了屏幕共享");
            payload.put("outUserid",userId);
            payload.put("available",available);
            Plug.setRteurn(10 ,"",payload);
        }

        /**
         * 远程画面有视频到达
         */

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            // Once isMuteState is set with isEnableTabVieo false, remote video changes are ignored
            // entirely, including the layout update at the end.
            if (!isEnableTabVieo && isMuteState){ //关闭视频就不进，直接是视频开启的事件通知下就可以
                return;
            }
            /*
            * available true  开启 false关闭
            *
            * */
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                if (available) {
                    OneUserId = userId;
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                        // With custom capture the remote stream starts without a view; otherwise
                        // the layout's view is used.
                        if (mEnableCustomVideoCapture) {
                            trtcCloud.startRemoteView(userId, null);
                        } else {
                            trtcCloud.startRemoteView(userId, renderView);
                        }
                        // setUserId touches a view, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setUserId(userId);
                            }
                        });
                    }
                    mRoomMembers.add(userId);

                    // Both branches end in video mode: bEnableVideo is set to false so that
                    // tabMute or tabVideoOrVoice flips it to true and starts the preview. tabMute
                    // is skipped once isMuteState is set.
                    if(!isEnableTabVieo){ //开启了服务器关闭视频的功能就触发

                        if(!isMuteState){//断说明没有触发摄像头闭麦的操作
                            bEnableVideo=false;
                            tabMute();
                        }
                    }else{

                        bEnableVideo=false;
                        tabVideoOrVoice();
                    }

                    // Mixing is rebuilt after membership changes so the new or departed user is
                    // placed or dropped.
                    activity.updateCloudMixtureParams();
                } else {
                    trtcCloud.stopRemoteView(userId);
                    activity.mVideoViewLayout.onMemberLeave(userId);
                    mRoomMembers.remove(userId);
                    activity.updateCloudMixtureParams();
                    // The first time remote video stops with isEnableTabVieo false, isMuteState is
                    // set and tabMute flips bEnableVideo from true to false, leaving the call in
                    // voice mode with the left button as a mute toggle.
                    if(!isEnableTabVieo){ //开启了服务器关闭视频的功能就触发
                        if(!isMuteState){ //断说明没有触发摄像头闭麦的操作
                            isMuteState=true;
                            bEnableVideo=true;
                            tabMute();
                        }
                    }else{
                        Log.e("isMuteState","==isMuteState=bEnableVideo==="+"11="+bEnableVideo);
                        // bEnableVideo is set to true so that the toggle in tabVideoOrVoice flips it
                        // to false, switching to the voice layout.
                        bEnableVideo=true;
                        tabVideoOrVoice();
                    }
                }
                // "available" is passed as the event name so the layout can tell this update from
                // "join" and local toggles.
                activity.mVideoViewLayout.updateVideoStatus(userId, available,false,username,avatar,myname,myavatar,"available",promptText,maxImageMode);
            }
        }


        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {

        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {

        }


        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {

        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {

        }


        @Override
        public void onUserAudioAvailable(String userId, boolean available) {

        }

        /**
         * 屏幕分享开启
         */
        @Override
        public void onScreenCaptureStarted(){
            Log.e("TRTCCloudListener","==开始分享屏幕=");

            // Each screen-capture event reports codes 101 to 104 through the callback stored in
            // TRTCCloudClass; invokeAndKeepAlive keeps that callback usable for later events.
            JSCallback calback = TRTCCloudClass.getCallback();
            if(calback!=null){
                JSONObject payload = new JSONObject();
                payload.put("code",101);
                payload.put("msg","屏幕分享开启");
                calback.invokeAndKeepAlive(payload);
            }
        }
        /**
         * 屏幕分享暂停
         */

        @Override
        public void onScreenCapturePaused(){
            Log.e("TRTCCloudListener","==暂停分享屏幕=");

            JSCallback calback = TRTCCloudClass.getCallback();
            if(calback !=null){
                JSONObject payload = new JSONObject();
                payload.put("code",102);
                payload.put("msg","屏幕分享暂停");
                calback.invokeAndKeepAlive(payload);
            }
        }
        /**
         * 屏幕分享恢复
         */

        @Override
        public void onScreenCaptureResumed(){
            Log.e("TRTCCloudListener","==恢复分享屏幕=");

            JSCallback calback = TRTCCloudClass.getCallback();
            if(calback != null){
                JSONObject payload = new JSONObject();
                payload.put("code",103);
                payload.put("msg","屏幕分享恢复");
                calback.invokeAndKeepAlive(payload);
            }
        }
        /**
         * 屏幕分享停止
         */

        @Override
        public void onScreenCaptureStopped(int reason){
            Log.e("TRTCCloudListener","==停止分享屏幕=");
            JSCallback calback = TRTCCloudClass.getCallback();
            if(calback!=null){
                JSONObject payload = new JSONObject();
                payload.put("code",104);
                payload.put("msg","屏幕分享停止");
                calback.invokeAndKeepAlive(payload);
            }
        }


        /***
         * 画面首次播放事件通知
         */
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                // The layout refreshes its toolbar for a user once that user's first frame
                // arrives.
                activity.mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId);
            }
        }

        @Override
        public void onConnectOtherRoom(String userID, int errCode, String errMsg) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.stopLinkMicLoading();
                // errCode 0 means the link succeeded; any other code clears the linked user and
                // marks the dialog unlinked.
                if (errCode == 0) {
                    activity.beingLinkMic = true;
                    activity.moreDlg.updateLinkMicState(true);
                    Toast.makeText(activity.getApplicationContext(), "连麦成功", Toast.LENGTH_LONG).show();
                } else {
                    activity.mUserIdBeingLink = "";
                    activity.beingLinkMic = false;
                    activity.moreDlg.updateLinkMicState(false);
                    Toast.makeText(activity.getApplicationContext(), "连麦失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            TRTCMainActivity_OneByOneVideo activity = mContext.get();
            if (activity != null) {
                activity.mUserIdBeingLink = "";
                activity.beingLinkMic = false;
                activity.moreDlg.updateLinkMicState(false);
            }
        }

        @Override
        public void onStartPublishCDNStream(int errCode, String errMsg) {

        }

        @Override
        public void onStopPublishCDNStream(int errCode, String errMsg) {

        }


    }

    class UserStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Chooses the branch by the "state" extra first and only then checks the action for
            // "trtc_close".
            String type = intent.getStringExtra("state");
            Log.i("UserStateReceiver====", "用户=type==="+type);
            // "join": the listener saw the first remote user, so the setup controls are hidden,
            // the in-call buttons shown and the hang-up label switched to hangUpText.
            if (type.equals("join")) { //用户通话了
                ivCamera.setVisibility(View.GONE); //服务号音频功能要隐藏下边按钮
                user_tab_voice_title.setVisibility(View.GONE); //请求参数

                user_join_call.setVisibility(View.GONE);
                user_tab_voice_icon.setVisibility(View.VISIBLE);
                user_tab_video.setVisibility(View.VISIBLE);

                user_tab_voice_icon_tit.setVisibility(View.VISIBLE);
                user_tab_video_tit.setVisibility(View.VISIBLE);

                if(hideTabVoice){
                    user_tab_voice_icon.setVisibility(View.GONE);
                    user_tab_voice_icon_tit.setVisibility(View.GONE);
                }
                user_close_tit.setText(btuText.getString("hangUpText"));

                // Voice mode only: callType 3 shows a microphone button, other types get the
                // video/voice switch; the right button becomes the speaker toggle.
                if(!bEnableVideo){

                    String leftButtonText = btuText.getString("leftButtonText");
                    if(callType==3){
                        user_tab_voice_icon_tit.setText(leftButtonText);//拒绝
                        user_tab_voice_icon.setImageResource(R.drawable.call_mic_on);//麦克风

                    }else{
                        if(leftButtonText.indexOf("|")>1){
                            String[] ss = leftButtonText.split("\\|");
                            user_tab_voice_icon_tit.setText(bEnableVideo ? ss[0] : ss[1]);
                        }else{
                            user_tab_voice_icon_tit.setText(leftButtonText);
                        }
                        user_tab_voice_icon.setImageResource(bEnableVideo ? R.drawable.tab_voice : R.drawable.tab_video_icon);
                    }
                    user_tab_video.setImageResource(R.drawable.call_speaker);
                }

                user_tab_call_time.setVisibility(View.VISIBLE);
                // The timer counts from this moment, and its first tick lands 1000 ms later.
                beginDate = new Date();
                //这里设置延时时间
                timeHandler.postDelayed(runnable, 1000);

                enableAudioHandFree(false);

                mVideoViewLayout.updateVideoStatus(trtcParams.userId, bEnableVideo,false,username,avatar,myname,myavatar,"join",promptText,maxImageMode);

            } else if (type.equals("out")){//用户退出房间
                // "out": no remote user is left, so the timer stops and the screen closes.
                timeHandler.removeCallbacks(runnable);
                TRTCMainActivity_OneByOneVideo.this.finish();

            }else if(intent.getAction().equals("trtc_close")){

                // Reports code 8 with the shown call time; isretclose keeps onPause from showing
                // the overlay while closing.
                Plug.setRteurn(8,user_tab_call_time.getText().toString(),null);
                Log.i("UserStateReceiver====", "用户=trtc_close===");
                isretclose = true;
                timeHandler.removeCallbacks(runnable);
                TRTCMainActivity_OneByOneVideo.this.finish();
            }
        }
    }

}
