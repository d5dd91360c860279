/*
 * Bridges JavaScript calls from a Weex page to the TRTC real-time call SDK and sends call and room
 * events back as JSON objects. Two paths exist. openCall normalises a large options object, fills
 * in defaults, checks the required fields, saves the result in opendata and launches the call
 * activity through onJoinRoom. If camera or microphone permission must first be requested,
 * onRequestPermissionsResult (request code 1005) replays the launch from opendata via openCarmer.
 * joinRoom and joinCaptureRoom instead enter an audio-call room directly with the SDK, and the
 * inner listener reports room events to roomCallback; joinRoom waits on microphone permission
 * (code 1006) using joinDataJson. The static _jsCallback is shared with the static
 * setRteurn/setAllRteurn reporters, so openCall must run before those are used.
 */
package com.quanovex.uni_tencent_call;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import io.dcloud.PandoraEntry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Plug extends WXModule {
    /**
     * Static so the static reporters setRteurn/setAllRteurn can reach it without a module
     * instance. Each openCall overwrites it, so the most recent call's callback receives all later
     * status pushes.
     */
    private static JSCallback _jsCallback;
    /**
     * Set by joinRoom/joinCaptureRoom. The inner listener and the pre-M microphone check report to
     * it, so it must be set before enterRoom triggers any listener event.
     */
    private JSCallback roomCallback;
    private String TAG="chatPlug";
    /**
     * Non-null only after a successful join and until exitRoom or a received kick command clears
     * it. The audio control methods check it and do nothing, not even invoke their callback, while
     * it is null.
     */
    private TRTCCloud trtcCloud;
    private TRTCCloudDef.TRTCParams trtcParams;
    private TRTCCloudListenerImpl trtcListener;
    /**
     * Roster sent to JS as "list". Each join resets it to hold only the local user id, and the
     * listener appends or removes remote ids as they enter or leave.
     */
    private JSONArray UserList_live;
    /**
     * Local user id from the last join. Incoming custom command payloads are compared against it
     * to decide whether this user was removed.
     */
    private String myuserid;
    /**
     * Set to true only when an exit is triggered by a received custom command, so onExitRoom
     * reports code 3 (removed) instead of code 1 (left normally). Each join resets it to false.
     */
    private boolean isout =false;
    /**
     * Public static value taken from the last openCall's isCloudMixture option, so it can be read
     * without a module instance.
     */
    public static boolean isCloudMixture;

    /**
     * 获取程序运行状态( 是否 前后台)
     * @param context
     * @return
     */
    public boolean IsForeground(Context context) {
        // Asks only for the single most recent task. A null or empty list, or a top task from
        // another package, yields false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo topActivity = taskList.get(0);
            // Foreground here means the top activity of that task belongs to this app's package.
            if (topActivity.topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the app back by starting its entry activity, but only when it is not already in the
     * foreground; otherwise the call does nothing.
     */
    @JSMethod(uiThread = true)
    public void openApp(){
     if (!IsForeground(mWXSDKInstance.getContext())) {
         Intent intent = new
                 Intent(mWXSDKInstance.getContext(), PandoraEntry.class);
         // NEW_TASK allows starting from a context that may not be an activity. SINGLE_TOP reuses
         // an existing top instance instead of stacking a new one.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                 | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         mWXSDKInstance.getContext().startActivity(intent);
     }

    }

    /**
     * Snapshot of the normalised call options from the last openCall. It is filled before the
     * permission outcome is known, so openCarmer can rebuild the launch after the user grants
     * access.
     */
    private JSONObject opendata;
    /**
     * Validation failures answer once through jsCallback.invoke with code 2 (no sdkAppId) or code
     * 3 (missing room, user or signature) and stop there. On success nothing is returned here; the
     * call page is launched now or after the permission grant.
     */
    @JSMethod(uiThread = true)
    public void openCall(JSONObject data, JSCallback jsCallback) {
        // Stored statically before any check, so validation errors, the pre-M permission failure
        // and later status pushes all go to this callback.
        _jsCallback=jsCallback;
        int code;
        String errMsg;
        // Read from manifest meta-data. The value is null when the key is absent, which triggers
        // the code 2 error below.
        Integer sdkAppId = getHaiwanVersion();//应用id

        // getIntValue yields 0 for a missing key, so an absent roomid becomes 0 rather than null.
        Integer roomid = data.getIntValue("roomid"); // 会议房间号id 0 - 4294967294
        // The camelCase alias wins only when positive. For example, roomid 100 with roomId 200
        // gives 200, while roomId 0 or absent keeps 100.
        int altRoomId = data.getIntValue("roomId");
        if(altRoomId>0){
            roomid=altRoomId;
        }
        String userid = data.getString("userid"); // 用户id
        String altUserId= data.getString("userId");
        // As with the room id, the camelCase userId and userSig keys override the lowercase ones
        // whenever they are non-empty.
        if(!TextUtils.isEmpty(altUserId)){
            userid=altUserId;
        }
        String usersig = data.getString("usersig"); // 用户userSig
        String altUserSig= data.getString("userSig");
        if(!TextUtils.isEmpty(altUserSig)){
            usersig=altUserSig;
        }

        String mstrRoomId = data.getString("strRoomId"); //字符串roomid
        String privateMapKey = data.getString("privateMapKey");
        String username = data.getString("username");//对方的名字
        String useravatar = data.getString("useravatar");// 对方的头像
        String myname = data.getString("myname"); // 我的名称
        String myavatar = data.getString("myavatar");// 我的头像
        String typenum = data.getString("type");
        String callType= data.getString("callType");// 音视频
        String wait = data.getString("wait");
        String prompt = data.getString("prompt");
        //设置进去就是语音通话
        Boolean isAudioType = data.getBoolean("isAudioType");//是否是语音通话
        int isShowBackIcon= data.getIntValue("isShowBackIcon");
        JSONObject setBeautyStyle = data.getJSONObject("setBeautyStyle");//美颜设置
        JSONObject buttons = data.getJSONObject("buttons");
        int isshowFloat = data.getIntValue("isshowFloat");
        int orientation = data.getIntValue("orientation");
        int setVideoRotation = data.getIntValue("setVideoRotation"); // int 0-2  Angle 90// Angle 180
        int videoEncoderRotation = data.getIntValue("setVideoEncoderRotation");
        int videoResolutionMode = data.getIntValue("setVideoResolutionMode");
        boolean isEnableVideo = data.getBooleanValue("isEnableVideo");
        int minImageMode = data.getIntValue("minImageMode");
        int maxImageMode = data.getIntValue("maxImageMode");

        boolean isCall = data.getBooleanValue("isCall");
        String AudioPath = data.getString("AudioPath");
        // Normalised to an empty string so the intent extra and the opendata entry are never null.
        if(TextUtils.isEmpty(AudioPath)){
            AudioPath="";
        }
        boolean enableVibrator = data.getBooleanValue("enableVibrator");
        boolean enableAudio = data.getBooleanValue("enableAudio"); // 播放声音
        boolean hideTabVoice = data.getBooleanValue("hideTabVoice"); // 隐藏 切换语音
        boolean enableGSensor = data.getBooleanValue("enableGSensor"); // 距离感应（手机靠近耳朵感应黑屏，手机远离屏幕放亮）开启
        isCloudMixture = data.getBooleanValue("isCloudMixture");
        // A non-empty strRoomId forces the numeric id to 0, even when roomid or roomId was
        // supplied, so the string id is the only room id passed on.
        if(!TextUtils.isEmpty(mstrRoomId)){
            roomid=0;
        }
        //当不传入buttons为一个对象的时候，都是不开放的
        if(buttons==null){
            buttons=new JSONObject();
            buttons.put("float",0);//1开启 不传入 ，值为0为false
            buttons.put("beauty",0);//1开启 不传入 ，值为0为false
            buttons.put("videoEnable",0);//视频开关按钮 传入 ，值为1为true(显示)
            buttons.put("mic",0);//麦克风开关按钮 传入 ，值为1为true(显示)
            buttons.put("camera",0);//摄像头旋转按钮 传入 ，值为1为true(显示)
        }
        // Zero means missing for both values. Defaults are 15 fps and bitrate 600, so an explicit
        // 0 cannot be requested.
        int videoFps = data.getIntValue("videoFps");
        int videoBitrate = data.getIntValue("videoBitrate");
        if(videoFps==0){
            videoFps=15;
        }
        if(videoBitrate==0){
            videoBitrate=600;
        }
        // Defaults apply only when the whole object is missing. A partial object is passed through
        // unchanged without filling its missing keys.
        if(setBeautyStyle==null){
            setBeautyStyle=new JSONObject();
            setBeautyStyle.put("beautyStyle",1);
            setBeautyStyle.put("beautyLevel",6);
            setBeautyStyle.put("whitenessLevel",4);
            setBeautyStyle.put("ruddinessLevel",3);
        }
        if(isAudioType==null){
            isAudioType=false;
        }
        JSONObject jsonObject=new JSONObject();
        // A null sdkAppId returns before opendata is built, so a later permission grant has
        // nothing to replay from this call.
        if(sdkAppId==null){
            code=2;
            errMsg="sdkAppId 不能为空,如没有请到腾讯云申请";
            jsonObject.put("code", code);
            jsonObject.put("msg", errMsg);
            jsCallback.invoke(jsonObject);
            return;
        }
        if (roomid == null) {
            code=3;
            errMsg="roomid 房间参数不能为空";
            jsonObject.put("code", code);
            jsonObject.put("msg", errMsg);
            jsCallback.invoke(jsonObject);
            return;
        }
        // Checked after the alias override, so an empty userid with a non-empty userId passes.
        if(TextUtils.isEmpty(userid)){
            code=3;
            errMsg="userid 用户ID参数不能为空";
            jsonObject.put("code", code);
            jsonObject.put("msg", errMsg);
            jsCallback.invoke(jsonObject);
            return;
        }
        if(TextUtils.isEmpty(usersig)){
            code=3;
            errMsg="usersig 用户sig参数不能为空";
            jsonObject.put("code", code);
            jsonObject.put("msg", errMsg);
            jsCallback.invoke(jsonObject);
            return;
        }

        // Defaults to "0". onJoinRoom later parses it with Integer.parseInt, so a non-numeric type
        // throws NumberFormatException there.
        if(TextUtils.isEmpty(typenum)){
            typenum="0";
        }
        // Call type codes: 0 for missing or unrecognised, 1 for a pipe list starting with voice, 2
        // for video, 3 for voice. The pipe must be at index 2 or later. For example, "voice|video"
        // (pipe at 5) gives 1 and "video|voice" gives 0, while "a|b" (pipe at 1) falls to the
        // exact-match branch and gives 0.
        int intVideoType=0;
        if(!TextUtils.isEmpty(callType)){ //voice 语音通话  video 视频通话
            if(callType.indexOf("|")>1){
                String[] split = callType.split("\\|");
                if(split[0].equals("voice")){
                    intVideoType=1;
                }
            }else {
                if(callType.equals("video")){
                    intVideoType=2;
                }else if(callType.equals("voice")){
                    intVideoType=3;
                }
            }
        }

        if(TextUtils.isEmpty(wait)){ //等待文字
            wait="正在等待对方接受邀请...";
        }
        if(TextUtils.isEmpty(prompt)){ //通话文字
            prompt="通话中...";
        }
        JSONObject btuText = new JSONObject();
        String cancel = data.getString("cancelButtonText");//邀请时居左文字
        String hangUp = data.getString("hangUpText");// 中间挂断按钮默认文字
        String leftButton = data.getString("leftButtonText");// 通话中左边按钮文字
        String rightButton = data.getString("rightButtonText");// 通话中右边按钮文字
        if(TextUtils.isEmpty(cancel)){
            cancel="取消";
        }
        if(TextUtils.isEmpty(hangUp)){
            hangUp="挂断";
        }
        // Types 0 and 2 get two pipe-separated labels for toggling states; types 1 and 3 get a
        // single label.
        if(TextUtils.isEmpty(leftButton)){
            if(intVideoType==0||intVideoType==2){
                leftButton="切换到语音|切换到视频";
            }else{
                leftButton="静音";
            }
        }
        if(TextUtils.isEmpty(rightButton)){
            if(intVideoType==0||intVideoType==2){
                rightButton="切换摄像头|免提";
            }else{
                rightButton="免提";
            }
        }
        btuText.put("cancelText",cancel);//邀请时居左文字
        btuText.put("hangUpText",hangUp);// 中间挂断按钮默认文字
        btuText.put("leftButtonText",leftButton);// 通话中左边按钮文字
        btuText.put("rightButtonText",rightButton);// 通话中右边按钮文字
        // On Android M and later this may only open the system request dialog and return false.
        // The outcome then arrives later in onRequestPermissionsResult.
        boolean hasPermissions =checkPermission();
        // Nested objects are stored as JSON strings, and openCarmer parses them back into objects.
        opendata=new JSONObject();
        opendata.put("roomid",roomid);
        opendata.put("userid",userid);
        opendata.put("sig",usersig);
        opendata.put("sdkappid",sdkAppId);
        opendata.put("username",username);
        opendata.put("avatar",useravatar);
        opendata.put("myname",myname);
        opendata.put("myavatar",myavatar);
        opendata.put("typenum",typenum);
        opendata.put("callTypes",intVideoType);
        opendata.put("wait",wait);//等待时间文字
        opendata.put("prompt",prompt);//一旦进入房间提示文字
        opendata.put("btuText",btuText.toJSONString());//几个按钮内容文字
        opendata.put("isAudioType",isAudioType);// 视频进去了 文字UI初始化变成语音通话，这个按钮将隐藏
        opendata.put("isShowBackIcon",isShowBackIcon);// 是否隐藏"切换到后台"按钮
        opendata.put("setBeautyStyle",setBeautyStyle.toJSONString());
        opendata.put("videoFps",videoFps);
        opendata.put("videoBitrate",videoBitrate);
        opendata.put("buttons",buttons.toJSONString());// 各类显示
        opendata.put("isshowFloat",isshowFloat);// 显示悬浮窗文字UI
        opendata.put("orientation",orientation);// 横竖屏
        opendata.put("strRoomId",mstrRoomId);
        opendata.put("privateMapKey",privateMapKey);

        opendata.put("setVideoRotation",setVideoRotation);
        opendata.put("videoEncoderRotation",videoEncoderRotation);
        opendata.put("videoResolutionMode",videoResolutionMode);
        opendata.put("isEnableVideo",isEnableVideo);
        opendata.put("minImageMode",minImageMode);
        opendata.put("maxImageMode",maxImageMode);
        opendata.put("isCall",isCall);

        opendata.put("AudioPath",AudioPath);

        opendata.put("enableVibrator",enableVibrator);
        opendata.put("enableAudio",enableAudio);
        opendata.put("hideTabVoice",hideTabVoice);
        opendata.put("enableGSensor",enableGSensor);
        // When permission is still pending, nothing further happens here; the launch resumes only
        // through request code 1005 being granted.
        if(hasPermissions){
            onJoinRoom(roomid,userid,usersig,sdkAppId,username,useravatar,myname,myavatar,typenum,intVideoType,wait,prompt,btuText,isAudioType,isShowBackIcon,
                    setBeautyStyle,videoFps,videoBitrate,buttons,isshowFloat,orientation,mstrRoomId,privateMapKey,setVideoRotation,videoEncoderRotation,videoResolutionMode,isEnableVideo,
                    minImageMode,maxImageMode,isCall,AudioPath,enableVibrator,enableAudio,hideTabVoice,enableGSensor);
        }
    }
    /**
     * On Android M and later, any missing camera or microphone permission triggers a request for
     * both under code 1005 and returns false. Before M, the CheckAudioPermission probes are used;
     * a failure shows a toast, reports code "-1" (a string) once to _jsCallback and returns false.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if(ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA)  !=
                    PackageManager.PERMISSION_GRANTED){
                perms.add(Manifest.permission.CAMERA);
            }
            if(ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)  !=
                    PackageManager.PERMISSION_GRANTED){
                perms.add(Manifest.permission.RECORD_AUDIO);
            }
            if(perms.size()!=0){
                // The module's context is cast to Activity because requestPermissions needs an
                // activity.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO}, 1005);
                return false;
            }
        }else{
            //检测录音权限
            boolean audioPermission = CheckAudioPermission.isVoicePermission();
            boolean cameraCanUse = CheckAudioPermission.isCameraCanUse();
            if (audioPermission&&cameraCanUse) {
            } else {
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("code", "-1");
                    jsonObject.put("msg", "请到设置-应用权限管理中开启应用:摄像头/录音权限，才可正常使用");
                }catch (Exception e){

                }
                Toast.makeText(mWXSDKInstance.getContext(), "请到设置-应用权限管理中开启应用:摄像头/录音权限，才可正常使用", Toast.LENGTH_SHORT).show();
                _jsCallback.invoke(jsonObject);
                return false;
            }
        }
        return true;
    }

    private static final int REQ_PERMISSION_CODE = 0x1000;
    /**
     * Runs only after request code 1005 is granted. It rebuilds every onJoinRoom argument from
     * opendata, which therefore must have been set by a prior openCall.
     */
    private void openCarmer(){
        Log.i("updateVideoStatus", "======openCarmer== 000==");

        // Read as a primitive int; openCall already ensured a value is stored.
        int roomid = opendata.getIntValue("roomid"); // 会议房间号id 0 - 4294967294
        String usersig = opendata.getString("sig"); // 用户userSig
        String userid = opendata.getString("userid"); // 用户id
        Integer sdkAppId = opendata.getInteger("sdkappid");//应用id
        String username = opendata.getString("username");//对方的名字
        String useravatar = opendata.getString("avatar");// 对方的头像
        String myname = opendata.getString("myname"); // 我的名称
        String myavatar = opendata.getString("myavatar");// 我的头像
        String typenum = opendata.getString("typenum");
        int callTypes= opendata.getIntValue("callTypes");// 通话类型

        String wait = opendata.getString("wait");
        String prompt = opendata.getString("prompt");
        // The JSON strings stored in openCall are parsed back here into objects for onJoinRoom.
        JSONObject btuText =JSONObject.parseObject(opendata.getString("btuText"));
        boolean isAudioType = opendata.getBooleanValue("isAudioType");//是否是语音通话
        int isShowBackIcon= opendata.getIntValue("isShowBackIcon");
        JSONObject setBeautyStyle =JSONObject.parseObject(opendata.getString("setBeautyStyle"));//美颜设置
        int videoFps = opendata.getIntValue("videoFps");
        int videoBitrate = opendata.getIntValue("videoBitrate");
        JSONObject buttons =JSONObject.parseObject(opendata.getString("buttons"));
        int isshowFloat = opendata.getIntValue("isshowFloat");
        int orientation = opendata.getIntValue("orientation");
        int setVideoRotation = opendata.getIntValue("setVideoRotation"); // int 0-2  Angle 90// Angle 180
        int videoEncoderRotation = opendata.getIntValue("videoEncoderRotation");
        int videoResolutionMode = opendata.getIntValue("videoResolutionMode");

        // getBoolean returns a wrapper that is unboxed here; openCall always stores this key, so
        // it is present.
        boolean isEnableVideo = opendata.getBoolean("isEnableVideo");

        String mstrRoomId = opendata.getString("strRoomId");
        String privateMapKey= opendata.getString("privateMapKey");
        // Arguments are positional and many share a type, so their order must match onJoinRoom's
        // parameter list exactly.
        onJoinRoom(roomid,userid,usersig,sdkAppId,username,useravatar,myname,myavatar,typenum,callTypes,wait,prompt,btuText,isAudioType,isShowBackIcon,setBeautyStyle,videoFps,videoBitrate,buttons,isshowFloat,orientation,mstrRoomId,privateMapKey,setVideoRotation,videoEncoderRotation,videoResolutionMode,isEnableVideo
        ,opendata.getIntValue("minImageMode")
        ,opendata.getByteValue("maxImageMode")
        ,opendata.getBooleanValue("isCall")
        ,opendata.getString("AudioPath")
        ,opendata.getBooleanValue("enableVibrator")
        ,opendata.getBooleanValue("enableAudio")
        ,opendata.getBooleanValue("hideTabVoice")
        ,opendata.getBooleanValue("enableGSensor")
        );
    }

    /**
     * 通知通话页面关闭
     */
    @JSMethod(uiThread = true)
    public void close() {
        // Sends a global broadcast with action "trtc_close" and state "close". Any receiver
        // registered for that action reacts; nothing is returned to JS.
        Intent intent = new Intent();
        intent.setAction("trtc_close");
        intent.putExtra("state", "close");
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }

    //从清单 meta-data 读取 sdkAppId
    private Integer getHaiwanVersion() {
        // Starts at 0, so a package lookup failure returns 0. A missing key returns null from
        // metaData.get, and a non-integer meta-data value makes the cast throw ClassCastException.
        Integer sdkAppId = 0;
        try {
            ApplicationInfo info = mWXSDKInstance
                    .getContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            mWXSDKInstance.getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                sdkAppId = (Integer) info.metaData.get("tencenttrtc:appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdkAppId;
    }


    /**
     * 用于在视频会议中做循环监控判断是否被挂断了
     * @param code
     * @param jsonObject 附带的用户信息
     * 1用户主动退出了当前视频通话
     * 2成功进入房间
     * 3有用户离开了当前视频房间
     * 4有新的用户加入了当前视频房间
     * 10 全部通讯状态回调入口
     */
    public static void setAllRteurn(Integer code,JSONObject jsonObject){
        // Maps internal codes to JS codes: 1 to 1, 2 to 4, 3 to 6 with "info", 4 to 5 with "info".
        // Code 10 forwards jsonObject unchanged, also to the screen-share callback. Any other code
        // sends an empty object. It requires openCall to have set _jsCallback, and a null code
        // fails when unboxed.
        JSONObject chatOut=new JSONObject();
        if(code==1){
            chatOut.put("code",1);
            chatOut.put("msg","用户主动退出了当前视频通话");
        }
        if(code==2){
                chatOut.put("code",4);
                chatOut.put("msg","成功进入房间");
        }
        if(code==3){
            chatOut.put("code",6);
            chatOut.put("info",jsonObject);
            chatOut.put("msg","有用户离开了当前视频房间");
        }
        if(code==4){
                chatOut.put("code",5);
                chatOut.put("info",jsonObject);
                chatOut.put("msg","有新的用户加入了当前视频房间");
        }
        if(code==10){
            // The screen-share callback is registered by startScreenCapture and may be null when
            // no sharing was started.
            JSCallback shareCallback=TRTCCloudClass.getCallback();
            if(shareCallback!=null){
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
            chatOut=jsonObject;
        }
        _jsCallback.invokeAndKeepAlive(chatOut);
    }

    /**
     *用于在视频会议中做循环监控判断是否被挂断了
     * @param code
     * @param errMsg  写入 time 字段的内容
     * 1用户主动退出了当前视频通话
     * 2成功进入房间
     * 3对方已挂断当前视频通话
     * 4有新的用户加入了当前视频房间
     * 8当前视频通话,被挂断
     * 9用户拒绝接听
     * 10 全部通讯状态回调入口
     */
    public static void setRteurn(Integer code, String errMsg, JSONObject jsonObject ){
        // Same code mapping as setAllRteurn, plus 8 to 1 and 9 to 7. For codes 1 and 3, errMsg
        // goes into the "time" field rather than a message field. Keep-alive invocation lets
        // repeated pushes reach the same JS callback.
        Log.i("data_Name"," msg == "+code+"=="+errMsg);
        JSONObject chatOut=new JSONObject();
        if(code==1){
            chatOut.put("code",1);
            chatOut.put("time",errMsg);
            chatOut.put("msg","用户主动退出了当前视频通话");
        }
        if(code==2){
            chatOut.put("code",4);
            chatOut.put("msg","成功进入房间");
        }
        if(code==3){
            chatOut.put("code",6);
            chatOut.put("time",errMsg);
            chatOut.put("msg","对方已挂断当前视频通话");
        }
        if(code==4){
            chatOut.put("code",5);
            chatOut.put("msg","有新的用户加入了当前视频房间");
        }
        if(code==8){
            chatOut.put("code",1);
            chatOut.put("msg","当前视频通话,被挂断");
        }
        if(code==9){
            chatOut.put("code",7);
            chatOut.put("msg","用户拒绝接听");
        }
        if(code==10){
            JSCallback shareCallback=TRTCCloudClass.getCallback();
            if(shareCallback!=null){
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
            chatOut=jsonObject;
        }
        _jsCallback.invokeAndKeepAlive(chatOut);
    }
    // 启动通话页面并传入全部参数
    private void onJoinRoom(int roomid, String userid, String usersig, Integer sdkappid, String username, String userheadpath
            , String myname, String myheadpath,String typenum,int callType,String wait,String prompt,JSONObject btuText
                            ,boolean isAudioType,int isShowBackIcon,JSONObject setBeautyStyle,int videoFps,int videoBitrate,JSONObject buttons,
                            int isshowFloat,
                            int orientation,String strRoomId,String privateMapKey,int setVideoRotation, int videoEncoderRotation,int videoResolutionMode,boolean isEnableVideo ,
                            int minImageMode, int maxImageMode , boolean isCall,String AudioPath, boolean enableVibrator ,boolean enableAudio,
                            boolean hideTabVoice,boolean enableGSensor ) {
        // Every branch currently selects the same activity class, so typenum and callType only
        // affect the extras. typenum must parse as an integer.
        Intent intent;
        if(Integer.parseInt(typenum)==0){ //视频会议
            intent=  new Intent(mWXSDKInstance.getContext(), TRTCMainActivity_OneByOneVideo.class);
        }else { //单人视频
            if(callType==3){ //单人语音
                intent=  new Intent(mWXSDKInstance.getContext(), TRTCMainActivity_OneByOneVideo.class);
            }else {
                intent=  new Intent(mWXSDKInstance.getContext(), TRTCMainActivity_OneByOneVideo.class);
            }
        }
        // Extra keys differ from some option names ("avatar", "isorientation", "sdkAppId"), so the
        // receiving activity must read these exact keys.
        intent.putExtra("roomId", roomid);
        intent.putExtra("userId", userid);
        intent.putExtra("sdkAppId", sdkappid);
        intent.putExtra("userSig", usersig);
        intent.putExtra("username", username);
        intent.putExtra("avatar", userheadpath);
        intent.putExtra("myname", myname);
        intent.putExtra("myavatar", myheadpath);
        intent.putExtra("callType", callType);
        intent.putExtra("wait", wait);
        intent.putExtra("prompt", prompt);
        intent.putExtra("btuText", btuText.toJSONString());//几个按钮内容文字
        intent.putExtra("isAudioType", isAudioType);// 视频进去了 文字UI初始化变成语音通话，这个按钮将隐藏
        intent.putExtra("isShowBackIcon", isShowBackIcon);// 是否隐藏"切换到后台"按钮
        intent.putExtra("setBeautyStyle", setBeautyStyle.toJSONString());// 美颜设置
        intent.putExtra("videoFps", videoFps);
        intent.putExtra("videoBitrate", videoBitrate);
        intent.putExtra("buttons", buttons.toJSONString());// 各类显示
        intent.putExtra("isshowFloat",isshowFloat);// 1号代表开启
        intent.putExtra("isorientation",orientation);// 横竖屏
        intent.putExtra("strRoomId",strRoomId);
        intent.putExtra("privateMapKey",privateMapKey);
        intent.putExtra("setVideoRotation",setVideoRotation); // int 0-2  Angle 90// Angle 180
        intent.putExtra("videoEncoderRotation",videoEncoderRotation);
        intent.putExtra("videoResolutionMode",videoResolutionMode);
        intent.putExtra("isEnableVideo",isEnableVideo);

        intent.putExtra("minImageMode",minImageMode);
        intent.putExtra("maxImageMode",maxImageMode);
        intent.putExtra("isCall",isCall);

        intent.putExtra("AudioPath",AudioPath);

        intent.putExtra("enableVibrator",enableVibrator);
        intent.putExtra("enableAudio",enableAudio);
        intent.putExtra("hideTabVoice",hideTabVoice);
        intent.putExtra("enableGSensor",enableGSensor);

        // NEW_TASK is needed because the context may not be an activity; EXCLUDE_FROM_RECENTS
        // keeps the call screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mWXSDKInstance.getContext().startActivity(intent);
    }
    @JSMethod(uiThread = true)
    public void floatPermission(){
        Intent intents = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:"
                        + mWXSDKInstance.getContext().getPackageName()));
        mWXSDKInstance.getContext().startActivity(intents);
    }
    /**
     * activity生命周期
     */
    @Override
    public void onActivityResume() {
        // Overlay permission exists from API 23. The warning is pushed only while the floating
        // service is running without overlay permission and an openCall callback exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于23判断悬浮窗权限
            if (FloatingService.isStart&&!Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
                if(_jsCallback!=null){
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("code",-1);
                    jsonObject.put("msg","当前应用没有开启悬浮窗权限，无法使用悬浮窗功能，可以引导用户开通权限");
                    _jsCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        }
    }

    /**
     * activity生命周期
     */
    @Override
    public void onActivityPause() {
        // Same check as on resume, so a permission revoked while the app was visible is also
        // reported when it goes to the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于23判断悬浮窗权限
            if (FloatingService.isStart&&!Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
                if(_jsCallback!=null){
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("code",-1);
                    jsonObject.put("msg","当前应用没有开启悬浮窗权限，无法使用悬浮窗功能，可以引导用户开通权限");
                    _jsCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        }
    }
    @Override
    public void onActivityDestroy() {
        // Dismisses the floating window through a local broadcast and closes the call page through
        // the global "trtc_close" broadcast, then leaves any room this module joined. trtcCloud is
        // not cleared here.
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext())
                .sendBroadcast(new Intent(FloatingService.ACTION_DISMISS_FLOATING));
        Intent intent = new Intent();
        intent.setAction("trtc_close");
        intent.putExtra("state", "close");
        mWXSDKInstance.getContext().sendBroadcast(intent);
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("onRequestPermissions", "requestCode==="+requestCode);
        if(requestCode==1005){
            Log.i("onRequestPermissions", "requestCode==="+"grantResults.length====="+grantResults.length);
            if (grantResults.length>=1) {
                boolean cameraDenied=grantResults[0]!= PackageManager.PERMISSION_GRANTED;//摄像头
                // Result order follows the requested array, which is always camera then
                // microphone.
                boolean micDenied=grantResults[1]!= PackageManager.PERMISSION_GRANTED;//录音
                if(cameraDenied||micDenied){
                    Toast.makeText(mWXSDKInstance.getContext(), "需要开启权限摄像头/录音权限-才可以正常使用", Toast.LENGTH_SHORT).show();
                }else{
                    Log.i("onRequestPermissions", "requestCode==="+"通过权限检测");
                    // Resumes the openCall launch using the saved opendata.
                    openCarmer();
                }
            }
        }else if(requestCode==1006){
            if (grantResults.length>=1) {
                boolean micDenied=grantResults[0]!= PackageManager.PERMISSION_GRANTED;//麦克风
                if(micDenied){
                    Toast.makeText(mWXSDKInstance.getContext(), "需要开启权限麦克风权限-才可以正常使用", Toast.LENGTH_SHORT).show();
                }else{
                    Log.i("onRequestPermissions", "requestCode==="+"通过权限检测");
                    // Resumes joinRoom with the data saved before the permission request.
                    joinRoomData(joinDataJson);
                }
            }
        }
    }

    //判断权限是否申请
    @JSMethod(uiThread = false)
    public void checkPermission(JSCallback jsCallback) {
        //false为没有权限
        JSONObject json=new JSONObject();
        // Both values are false when the permission is missing or when the check itself fails. The
        // answer is delivered once.
        json.put("floatPermission",checkFloatPermission());
        json.put("backgroundStart",canBackgroundStart(mWXSDKInstance.getContext()));
        jsCallback.invoke(json);

    }
    /**
     * Queries the operation through reflection on checkOpNoThrow. Any exception, including a null
     * manager before KitKat, is swallowed and yields false.
     */
    private boolean canBackgroundStart(Context context) {
        int op = 10021; // >= 23
        AppOpsManager ops = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            Class<?> cls = ops.getClass();
            Method method = cls.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignored) {
        }
        return false;
    }
    /**
     * On M and later, calls Settings.canDrawOverlays reflectively, falling back to false on error.
     * From KitKat to L it queries AppOps; before KitKat it assumes permission.
     */
    private boolean checkFloatPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = false;
            try {
                //利用反射来判断悬浮窗权限是否开启
                Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (boolean) method.invoke(null, mWXSDKInstance.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getAppOps(mWXSDKInstance.getContext());
        } else {
            return true;
        }
    }
    /**
     * Calls AppOpsManager.checkOp reflectively and returns true only for MODE_ALLOWED. A missing
     * service, a missing method or any exception yields false.
     */
    private boolean getAppOps(Context context) {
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
            // Outside a Binder transaction, getCallingUid returns this process's own uid, so the
            // check concerns this app.
            checkOpArgs[1] = Binder.getCallingUid();
            checkOpArgs[2] = context.getPackageName();
            int mode = (int) method.invoke(appOps, checkOpArgs);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public String getVersion() {
        return "2022-04-20 版本";
    }

//*****************************************************以下状态涉及到 视频会议**********************************************************************


    /**
     * 加入语音会议房间
     *
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void joinRoom(JSONObject data, JSCallback jsCallback) {
        // Callback and data are saved before the permission check, so the code 1006 handler can
        // finish the join later.
        this.roomCallback = jsCallback;
        joinDataJson=data;
        if(checkAudioPermission()){
            joinRoomData(data);
        }
    }
    private JSONObject joinDataJson;
    private void joinRoomData(JSONObject data){

        // Validation failures return silently, without invoking any callback.
        Integer sdkAppId = getHaiwanVersion();//应用id

        Integer roomid = data.getIntValue("roomid"); // 会议房间号id 0 - 4294967294
        String userid = data.getString("userid"); // 用户id
        String usersig = data.getString("usersig"); // 用户userSig

        String mstrRoomId = data.getString("strRoomId"); // 字符串房间号
        String privateMapKey = data.getString("privateMapKey");
        // A room needs either roomid of at least 1 or a non-empty strRoomId. For example, roomid 0
        // with an empty strRoomId returns without joining.
        if(sdkAppId==null||TextUtils.isEmpty(userid)||TextUtils.isEmpty(usersig)||(roomid<1&&TextUtils.isEmpty(mstrRoomId))){
            return ;
        }
        // Reset so a later exit is reported as a normal leave unless a kick command arrives.
        isout=false;
        // The string room id takes precedence over the numeric one when both are given.
        if (!TextUtils.isEmpty(mstrRoomId)) {
            trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId,userid,usersig,mstrRoomId,privateMapKey,"");
        }else {
            trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId,userid,usersig,roomid,privateMapKey,"");
        }
        // A fresh listener replaces any previous one on the shared SDK singleton, so only the
        // latest join's callbacks receive events.
        trtcListener = new TRTCCloudListenerImpl(mWXSDKInstance.getContext());
        trtcCloud = TRTCCloud.sharedInstance(mWXSDKInstance.getContext());
        trtcCloud.setListener(trtcListener);

        // Local audio capture and speaker routing are set before enterRoom, so audio is sent as
        // soon as the room is joined.
        trtcCloud.startLocalAudio(2); //音频上行
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER); //默认扬声器
        // Roster starts with the local id; listener events then keep it in step with remote users.
        UserList_live=new JSONArray();
        UserList_live.add(userid);
        myuserid=userid;

        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        // Publishes the instance through TRTCCloudClass so the screen-capture methods can find it.
        TRTCCloudClass.setTrtcCloud(trtcCloud);
    }


    /**
     * 摄像头采集.视频会议
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void joinCaptureRoom(JSONObject data, JSCallback jsCallback) {

        // Same validation and room entry as joinRoomData, but with no permission check, no local
        // audio start and no speaker routing. Here enterRoom is called before the roster is reset.
        this.roomCallback = jsCallback;

        Integer sdkAppId = getHaiwanVersion();//应用id

        Integer roomid = data.getIntValue("roomid"); // 会议房间号id 0 - 4294967294
        String userid = data.getString("userid"); // 用户id
        String usersig = data.getString("usersig"); // 用户userSig
        String mstrRoomId = data.getString("strRoomId"); // 字符串房间号
        String privateMapKey = data.getString("privateMapKey");
        if(sdkAppId==null||TextUtils.isEmpty(userid)||TextUtils.isEmpty(usersig)||(roomid<1&&TextUtils.isEmpty(mstrRoomId))){
            return;
        }
        isout=false;
        if (!TextUtils.isEmpty(mstrRoomId)) {

            trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId,userid,usersig,mstrRoomId,privateMapKey,"");
        }else {
            trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId,userid,usersig,roomid,privateMapKey,"");
        }
        trtcListener = new TRTCCloudListenerImpl(mWXSDKInstance.getContext());
        trtcCloud = TRTCCloud.sharedInstance(mWXSDKInstance.getContext());
        trtcCloud.setListener(trtcListener);

        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);


        UserList_live=new JSONArray();
        UserList_live.add(userid);
        myuserid=userid;
        TRTCCloudClass.setTrtcCloud(trtcCloud);
    }

    /**
     * 屏幕采集
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void startScreenCapture(JSCallback jsCallback) {
        // Fixed encoder settings: 1280x720 portrait, 10 fps, bitrate 1200, and no automatic
        // resolution adjustment. They are sent on the sub stream, separate from the main camera
        // stream.
        TRTCCloudDef.TRTCVideoEncParam encParams=new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution=TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        encParams.videoResolutionMode=TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;//竖屏
        encParams.videoFps=10;//fps
        encParams.enableAdjustRes=false;//分辨率调整
        encParams.videoBitrate=1200;
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        // Uses the instance published by a join rather than this module's field, so it works from
        // any module instance after a join.
        TRTCCloud trtcCloud = TRTCCloudClass.getTrtcCloud();
        if (trtcCloud != null) {
            // Registers jsCallback as the screen-share callback, so later share events and
            // sub-stream changes are pushed to it with keep-alive.
            TRTCCloudClass.setCallback(jsCallback);
            trtcCloud.startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,
                    encParams, screenShareParams);
            JSONObject json=new JSONObject();
            json.put("code",0);
            json.put("msg","ok");
            jsCallback.invokeAndKeepAlive(json);
            return;
        }else{
            // Without a joined room, code 102 is reported once and no callback is registered.
            JSONObject json=new JSONObject();
            json.put("code",102);
            json.put("msg","未加入房间，无法共享屏幕");
            jsCallback.invoke(json);
        }
    }

    /**
     * 停止屏幕分享采集
     * @param
     */
    @JSMethod(uiThread = false)
    public void stopScreenCapture() {
        // Does nothing when no room has been joined.
        TRTCCloud trtcCloud = TRTCCloudClass.getTrtcCloud();
        if (trtcCloud != null) {
            trtcCloud.stopScreenCapture();
        }
    }

    /**
     * 暂停屏幕分享采集
     * @param
     */
    @JSMethod(uiThread = false)
    public void pauseScreenCapture() {
        // Does nothing when no room has been joined.
        TRTCCloud trtcCloud = TRTCCloudClass.getTrtcCloud();
        if (trtcCloud != null) {
            trtcCloud.pauseScreenCapture();
        }
    }

    /**
     * 恢复屏幕分享采集
     * @param
     */
    @JSMethod(uiThread = false)
    public void resumeScreenCapture() {
        // Does nothing when no room has been joined.
        TRTCCloud trtcCloud = TRTCCloudClass.getTrtcCloud();
        if (trtcCloud != null) {
            trtcCloud.resumeScreenCapture();
        }
    }


    /**
     * 退出房间.视频会议（语音视频混合）
     * @param
     */
    @JSMethod(uiThread = true)
    public void exitRoom() {
        // Clearing the field disables the audio controls, and isout stays false so onExitRoom
        // reports code 1. TRTCCloudClass keeps its own reference.
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud=null;
        }
    }




    /**
     * 开启或关闭音频上行
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void muteLocalAudio(JSONObject data, JSCallback jsCallback) {
        // mute 0 or a missing key turns local capture on; any other value turns it off. Nothing is
        // reported while no room is joined.
        int mute = data.getIntValue("mute");
        JSONObject result = new JSONObject();
        if (trtcCloud != null) {
            if (mute == 0) { //开启
                trtcCloud.startLocalAudio(2);
                result.put("code", 0);
                result.put("msg", "本地音频已开启");
                jsCallback.invokeAndKeepAlive(result);
            } else {
                trtcCloud.stopLocalAudio();
                //关闭音轨
                result.put("code", 1);
                result.put("msg", "本地音频已关闭");
                jsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * 切换扬声器/听筒
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void setAudioRoute(JSONObject data, JSCallback jsCallback) {
        // The route value goes straight to the SDK. 0 is reported as the speaker and every other
        // value as the earpiece.
        int route = data.getIntValue("route");
        JSONObject result = new JSONObject();
        if (trtcCloud != null) {
            if (route == 0) { //扬声器
                trtcCloud.setAudioRoute(route);
                result.put("code", 0);
                result.put("msg", "已开启扬声器");
                jsCallback.invokeAndKeepAlive(result);
            } else {
                trtcCloud.setAudioRoute(route);
                result.put("code", 1);
                result.put("msg", "已开启听筒");
                jsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * 开启或关闭音频来自谁
     * @param data
     * mute 0禁止发言 其他值开启发言
     * userid 用户id字符串，"all" 表示所有人
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void muteRemoteAudio(JSONObject data, JSCallback jsCallback) {
        // mute 0 is passed as the SDK's mute flag (true). For example, {userid:"all", mute:0}
        // silences every remote user with code 0, while a specific id gets code 1. An empty userid
        // returns without a callback.
        String userid = data.getString("userid");
        int mute = data.getIntValue("mute");
        JSONObject jsonObject = new JSONObject();
        if(TextUtils.isEmpty(userid)){
            return;
        }
        if (trtcCloud != null) {
            boolean all =userid.equals("all");
            if (all) {
                // 开启/关闭所有人发声
                trtcCloud.muteAllRemoteAudio(mute==0);
                jsonObject.put("code", 0);
                jsonObject.put("msg", mute==0?"禁止所有人发言":"开启所有人发言");
                jsCallback.invokeAndKeepAlive(jsonObject);
            }else{

                // 开启/关闭指定用户的声音
                trtcCloud.muteRemoteAudio(userid, mute==0);

                jsonObject.put("code", 1);
                jsonObject.put("msg",  mute==0?"禁止发言":"开启发言");
                jsCallback.invokeAndKeepAlive(jsonObject);
            }
        }
    }



    /**
     * 踢人
     * @param data
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void removeUser(JSONObject data, JSCallback jsCallback) {
        // Sends custom command id 2 with the target id's bytes (default charset), reliable and
        // unordered. Each receiver compares the payload with its own id in onRecvCustomCmdMsg and
        // exits. The result only reflects whether sending succeeded.
        String userId = data.getString("userid");
        JSONObject result=new JSONObject();
        if(TextUtils.isEmpty(userId)){
            return ;
        }
        if(trtcCloud!=null){
            //发送挂断命令(userid)
            boolean isSuccess =trtcCloud.sendCustomCmdMsg(2, userId.getBytes(), true, false);
            if(isSuccess){
                result.put("code", 0);
                result.put("msg", "踢出用户成功");
                jsCallback.invokeAndKeepAlive(result);
            }else{
                result.put("code", 1);
                result.put("msg", "踢出用户失败");
                jsCallback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * Microphone-only counterpart of checkPermission, using request code 1006. A pre-M failure
     * goes to roomCallback instead of _jsCallback.
     */
    private boolean checkAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if(ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)  !=
                    PackageManager.PERMISSION_GRANTED){
                perms.add(Manifest.permission.RECORD_AUDIO);
            }
            if(perms.size()!=0){
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 1006);
                return false;
            }
        }else{
            //检测录音权限
            boolean audioPermission = CheckAudioPermission.isVoicePermission();
            if (audioPermission) {
            } else {
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("code", "-1");
                    jsonObject.put("msg", "请到设置-应用权限管理中开启应用:麦克风权限，才可正常使用");
                }catch (Exception e){

                }
                Toast.makeText(mWXSDKInstance.getContext(), "请到设置-应用权限管理中开启应用:麦克风权限，才可正常使用", Toast.LENGTH_SHORT).show();
                roomCallback.invoke(jsonObject);
                return false;
            }
        }
        return true;
    }
    /**
     * Inner (non-static) class so it can read and update the module's roster, exit flag and SDK
     * field. Room events go to roomCallback with codes 0, 1, 2, 3 and 101 to 105. Screen-share
     * events go to the share callback with codes 101 to 104, so the same number means different
     * things on the two callbacks.
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {

        public TRTCCloudListenerImpl(Context context) {
            super();
        }

        @Override
        public void onEnterRoom(long elapsed) {
            // Logs the elapsed value the SDK passes and then reports code 0 with keep-alive.
            Log.i(TAG, "加入房间:elapsed===" + elapsed);
            JSONObject chatOut=new JSONObject();
            chatOut.put("code", 0);
            chatOut.put("msg", "进入房间成功");
            roomCallback.invokeAndKeepAlive(chatOut);
        }

        @Override
        public void onExitRoom(int reason) {
            Log.i(TAG, "离开房间:elapsed===" + reason);
            // isout distinguishes an exit forced by a received command (code 3) from any other
            // exit (code 1).
            if(isout){
                JSONObject chatOut=new JSONObject();
                chatOut.put("code", 3);
                chatOut.put("msg", "被踢出房间");
                roomCallback.invokeAndKeepAlive(chatOut);
            }else{
                JSONObject chatOut=new JSONObject();
                chatOut.put("code", 1);
                chatOut.put("msg", "离开房间成功");
                roomCallback.invokeAndKeepAlive(chatOut);

            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Appends without a duplicate check. JSONArray.remove on leave removes only the first
            // matching id.
            UserList_live.add(userId);
            JSONObject chatOut=new JSONObject();
            chatOut.put("code", 101);
            chatOut.put("msg", "有用户加入房间");
            chatOut.put("newsUserid", userId);
            chatOut.put("list",  UserList_live);
            roomCallback.invokeAndKeepAlive(chatOut);


        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {

            // The local user id stays first in the list and only remote ids are removed.
            UserList_live.remove(userId);//当前用户和加入用户
            JSONObject chatOut=new JSONObject();
            chatOut.put("code", 102);
            chatOut.put("msg", "有用户离开房间");
            chatOut.put("outUserid", userId);
            chatOut.put("list",  UserList_live);
            roomCallback.invokeAndKeepAlive(chatOut);

        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            JSONObject chatOut=new JSONObject();
            chatOut.put("code", 103);
            // Reported for any user id the SDK passes, local or remote, with the id in "userid".
            chatOut.put("msg", available?"本地音频已开启":"本地音频已关闭");
            chatOut.put("available", available);
            chatOut.put("userid", userId);
            roomCallback.invokeAndKeepAlive(chatOut);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {

            Log.e("SubStreamAvailable", "===开启屏幕共享后==0=");
            JSONObject chatOut=new JSONObject();
            // Main-stream video availability is reported as code 104 under "outUserid".
            chatOut.put("code", 104);
            chatOut.put("msg", "对方"+(available?"开启":"关闭")+"了屏幕共享");
            chatOut.put("outUserid", userId);
            chatOut.put("available", available);
            roomCallback.invokeAndKeepAlive(chatOut);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            Log.e("SubStreamAvailable", "===开启屏幕共享后==1=");
            JSONObject chatOut=new JSONObject();
            chatOut.put("code", 105);
            chatOut.put("msg", "对方"+(available?"开启":"关闭")+"了屏幕共享");
            chatOut.put("outUserid", userId);
            chatOut.put("available", available);
            roomCallback.invokeAndKeepAlive(chatOut);
            // Sub-stream changes are also sent to the screen-share callback, so the page that
            // started sharing sees remote sharing too.
            JSCallback shareCallback=TRTCCloudClass.getCallback();
            if(shareCallback!=null){
                shareCallback.invokeAndKeepAlive(chatOut);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {

            // Decoded with the default charset, matching the getBytes call in removeUser.
            String msg=new String(message); //自定义功能code
            // A payload equal to the local id, or the literal "all", makes this user exit with
            // isout set, so onExitRoom reports code 3.
            if(myuserid.equals(msg)){ //收到指令踢出当前用户
                if(trtcCloud!=null){
                    isout=true;
                    //退出房间，成功后可收到onExitRoom 回调
                    trtcCloud.exitRoom();
                    trtcCloud=null;
                }
            }
            if(msg.equals("all")){
                if(trtcCloud!=null){
                    isout=true;
                    //退出房间，成功后可收到onExitRoom 回调
                    trtcCloud.exitRoom();
                    trtcCloud=null;
                }
            }
            Log.i(TAG, "接收自定义消息===" + userId+"=="+"msg=="+msg);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.i(TAG, "错误:errCode===" + errCode+"===="+errMsg);
            JSONObject chatOut=new JSONObject();
            // Three known error codes get fixed text in "errMsg"; any other code passes the SDK
            // message through. Every error is reported as code 2 with the raw code in "errCode".
            if(errCode==-100013){ //欠费
                chatOut.put("code", 2);
                chatOut.put("msg", "错误原因");
                chatOut.put("errCode", errCode);
                chatOut.put("errMsg", "欠费导致服务暂停");
                roomCallback.invokeAndKeepAlive(chatOut);
            }else if(errCode==-102005){
                chatOut.put("code", 2);
                chatOut.put("msg", "错误原因");
                chatOut.put("errCode", errCode);
                chatOut.put("errMsg", "房间不存在");
                roomCallback.invokeAndKeepAlive(chatOut);
            }
            else if(errCode==-102003){
                chatOut.put("code", 2);
                chatOut.put("msg", "错误原因");
                chatOut.put("errCode", errCode);
                chatOut.put("errMsg", "签名错误");
                roomCallback.invokeAndKeepAlive(chatOut);
            }
            else{
                chatOut.put("code", 2);
                chatOut.put("msg", "错误原因");
                chatOut.put("errCode", errCode);
                chatOut.put("errMsg", errMsg);
                roomCallback.invokeAndKeepAlive(chatOut);
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            // Warnings are only logged and never reach JS.
            Log.i(TAG, "sdk callback onWarning");
        }

        /**
         * These overrides have empty bodies, so these SDK events produce no output to JS.
         */
        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {

        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        }

        public void onFirstVideoFrame(String userId, int streamType, int width) {
        }


        @Override
        public void onStartPublishCDNStream(int err, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int err, String errMsg) {
        }




        // 屏幕分享开始
        @Override
        public void onScreenCaptureStarted() {
            // Share lifecycle codes on the share callback: 101 started, 102 paused, 103 resumed,
            // 104 stopped. Each is sent only when startScreenCapture has registered a callback.
            Log.e("TRTCCloudListener", "==开始分享屏幕=");
            JSCallback shareCallback=TRTCCloudClass.getCallback();

            if(shareCallback!=null) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("code",101);
                jsonObject.put("msg","屏幕分享开启");
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
        }
        // 屏幕分享暂停
        @Override
        public void onScreenCapturePaused() {
            Log.e("TRTCCloudListener", "==暂停分享屏幕=");
            JSCallback shareCallback=TRTCCloudClass.getCallback();

            if(shareCallback!=null) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("code",102);
                jsonObject.put("msg","屏幕分享暂停");
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
        }

        // 屏幕分享恢复
        @Override
        public void onScreenCaptureResumed() {
            Log.e("TRTCCloudListener", "==恢复分享屏幕=");
            JSCallback shareCallback=TRTCCloudClass.getCallback();

            if(shareCallback!=null) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("code",103);
                jsonObject.put("msg","屏幕分享恢复");
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
        }

        // 屏幕分享停止
        @Override
        public void onScreenCaptureStopped(int reason) {
            // The reason argument is not included in the JSON sent to JS.
            Log.e("TRTCCloudListener", "==停止分享屏幕=");
            JSCallback shareCallback=TRTCCloudClass.getCallback();

            if(shareCallback!=null) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("code",104);
                jsonObject.put("msg","屏幕分享停止");
                shareCallback.invokeAndKeepAlive(jsonObject);
            }
        }

    }


}
