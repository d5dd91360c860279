/* Stand-in for Huawei Scan Kit's HmsScanAnalyzerOptions (the kit is not served by any registry): what to look for. */
package com.huawei.hms.ml.scan;

/** The code types to look for (HmsScan flags, 0 = all) and whether the picture is a still photo. */
public class HmsScanAnalyzerOptions {
    public final int mode;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int mode;
        private boolean photoMode;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int moreType : moreTypes) {
                mode |= moreType;
            }
            return this;
        }

        /** The stand-in has one scan screen, so every view type shows it. */
        public Creator setViewType(int viewType) {
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, photoMode);
        }
    }
}
