/*
 * Converts between the code-type names sent from JS and HmsScan constants through two parallel
 * arrays, turns bitmaps into JPEG base64 and back, and holds one shared notification-sound player.
 * initMediaPlayer must run before startMediaPlayer can play anything.
 */
package com.syvemex.uniplugin_hwscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.ByteArrayOutputStream;

public class HWScanUtils {

    /**
     * JS传入的码类型名称，与CODE_TYPES一一对应
     */
    private static final String[] CODE_TYPE_NAMES = {"ALL_SCAN_TYPE", "QRCODE_SCAN_TYPE", "AZTEC_SCAN_TYPE",
            "DATAMATRIX_SCAN_TYPE", "PDF417_SCAN_TYPE", "CODE39_SCAN_TYPE", "CODE93_SCAN_TYPE", "CODE128_SCAN_TYPE",
            "EAN13_SCAN_TYPE", "EAN8_SCAN_TYPE", "ITF14_SCAN_TYPE", "UPCCODE_A_SCAN_TYPE", "UPCCODE_E_SCAN_TYPE",
            "CODABAR_SCAN_TYPE"};
    /**
     * Same order as CODE_TYPE_NAMES; index i of each array describes the same type.
     */
    private static final int[] CODE_TYPES = {HmsScan.ALL_SCAN_TYPE, HmsScan.QRCODE_SCAN_TYPE, HmsScan.AZTEC_SCAN_TYPE,
            HmsScan.DATAMATRIX_SCAN_TYPE, HmsScan.PDF417_SCAN_TYPE, HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE,
            HmsScan.CODE128_SCAN_TYPE, HmsScan.EAN13_SCAN_TYPE, HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE,
            HmsScan.UPCCODE_A_SCAN_TYPE, HmsScan.UPCCODE_E_SCAN_TYPE, HmsScan.CODABAR_SCAN_TYPE};

    private static MediaPlayer mediaPlayer;

    /**
     * 码类型名称转为HmsScan码类型，未知名称为ALL_SCAN_TYPE
     */
    public static int searchCodeTypeWithStr(String codeType) {
        // Linear search. Example: "EAN8_SCAN_TYPE" is at index 9 and returns
        // HmsScan.EAN8_SCAN_TYPE; a null or unknown name falls through to ALL_SCAN_TYPE.
        for (int i = 0; i < CODE_TYPE_NAMES.length; i++) {
            if (CODE_TYPE_NAMES[i].equals(codeType)) {
                return CODE_TYPES[i];
            }
        }
        return HmsScan.ALL_SCAN_TYPE;
    }

    /**
     * HmsScan码类型转为码类型名称
     */
    public static String searchStrWithCodeType(int codeType) {
        // The first equal constant wins.
        for (int i = 0; i < CODE_TYPES.length; i++) {
            if (CODE_TYPES[i] == codeType) {
                return CODE_TYPE_NAMES[i];
            }
        }
        return "";
    }

    /**
     * scanType中的码类型名称转为HmsScan码类型
     */
    public static int[] scanTypeConversion(JSONArray scanType) {
        // One result per element, in order; an empty array gives an empty int[].
        int[] types = new int[scanType.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = searchCodeTypeWithStr(scanType.getString(i));
        }
        return types;
    }

    /**
     * 图片转为JPEG的base64（不含data:image/jpeg;base64,前缀）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP leaves out line breaks, so the text can follow a data: prefix directly.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * base64转为图片，可带data:...;base64,前缀
     */
    public static Bitmap base64ToBitmap(String base64) {
        // indexOf gives -1 when there is no comma, so substring(0) keeps the whole string; with
        // "data:image/jpeg;base64,X" only X is decoded.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 扫码提示音：设备默认的通知音
     */
    public static void initMediaPlayer(Context context) {
        // Created once per process; if MediaPlayer.create returns null, playing is skipped and the
        // next call tries again.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
    }

    public static void startMediaPlayer(boolean promptTone) {
        if (promptTone && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
