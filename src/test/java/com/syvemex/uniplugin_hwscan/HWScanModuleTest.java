/*
 * Exercises HWScanModule through the calls the host page makes: generatingCode, hwScan in each
 * scan mode, the permission request before a scan, clearCacheWithFilePath and showToast. hwScan
 * starts a screen for result under a request code that depends on the mode; a test pops that
 * intent from the host's shadow, builds the screen itself when it needs one, feeds it a bitmap,
 * and passes the screen's result back to module.onActivityResult. Code images come from
 * ScanUtil.buildBitmap or from generatingCode, and picked photos are PNG streams registered on the
 * content resolver. Every answer lands in the js list through one callback.
 */
package com.syvemex.uniplugin_hwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Native graphics mode gives bitmaps real pixels, which drawing, encoding and decoding codes
 * depend on; the PickedPhotos shadow is registered here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HWScanModuleTest.PickedPhotos.class)
public class HWScanModuleTest {
    /** Robolectric's getBitmap answers a blank bitmap; this reads the picked photo as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedPhotos {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream read is the one photo() registered for this URI.
            return BitmapFactory.decodeStream(cr.openInputStream(url));
        }
    }


    private Activity activity;
    private HWScanModule module;
    private final List<JSONObject> js = new ArrayList<>();
    /**
     * Both invoke paths append to js in arrival order; a payload that is not a JSONObject fails
     * with ClassCastException.
     */
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            js.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add((JSONObject) data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        module = new HWScanModule();
        // The module starts screens and asks for permissions through this instance, which is why
        // they are read back from shadowOf(activity).
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    private JSONObject last() {
        return js.get(js.size() - 1);
    }

    private String generate(String content, String codeType) {
        // fastjson accepts the unquoted keys; content and codeType go in through fluentPut so any
        // text fits, such as the space in the QR case. A non-"success" msg fails the calling test
        // here.
        module.generatingCode(JSON.parseObject("{width:300,height:300}").fluentPut("content", content)
                .fluentPut("codeType", codeType), callback);
        assertEquals("success", last().getString("msg"));
        return last().getString("photo");
    }

    private static Bitmap code(String content, int type) throws Exception {
        // A 300 by 300 code image built by the SDK with no extra options, apart from the module
        // under test.
        return ScanUtil.buildBitmap(content, type, 300, 300, null);
    }

    private void hwScan(String scanOptions) {
        // Granting both permissions first sends hwScan straight to its screen instead of a
        // permission request. scanOptions is spliced in as JSON text, so it must be a JSON object
        // literal itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        module.hwScan(JSON.parseObject("{scanOptions:" + scanOptions + "}"), callback);
    }

    /** The next screen the module started, checked for its request code. */
    private Intent started(int requestCode) {
        // Null when nothing was started for result, which fails with NullPointerException on the
        // next line.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private Uri photo(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the code's pixels reach the decoder unchanged; the quality argument
        // has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The URI ends in the encoded byte count, so photos of different sizes get different URIs;
        // two photos that encode to the same length would share one.
        Uri uri = Uri.parse("content://media/external/images/media/" + out.size());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /**
     * The scan screen's first child inside R.id.rim is its RemoteView; onFrame hands it the bitmap
     * as the frame to analyse.
     */
    private static void frame(Activity screen, Bitmap frame) {
        ((RemoteView) ((ViewGroup) screen.findViewById(R.id.rim)).getChildAt(0)).onFrame(frame);
    }

    @Test
    public void generatingCodeReturnsAPhotoOfTheCode() {
        // One QR code whose text holds non-ASCII characters and a space, and one EAN-13 number.
        for (String[] c : new String[][]{{"扫码 支付", "QRCODE_SCAN_TYPE"},
                {"6901234567892", "EAN13_SCAN_TYPE"}}) {
            String photo = generate(c[0], c[1]);
            assertTrue(photo.startsWith("data:image/jpeg;base64,"));
            // Decoding the returned photo with every scan type allowed shows that both the text
            // and the code type survive; the expected type is the module's own mapping from the
            // type name.
            HmsScan[] scans = ScanUtil.decodeWithBitmap(activity, HWScanUtils.base64ToBitmap(photo),
                    new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).create());
            assertEquals(c[0], scans[0].getOriginalValue());
            assertEquals(HWScanUtils.searchCodeTypeWithStr(c[1]), scans[0].getScanType());
        }
    }

    @Test
    public void generatingCodeNamesWhatIsMissing() {
        // Each call leaves out one input, width, then content (empty), then codeType, and the
        // message names that one.
        module.generatingCode(JSON.parseObject("{height:300,content:'a',codeType:'QRCODE_SCAN_TYPE'}"), callback);
        assertEquals("请传入生成码的宽高", last().getString("msg"));
        module.generatingCode(JSON.parseObject("{width:300,height:300,content:'',codeType:'QRCODE_SCAN_TYPE'}"), callback);
        assertEquals("content不能为空", last().getString("msg"));
        module.generatingCode(JSON.parseObject("{width:300,height:300,content:'a'}"), callback);
        assertEquals("codeType不能为空", last().getString("msg"));
    }

    @Test
    public void base64ModeReadsAGeneratedCode() {
        String photo = generate("base64 text", "QRCODE_SCAN_TYPE");
        // The generated photo goes straight back in as pictureBase64, and the answer arrives with
        // no screen or onActivityResult step.
        hwScan(new JSONObject().fluentPut("scanMode", "Base64").fluentPut("pictureBase64", photo).toJSONString());
        assertEquals("base64 text", last().getString("result"));
    }

    @Test
    public void bitmapModePicksAnImageAndReadsItsCode() throws Exception {
        hwScan("{scanMode:'BitmapMode',scanType:['EAN13_SCAN_TYPE']}");
        // BitmapMode opens the picker with ACTION_PICK under request code 4375; the picked URI
        // comes back as the result intent's data.
        assertEquals(Intent.ACTION_PICK, started(4375).getAction());
        module.onActivityResult(4375, Activity.RESULT_OK,
                new Intent().setData(photo(code("6901234567892", HmsScan.EAN13_SCAN_TYPE))));
        assertEquals("6901234567892", last().getString("result"));
    }

    @Test
    public void defaultModeStartsTheScanScreenAndReturnsItsResult() {
        hwScan("{scanMode:'defaultMode',scanType:['QRCODE_SCAN_TYPE']}");
        assertEquals(ScanKitActivity.class.getName(), started(100).getComponent().getClassName());
        // The scan screen answers with an HmsScan under the SCAN_RESULT extra; its original value
        // becomes result.
        module.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("scanned", HmsScan.QRCODE_SCAN_TYPE)));
        assertEquals("scanned", last().getString("result"));
    }

    @Test
    public void customizedModeReturnsTheCodeTheCameraSees() throws Exception {
        hwScan("{scanMode:'customizedMode',scanType:['QRCODE_SCAN_TYPE']}");
        Intent intent = started(4373);
        assertEquals(CustomizedActivity.class.getName(), intent.getComponent().getClassName());
        // The options reach the screen as a JSON string extra with scanType still an array.
        assertEquals("QRCODE_SCAN_TYPE", JSON.parseObject(intent.getStringExtra("scanOptions")).getJSONArray("scanType").getString(0));
        // Built here from the recorded intent, apart from the host, so its result is handed to the
        // module by hand further down.
        Activity screen = Robolectric.buildActivity(CustomizedActivity.class, intent).setup().get();
        // Without showPhotoAlbum the album button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.img_btn).getVisibility());

        // A CODE128 frame is ignored because only QR codes were asked for; the screen finishes
        // only when a QR frame arrives.
        frame(screen, code("not a QR code", HmsScan.CODE128_SCAN_TYPE));
        assertFalse(screen.isFinishing());
        frame(screen, code("camera text", HmsScan.QRCODE_SCAN_TYPE));
        assertTrue(screen.isFinishing());
        module.onActivityResult(4373, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("camera text", last().getString("result"));
        assertEquals("QRCODE_SCAN_TYPE", last().getJSONObject("codeTypeData").getString("codeType"));
        // A camera scan leaves pothoPath unset; the album case below fills it.
        assertNull(last().get("pothoPath"));
    }

    @Test
    public void customizedModeReadsAPickedPhotoOrSendsAnError() throws Exception {
        hwScan("{scanMode:'customizedMode',scanTypeOptions:{showPhotoAlbum:true}}");
        Activity screen = Robolectric.buildActivity(CustomizedActivity.class, started(4373)).setup().get();
        // With showPhotoAlbum the button is shown, and clicking it starts ACTION_PICK for result
        // from the scan screen rather than the host.
        screen.findViewById(R.id.img_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // An all-white 200 by 200 image holds no code, so it drives the failure path.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(blank)));
        // The error answer is checked after the main looper has run, and the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, last().getIntValue("errCode"));
        assertEquals("图片中未识别到码", last().getString("errorMsg"));
        assertFalse(screen.isFinishing());

        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(photo(code("album text", HmsScan.DATAMATRIX_SCAN_TYPE))));
        module.onActivityResult(4373, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("album text", last().getString("result"));
        assertEquals("DATAMATRIX_SCAN_TYPE", last().getJSONObject("codeTypeData").getString("codeType"));
        assertTrue(last().getString("photo").startsWith("data:image/jpeg;base64,"));
        String path = last().getString("pothoPath");
        assertTrue(new File(path.substring(7)).exists());
        // The static field that held the picked image's Base64 is empty once the result has been
        // delivered.
        assertEquals("", ScanSizeConfig.customScanImageResultBase64);
    }

    @Test
    public void multiProcessorModeReturnsEveryCodeInTheFrame() throws Exception {
        hwScan("{scanMode:'multiProcessorMode'}");
        Intent intent = started(4374);
        assertEquals(MulitiprocessorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("mode", 0));
        Activity screen = Robolectric.buildActivity(MulitiprocessorActivity.class, intent).setup().get();
        // A 700 by 300 white canvas with two 300-pixel codes at x 0 and x 400 leaves a 100-pixel
        // gap between them, so both lie in one frame.
        Bitmap two = Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(two);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code("first", HmsScan.QRCODE_SCAN_TYPE), 0, 0, null);
        canvas.drawBitmap(code("second", HmsScan.QRCODE_SCAN_TYPE), 400, 0, null);
        frame(screen, two);
        module.onActivityResult(4374, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // With two codes result is an array in no fixed order, hence containsAll; with one code
        // below it is a plain string.
        List<Object> result = last().getJSONArray("result");
        assertEquals(2, result.size());
        assertTrue(result.containsAll(Arrays.asList("first", "second")));

        // A new screen from the same intent, since the first has already delivered its result.
        screen = Robolectric.buildActivity(MulitiprocessorActivity.class, intent).setup().get();
        frame(screen, code("only", HmsScan.QRCODE_SCAN_TYPE));
        module.onActivityResult(4374, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("only", last().getString("result"));
    }

    @Test
    public void withoutPermissionHwScanAsksAndTheGrantOpensTheScan() {
        // With no permission granted, a scan that shows the album asks for camera and image
        // reading under request code 2231.
        module.hwScan(JSON.parseObject("{scanOptions:{scanMode:'multiProcessorMode',scanTypeOptions:{showPhotoAlbum:true}}}"), callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2231, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES),
                Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission dialog as an activity started for result with that
        // request code; once it is taken nothing else is queued, so no scan screen has started.
        started(2231);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Both grants (0 is PERMISSION_GRANTED) let the held-back scan start under 4374.
        module.onRequestPermissionsResult(2231, request.requestedPermissions, new int[]{0, 0});
        started(4374);

        // A fresh activity and module for a second request; without the album only the camera is
        // asked for.
        setUp();
        module.hwScan(JSON.parseObject("{scanOptions:{scanMode:'multiProcessorMode'}}"), callback);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void hwScanWithoutOptionsOrScanModeStartsNothing() {
        // The camera is granted so a missing permission cannot be why nothing starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // null params, and options without scanMode, are both dropped: no screen and no answer.
        module.hwScan(null, callback);
        hwScan("{promptTone:true}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(js.isEmpty());
    }

    @Test
    public void clearCacheWithFilePathDeletesTheFile() throws Exception {
        File file = File.createTempFile("scan", ".jpg");
        module.clearCacheWithFilePath("file://" + file.getAbsolutePath(), callback);
        assertTrue(last().getBooleanValue("result"));
        assertFalse(file.exists());
        module.clearCacheWithFilePath("file://" + file.getAbsolutePath(), callback);
        assertFalse(last().getBooleanValue("result"));
        module.clearCacheWithFilePath("", callback);
        assertFalse(last().getBooleanValue("result"));
    }

    @Test
    public void showToastShowsItsText() {
        module.showToast("scan done");
        assertEquals("scan done", ShadowToast.getTextOfLatestToast());
    }
}
