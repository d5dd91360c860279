/*
 * Camera scan screen driven by the JSON in the "scanOptions" extra: scanType names become HmsScan
 * formats for the camera view, and the first recognised code finishes the activity through
 * returnResult. With scanTypeOptions.showPhotoAlbum set, an album image can also be picked and
 * decoded. A hit saves the image to the cache directory, stores its base64 data URL in
 * ScanSizeConfig and returns the code with the file path. A miss sends a broadcast with error code
 * 1 and keeps the screen open. Every result carries the raw value, a JSON string with the code
 * type name, and a photo path that is null for camera scans.
 */
package com.syvemex.uniplugin_hwscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义扫码界面：相机识别scanType中的码，showPhotoAlbum时可从相册选图识别
 */
public class CustomizedActivity extends Activity {

    /**
     * Request code that onActivityResult checks to recognise the album pick.
     */
    private final int REQUEST_CODE_PHOTO = 4376;
    /**
     * 相册图片中未识别到码的错误码
     */
    private final int NO_CODE_IN_PHOTO = 1;
    private final String prefixStr = "data:image/jpeg;base64,";
    /**
     * Stays empty when no scanType is given, so only ALL_SCAN_TYPE is passed as the format.
     */
    private int[] scanType = new int[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized);

        // The extra must hold a JSON object, since containsKey is called on the parsed value
        // without a null check.
        JSONObject scanOptions = JSONObject.parseObject(getIntent().getStringExtra("scanOptions"));
        if (scanOptions.containsKey("scanType")) {
            scanType = HWScanUtils.scanTypeConversion(scanOptions.getJSONArray("scanType"));
        }

        RemoteView remoteView = new RemoteView.Builder().setContext(this).setFormat(HmsScan.ALL_SCAN_TYPE, scanType).build();
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first of the recognised codes is returned, and returning finishes the
                // activity.
                returnResult(result[0], null);
            }
        });
        ((FrameLayout) findViewById(R.id.rim)).addView(remoteView);

        View photoAlbum = findViewById(R.id.img_btn);
        JSONObject scanTypeOptions = scanOptions.getJSONObject("scanTypeOptions");
        // getBooleanValue gives false when the key is absent, which hides the button.
        if (scanTypeOptions != null && scanTypeOptions.getBooleanValue("showPhotoAlbum")) {
            photoAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_PHOTO);
                }
            });
        } else {
            photoAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the screen as it is.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(HmsScan.ALL_SCAN_TYPE, scanType).setPhotoMode(true).create());
                if (hmsScans.length > 0) {
                    //选取的图片存入缓存，路径返回给JS，可用clearCacheWithFilePath清除
                    File file = new File(getCacheDir(), "scan_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // Set before returning so the module can read it after this activity finishes.
                    ScanSizeConfig.customScanImageResultBase64 = prefixStr + HWScanUtils.bitmapToBase64(bitmap);
                    returnResult(hmsScans[0], "file://" + file.getAbsolutePath());
                } else {
                    // A broadcast instead of a result keeps the activity open, so the user can
                    // scan again or pick another image.
                    Intent intent = new Intent(HWScanModule.MyReceiver.ACTION);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("code", NO_CODE_IN_PHOTO);
                    intent.putExtra("errorMsg", "图片中未识别到码");
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                // Read, decode or file-write failures are only logged, and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    private void returnResult(HmsScan hmsScan, String pothoPath) {
        JSONObject codeTypeData = new JSONObject();
        // An unknown type maps to an empty name.
        codeTypeData.put("codeType", HWScanUtils.searchStrWithCodeType(hmsScan.getScanType()));
        Intent intent = new Intent();
        intent.putExtra("result", hmsScan.getOriginalValue());
        intent.putExtra("codeTypeData", codeTypeData.toJSONString());
        intent.putExtra("pothoPath", pothoPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
