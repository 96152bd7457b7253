package com.pelnerex.libfacexlive;

import android.content.res.AssetManager;

/**
 * Stand-in for the vendor's native face engine (liveness, detection, features, compare). It holds
 * only the members the app calls. It holds no licence and accepts none: both inits fail, and the
 * calls behind them answer as an uninitialised engine does.
 */
public class FaceLiveness {
    /** Result byte of a motion detection call made without a successful init. */
    private static final byte ERROR_NO_INIT = -101;

    public boolean LiveInit(AssetManager assets, int livenessThresLevel, float screenDetThres, int minFaceSize,
                            int threadNum, String licence, int type) {
        return false;
    }

    public void LiveUnInit() {
    }

    public int FaceMotionDetectionStart() {
        return ERROR_NO_INIT;
    }

    public byte[] FaceMotionDetectionInputData(byte[] img, int width, int height, int faceBoxX, int faceBoxY,
                                               int faceBoxWidth, int faceBoxHeight, int motionCode, boolean screenDet) {
        return new byte[]{ERROR_NO_INIT};
    }

    /** The run's fields as one line of name=value pairs. */
    public String GetLogs(String date, String orderNum, int actionId, String resultCode, String packageName,
                          String model, String osVersion, String appVersion, String sdkVersion) {
        return "date=" + date + "&orderNum=" + orderNum + "&actionId=" + actionId + "&resultCode=" + resultCode
                + "&package=" + packageName + "&model=" + model + "&os=" + osVersion + "&appVersion=" + appVersion
                + "&sdkVersion=" + sdkVersion;
    }

    public boolean RecInit(AssetManager assets, int minFaceSize, int threadNum, String licence, int type) {
        return false;
    }

    public void RecUnInit() {
    }

    /** No faces: [0]. */
    public int[] FaceDetect(byte[] img, int width, int height, int channel, boolean isCard) {
        return new int[]{0};
    }

    public int[] MaxFaceDet(byte[] img, int width, int height, int channel, boolean isCard) {
        return null;
    }

    public float[] GetFaceFeatures(byte[] img, int width, int height, int channel, int[] points) {
        return new float[0];
    }

    public double GetSimilarity(float[] feature1, float[] feature2) {
        return 0;
    }
}
