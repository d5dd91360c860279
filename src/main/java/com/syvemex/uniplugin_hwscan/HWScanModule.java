/*
 * Exposes barcode scanning and generation to the JS side. generatingCode returns a rendered code
 * image directly. hwScan stores the callback and options, checks camera and, if needed, image-read
 * permission, and then reaches toScanPage either at once or through onRequestPermissionsResult.
 * toScanPage starts a scan page chosen by scanMode, and results come back through onActivityResult
 * by request code, through the MyReceiver broadcast, or synchronously in Base64 mode. Every result
 * is sent through mCallback with invokeAndKeepAlive, so hwScan must run before results arrive, and
 * one callback can fire many times.
 */
package com.syvemex.uniplugin_hwscan;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;

public class HWScanModule extends UniModule {

    private final String TAG = "HWScanModule";
    /**
     * Request code for the default scan page; onActivityResult reads the SCAN_RESULT parcelable
     * only for this code.
     */
    private final int REQUEST_CODE_SCAN = 100;
    /**
     * Callback from the most recent hwScan call, shared by onActivityResult, the Base64 path and
     * MyReceiver.
     */
    private UniJSCallback mCallback;
    /**
     * Options from the last hwScan call whose map carried scanOptions; a later call without that
     * key keeps the previous options.
     */
    private JSONObject scanOptions;

    final int CAMERA_REQ_CODE = 2231;  //权限请求码
    /**
     * Set to 2 when showPhotoAlbum is true, and later calls do not set it back to 1.
     */
    int PERMISSIONS_LENGTH = 1;

    /**
     * Created and registered on the first customizedMode scan, then unregistered in
     * onActivityDestroy.
     */
    private MyReceiver receiver;

    /**
     * 开启自定义界面扫码码
     */
    final int CUSTOMIZED_SCAN = 4373;
    /**
     * 开启多处理扫码
     *
     */
    public final int MULTIPROCESSOR_SCAN = 4374;

    /**
     * 开启BITMAP扫码
     *
     */
    final int BITMAP_SCAN = 4375;
    /**
     * Prepended to the encoded bitmap so the returned photo string is a data URI.
     */
    private final String prefixStr = "data:image/jpeg;base64,";

    /**
     * Checks for width and height first, then non-empty content, then non-empty codeType, and
     * answers the first failure with only a msg; on success it answers msg success plus the photo
     * data URI.
     */
    @UniJSMethod(uiThread = true)
    public void generatingCode(JSONObject map, UniJSCallback callback) {

        JSONObject data = new JSONObject();
        if (map.containsKey("width") && map.containsKey("height")) {
            if (map.containsKey("content") && !TextUtils.isEmpty(map.getString("content"))) {
                if (map.containsKey("codeType") && !TextUtils.isEmpty(map.getString("codeType"))) {
                    String content = map.getString("content");
                    int width = map.getIntValue("width");
                    int height = map.getIntValue("height");
                    // Maps the type name to the numeric code type that buildBitmap expects.
                    int codeType = HWScanUtils.searchCodeTypeWithStr(map.getString("codeType"));
                    try {
                        Bitmap bitmap = ScanUtil.buildBitmap(content, codeType, width, height, null);
                        String base64 = prefixStr + HWScanUtils.bitmapToBase64(bitmap);
                        data.put("msg", "success");
                        data.put("photo", base64);
                        callback.invokeAndKeepAlive(data);
                    } catch (WriterException e) {
                        e.printStackTrace();
                        // An encoding failure is reported as an ordinary callback with the
                        // exception message, so the caller must check msg.
                        data.put("msg", e.getMessage());
                        callback.invokeAndKeepAlive(data);
                    }


                } else {
                    data.put("msg", "codeType不能为空");
                    callback.invokeAndKeepAlive(data);
                }
            } else {
                data.put("msg", "content不能为空");
                callback.invokeAndKeepAlive(data);
            }
        } else {
            data.put("msg", "请传入生成码的宽高");
            callback.invokeAndKeepAlive(data);
        }


    }

    /**
     * Later results for this scan go to the callback passed here, including those from activities
     * started after a permission prompt.
     */
    @UniJSMethod(uiThread = true)
    public void hwScan(JSONObject map, UniJSCallback callback) {
        Log.d(TAG, "hwScan: " + map);
        mCallback = callback;
        if (map != null) {
            if (map.containsKey("scanOptions")) {
                scanOptions = map.getJSONObject("scanOptions");
            }
        }

        // Set for options such as {scanOptions:{scanTypeOptions:{showPhotoAlbum:true}}}, which
        // then also require permission to read images.
        Boolean isNeedPhotoFlag = false; //需要读取相册权限标记位

        if (scanOptions != null && scanOptions.containsKey("scanTypeOptions")) {
            JSONObject scanTypeOptions = scanOptions.getJSONObject("scanTypeOptions");
            if (scanTypeOptions.containsKey("showPhotoAlbum")) {
                if (scanTypeOptions.getBooleanValue("showPhotoAlbum")) {
                    isNeedPhotoFlag = true;
                    PERMISSIONS_LENGTH = 2;
                }

            }
        }

        // The module context is cast to Activity because permission requests and
        // startActivityForResult need one.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        if (isNeedPhotoFlag) {


            Boolean isCameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            Boolean isReadMediaImagesGranted;


            // From Android 13, reading images uses READ_MEDIA_IMAGES instead of
            // READ_EXTERNAL_STORAGE, so the permission checked depends on the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isReadMediaImagesGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;

                if (isCameraGranted && isReadMediaImagesGranted) {
                    toScanPage();
                } else {
                    // Every request uses CAMERA_REQ_CODE and lists CAMERA first, which is the only
                    // entry onRequestPermissionsResult inspects.
                    PermissionControler.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES
                    }, CAMERA_REQ_CODE);
                }


            } else {
                isReadMediaImagesGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (isCameraGranted && isReadMediaImagesGranted) {
                    toScanPage();
                } else {
                    PermissionControler.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, CAMERA_REQ_CODE);
                }
            }
        } else {
            Boolean isCameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;



            if (isCameraGranted) {
                toScanPage();
            } else {
                PermissionControler.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            }
        }


    }

    /**
     * Kept across default-mode scans, so types stay set on it until the next setHmsScanTypes call
     * overwrites them.
     */
    private HmsScanAnalyzerOptions.Creator creator;

    @UniJSMethod(uiThread = true)
    public void showToast(String content) {
        Toast toast = Toast.makeText(mUniSDKInstance.getContext(), content,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The default page's resultCode is not checked; a callback is sent only when the intent
        // holds a SCAN_RESULT parcelable.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (data != null) {
                //处理扫描结果

                if (scanOptions.containsKey("promptTone") && scanOptions.getBooleanValue("promptTone")) {
                    // Plays the tone prepared by initMediaPlayer in toScanPage.
                    HWScanUtils.startMediaPlayer(scanOptions.getBooleanValue("promptTone"));
                }


                HmsScan scanResult = data.getParcelableExtra("SCAN_RESULT");

                if (scanResult != null) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", scanResult.getOriginalValue());


                    mCallback.invokeAndKeepAlive(jsonObject);
                }


            }
        }

        if(requestCode == CUSTOMIZED_SCAN){
            if (resultCode == Activity.RESULT_OK && data != null) {
                JSONObject json = new JSONObject();
                json.put("result", data.getStringExtra("result"));

                // The image itself is carried in the static
                // ScanSizeConfig.customScanImageResultBase64 rather than the intent, and it is
                // cleared after copying so a later result cannot reuse it.
                if (!TextUtils.isEmpty(data.getStringExtra("pothoPath"))) {
                    json.put("pothoPath", data.getStringExtra("pothoPath") == null ? "" : data.getStringExtra("pothoPath"));
                    json.put("photo", ScanSizeConfig.customScanImageResultBase64);
                    ScanSizeConfig.customScanImageResultBase64 = "";
                }

                if (data.getStringExtra("codeTypeData") != null && !TextUtils.isEmpty(data.getStringExtra("codeTypeData"))) {
                    // codeTypeData arrives as a JSON string and is parsed into a nested object.
                    json.put("codeTypeData", JSONObject.parseObject(data.getStringExtra("codeTypeData")));
                }

                mCallback.invokeAndKeepAlive(json);

            }
        }

        if (requestCode == MULTIPROCESSOR_SCAN) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                JSONObject json = new JSONObject();

                // The list flag says whether result is a string list or a single string.
                if(data.getBooleanExtra("list",false)){
                    Log.d(TAG, "onActivityResult: " + data.getStringArrayListExtra("result"));
                    json.put("result", data.getStringArrayListExtra("result"));
                }else{
                    json.put("result", data.getStringExtra("result"));
                }



                mCallback.invokeAndKeepAlive(json);

            }


        }

        if (requestCode == BITMAP_SCAN) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                // A fresh creator is used here, so gallery decoding does not inherit types set on
                // the shared field.
                HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                HmsScan[] hmsScans;
                int[] resultScanType = new int[0];
                if (scanOptions.containsKey("scanType")) {
                    // Unlike toScanPage, this conversion is not limited to Android N and later.
                    resultScanType = HWScanUtils.scanTypeConversion(scanOptions.getJSONArray("scanType"));
                }
                if (resultScanType.length > 0) {
                    //输出结果类型：ScanType = scanTypes[0],所有需要识别的码类型：scanTypes；
                    creator.setHmsScanTypes(resultScanType[0], resultScanType);
                } else {
                    //设置识别的格式
                    creator.setHmsScanTypes(HmsScan.ALL_SCAN_TYPE);
                }
                try {
                    // An IOException while loading the picked image is only printed, and the JS
                    // side receives no callback.
                    Bitmap scanBitmap = MediaStore.Images.Media.getBitmap(mUniSDKInstance.getContext().getContentResolver(), data.getData());
                    hmsScans = ScanUtil.decodeWithBitmap(mUniSDKInstance.getContext(), scanBitmap, creator.setPhotoMode(true).create());
                    // Only the first decoded code is returned, and only when its original value is
                    // non-empty; otherwise nothing is sent.
                    if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                        JSONObject json = new JSONObject();
                        json.put("result", hmsScans[0].getOriginalValue());
                        mCallback.invokeAndKeepAlive(json);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQ_CODE) {
            // Only the first grant result, CAMERA, is checked. A denial sends nothing back to the
            // JS side, and a denied image permission still leads to the scan page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toScanPage();
            }
        }
    }


    /**
     * Does nothing if scanOptions is null or scanMode matches none of the five case-sensitive
     * names; note BitmapMode and Base64 start with capitals.
     */
    private void toScanPage() {
        if (scanOptions != null) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            if ("defaultMode".equals(scanOptions.getString("scanMode"))) {
                if (scanOptions.containsKey("promptTone") && scanOptions.getBooleanValue("promptTone")) {
                    // Prepares the player here so onActivityResult can play the tone once a result
                    // arrives.
                    HWScanUtils.initMediaPlayer(activity);
                }
                if (creator == null) {
                    creator =  new HmsScanAnalyzerOptions.Creator();
                }
                int[] scanType = new int[0];
                if (scanOptions.containsKey("scanType")) {
                    // Below Android N, scanType is ignored and all code types are recognised.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        scanType = HWScanUtils.scanTypeConversion(scanOptions.getJSONArray("scanType"));
                    }
                }

                // With one type it is both the output and the recognised type; with [a, b], a is
                // the output type and both a and b are recognised.
                if (scanType.length > 0) {
                    if (scanType.length == 1) {
                        creator.setHmsScanTypes(scanType[0]);
                    } else {
                        //输出结果类型：ScanType = scanTypes[0],所有需要识别的码类型：scanTypes；
                        creator.setHmsScanTypes(scanType[0], scanType);
                    }
                } else {
                    //设置识别的格式

                    creator.setHmsScanTypes(HmsScan.ALL_SCAN_TYPE);
                }


                //扫码UI设置为默认的界面UI
                HmsScanAnalyzerOptions options = creator.setViewType(1).create();

                ScanUtil.startScan(activity, REQUEST_CODE_SCAN, options);
            } else if ("customizedMode".equals(scanOptions.getString("scanMode"))) {


                // Registering only when receiver is null keeps a single registration, so repeated
                // scans do not deliver each broadcast twice.
                if (receiver == null) {
                    receiver = new MyReceiver();
                    //加入action
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The not-exported flag limits the receiver to broadcasts sent from
                            // within this app.
                            activity.registerReceiver(receiver, new IntentFilter(MyReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            activity.registerReceiver(receiver, new IntentFilter(MyReceiver.ACTION));
                        }

                    } catch (Exception e) {
                        // A registration failure is only printed; the scan still starts, and
                        // results then come only through onActivityResult.
                        e.printStackTrace();
                    }
                }


                Intent intent = new Intent();
                // Options travel as a JSON string that the activity can parse back.
                intent.putExtra("scanOptions", JSON.toJSONString(scanOptions));
                intent.setClass(mUniSDKInstance.getContext(), CustomizedActivity.class);
                activity.startActivityForResult(intent, CUSTOMIZED_SCAN);
            } else if ("multiProcessorMode".equals(scanOptions.getString("scanMode"))) {
                Intent intent = new Intent();
                intent.putExtra("scanOptions", JSON.toJSONString(scanOptions));
                intent.putExtra("mode", MulitiprocessorActivity.MULTI_MODE);
                intent.setClass(mUniSDKInstance.getContext(), MulitiprocessorActivity.class);
                activity.startActivityForResult(intent, MULTIPROCESSOR_SCAN);
            } else if ("BitmapMode".equals(scanOptions.getString("scanMode"))) {
                // Opens the image picker; the chosen image's URI returns to onActivityResult under
                // BITMAP_SCAN.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, BITMAP_SCAN);
            } else if ("Base64".equals(scanOptions.getString("scanMode"))) {
                //识别传入的base64图片
                String base64 = scanOptions.getString("pictureBase64");
                Log.d(TAG, "onRequestPermissionsResult: " + base64 + scanOptions);
                Bitmap scanBitmap = HWScanUtils.base64ToBitmap(base64);
                // Decodes synchronously on the calling thread and recognises all types, whatever
                // scanType says; no activity result is involved.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(activity, scanBitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).setPhotoMode(true).create());

                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    JSONObject json = new JSONObject();
                    json.put("result", hmsScans[0].getOriginalValue());
                    mCallback.invokeAndKeepAlive(json);
                }
            }
        }
    }


    /**
     * 根据指定的图片路径清除图片
     */
    @UniJSMethod(uiThread = true)
    public void clearCacheWithFilePath(String filePath, UniJSCallback callback) {
        JSONObject jsonObject = new JSONObject();

        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            if (filePath.contains("file://")) {
                filePath = filePath.substring(7, filePath.length());
            }

            boolean delete = new File(filePath).delete();

            Log.d(TAG, "clearCacheWithFilePath: " + filePath);
            Log.d(TAG, "结果: " + delete);
            jsonObject.put("result", delete);
        }else{
            jsonObject.put("result", false);
        }
        callback.invokeAndKeepAlive(jsonObject);
    }


    @Override
    public void onActivityDestroy() {

        if (receiver != null) {
            // Uses the module context, the Activity that toScanPage registered the receiver on.
            mUniSDKInstance.getContext().unregisterReceiver(receiver); //取消广播接受者
        }
        super.onActivityDestroy();
    }

    /********************** 注册广播接收者，用于监听自定义扫码成功或失败  Start **********************/
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Also the action of the IntentFilter used when registering, so senders must broadcast
         * this exact string.
         */
        public static final String ACTION = "com.syvemex.uniplugin_hwscan.HWScanModule.MyReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // Broadcasts that arrive before any hwScan call has set a callback are dropped.
            if (mCallback != null) {
                if (TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject();
                    json.put("result", result);
                    json.put("errCode", intent.getIntExtra("code", -1));
                    json.put("errorMsg", intent.getStringExtra("errorMsg"));

                    mCallback.invokeAndKeepAlive(json);


                } else {
                    JSONObject json = new JSONObject();
                    json.put("result", result);

                    if (intent.getStringExtra("codeTypeData") != null && !TextUtils.isEmpty(intent.getStringExtra("codeTypeData"))) {
                        json.put("codeTypeData", JSONObject.parseObject(intent.getStringExtra("codeTypeData")));
                    }

                    if (intent.getStringExtra("pothoPath") != null && !TextUtils.isEmpty(intent.getStringExtra("pothoPath"))) {
                        json.put("pothoPath", intent.getStringExtra("pothoPath"));
                    }

                    mCallback.invokeAndKeepAlive(json);
                }
            }
        }
    }
    /**********************   end   **********************/
}
