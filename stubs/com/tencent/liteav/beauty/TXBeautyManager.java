/* Stand-in for Tencent's TRTC SDK (its beauty filter is native code): keeps the style and levels set, which the
 * filter would apply to the camera picture. */
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int BEAUTY_STYLE_SMOOTH = 0;

    public int beautyStyle = BEAUTY_STYLE_SMOOTH;
    public float beautyLevel;
    public float whitenessLevel;
    public float ruddyLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(float ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }
}
