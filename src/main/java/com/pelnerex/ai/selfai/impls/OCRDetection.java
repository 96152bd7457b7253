/*
 * Throttles camera preview frames into the ID card detector from the ocr.standard package. begin
 * drops frames that arrive within per milliseconds of the last accepted one, arms detection for
 * the front or back side, then feeds a copy of the frame with a scan rectangle. The detector and
 * activity are static, shared by every instance, and begin does nothing useful until init has been
 * called with an AppCompatActivity. release stops detection and clears both.
 */
package com.pelnerex.ai.selfai.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.selfai.Component;

import java.util.Arrays;

/**
 * 身份证包装类 方法实现
 */

public class OCRDetection implements Component.IOCRDetection {

    /**
     * Time of the last accepted frame. It starts at 0, so the first frame always passes the
     * throttle.
     */
    public long mDectIdCardTimer;
    public static AppCompatActivity activity;
    public static com.pelnerex.ai.ocr.standard.detect.OCRDetection detectIdCard;
    public Rect rect;


    /**
     * 检测身份证
     */
    private void detectIdCard(Bitmap bitmap, byte[] data) {
        // SDK未初始化，调用无效
        if (detectIdCard == null) {
            return;
        }
        // 扫描框位置
        if (rect == null) {
            // The default scan area is the whole frame inset by one pixel, for example
            // (1,1,639,479) for a 640x480 bitmap. It is computed once from the first frame and
            // kept even if later frames differ in size.
            rect = new Rect(1, 1, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        }
        try {
            // Passes a copy, so later changes the caller makes to its buffer don't reach the
            // detector.
            byte[] dataTmp = Arrays.copyOf(data, data.length);
            detectIdCard.onPreviewFrameRGB(dataTmp, bitmap.getWidth(), bitmap.getHeight(),rect);
        } catch (Exception e) {
            LogUtils.e(activity.getClass().getSimpleName(),"detectIdCard:" + e.getMessage());
        }

    }

    @Override
    public void begin(boolean stopDeteTmp, boolean isFront, long per,
                      Bitmap bitmap, byte[] data, int timeoutMillis) {
        // 隔长时间进行一次检测
        if (System.currentTimeMillis() < mDectIdCardTimer + per) {
            return;
        }
        mDectIdCardTimer = System.currentTimeMillis();
        // 检测 正面 背面
        if (!stopDeteTmp && detectIdCard != null) {
            com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type type;

            if (isFront){
                type = com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_FRONT;
            }else {
               type =  com.pelnerex.ai.ocr.standard.detect.OCRDetection.Type.ID_CARD_BACK;
            }

            try {
                // Called again on every accepted frame, not only once per scan.
                detectIdCard.startDet(type, timeoutMillis, true);
            } catch (Exception e){
                LogUtils.e(activity.getClass().getSimpleName(),"startDetectIdCard:" + e.getMessage());
            }
        }
        // 检测 身份证
        detectIdCard(bitmap, data);
    }

    @Override
    public void stop() {
        if (detectIdCard != null){
            detectIdCard.stopDet();
        }
    }

    @Override
    public void init(Context context, boolean autoScan, float blurThres, com.pelnerex.ai.ocr.standard.detect.OCRDetection.CallBack callBack) {
        // The cast throws ClassCastException if the context is not an AppCompatActivity. Each init
        // replaces the shared static detector.
        activity = (AppCompatActivity) context;
        detectIdCard = new com.pelnerex.ai.ocr.standard.detect.OCRDetection(activity, callBack, autoScan);
        detectIdCard.setBlurThres(blurThres);
    }

    @Override
    public void release() {
        // Stop runs before the detector is nulled, because stop needs it to call stopDet.
        stop();
        detectIdCard = null;
        activity = null;
    }
}
