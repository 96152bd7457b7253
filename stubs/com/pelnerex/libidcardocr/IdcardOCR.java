package com.pelnerex.libidcardocr;

import android.content.res.AssetManager;

/**
 * Stand-in for the vendor's native ID card OCR engine (JNI). It holds only the members that the OCR
 * module calls. It accepts no licence, so Init always fails and every detection call answers
 * -101 ("not initialised"); it recognises nothing. The log builders join their fields, one line
 * "index=value" each, leaving out null fields.
 */
public class IdcardOCR {
    private static final byte NOT_INITIALISED = -101;

    public boolean Init(AssetManager assets, String licence) {
        return false;
    }

    public int IdcardDetectionStart() {
        return NOT_INITIALISED;
    }

    public void IdcardDetectionStop() {
    }

    public byte[] GetTextRecResults(int type) {
        return new byte[0];
    }

    public byte[] IdcardDetRecInputDataYUV(int type, byte[] data, int width, int height, int boxX, int boxY,
            int boxWidth, int boxHeight, boolean detText, boolean flag2, boolean flag3, float blurThreshold,
            int orientation) {
        return new byte[]{NOT_INITIALISED};
    }

    public byte[] IdcardDetRecInputDataRGBA(int type, byte[] data, int width, int height, int channels, int boxX,
            int boxY, int boxWidth, int boxHeight, boolean detText, boolean flag2, boolean flag3, float blurThreshold) {
        return new byte[]{NOT_INITIALISED};
    }

    public int[] IdcardDetRecPosInputDataRGBA(int type, byte[] data, int width, int height, int channels, int boxX,
            int boxY, int boxWidth, int boxHeight, boolean detText, boolean flag2, boolean flag3, float blurThreshold) {
        return new int[]{NOT_INITIALISED};
    }

    public String GetLogs(String... fields) {
        return join(fields);
    }

    public String GetIdcardFrontLogs(String... fields) {
        return join(fields);
    }

    public String GetIdcardBackLogs(String... fields) {
        return join(fields);
    }

    public String GetBankLogs(String... fields) {
        return join(fields);
    }

    private static String join(String[] fields) {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) log.append(i).append('=').append(fields[i]).append('\n');
        }
        return log.toString();
    }
}
