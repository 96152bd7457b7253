/*
 * Declares three engine interfaces: face features and comparison, card detection on camera frames,
 * and business-licence reading. Each of the three has its own init and release.
 */
package com.pelnerex.ai.selfai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * The components that OCRFactory hands to the video session: face detection and compare, ID card
 * detection on frames, and business-licence recognition.
 */
public interface Component {

    interface IDetectFaceHelper {
        /**
         * Takes the list from getAllFaceFeaturesAndPos, so one detection pass can feed several
         * checks without running detection again.
         */
        DeteFaceInsideResult checkDeteFaceInside(Rect rectIn, ArrayList<Pair<float[], Rect>> faceInfo);

        /**
         * The compareFace overloads accept either two feature vectors or two bitmaps; the bitmap
         * forms add either a small-image flag or a face limit.
         */
        boolean compareFace(float[] feat1, float[] feat2, double thresh);

        boolean compareFace(Bitmap bitmapSrc, Bitmap bitmapDst, double thresh, boolean isSmall);

        boolean compareFace(Bitmap bitmapSrc, Bitmap bitmapDst, int maxFaces, double thresh);

        boolean deteFaceInside(Rect rectIn, Rect rectDete);

        float[] getAllFaceFeatures(Bitmap bitmap, int maxFaces);

        ArrayList<Pair<float[], Rect>> getAllFaceFeaturesAndPos(Bitmap bitmap, int maxFaces);

        float[] getDeteFaceFeatures(Rect rectIn, Bitmap bitmap, int maxFacs);

        float[] getDeteFaceFeatures(Rect rectIn, ArrayList<Pair<float[], Rect>> faceInfo);

        Pair<float[], Rect> getMaxFaceFeaturesAndPos(Bitmap bitmap, boolean isSmall);

        double getSimilarity(float[] feat1, float[] feat2);

        void init(Context context, int minFaceSize, int threadCount);

        void release();
    }

    interface IOCRDetection {
        /**
         * begin returns nothing, so detection results come back through the CallBack given to
         * init.
         */
        void begin(boolean stopDeteTmp, boolean isFront, long per, Bitmap bitmap, byte[] data, int timeoutMillis);

        void stop();

        void init(Context context, boolean autoScan, float blurThres, OCRDetection.CallBack callBack);

        void release();
    }

    interface IBLService {
        void init(Context context, String project);

        /**
         * The result comes back through the listener, since the call returns nothing.
         */
        void detectBL(Bitmap bitmap, BLService.BLDetectListener listener);

        void release();
    }
}
