/*
 * Wraps the solrevan face helper to do three jobs: pull face feature vectors with their rectangles
 * out of bitmaps, test whether a detected face lies strictly inside a given frame, and compare two
 * faces by a similarity score against a threshold. init must run before feature extraction, which
 * returns null while faceHelper is null. release uninitialises the helper so a later init can
 * rebuild it. Bitmaps are converted to RGBA pixels for the list-based calls, with a maxFaces of 0
 * treated as 4. checkDeteFaceInside writes into one reused result object, so callers get the same
 * instance back on every call.
 */
package com.pelnerex.ai.selfai.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;
import com.pelnerex.ai.selfai.util.ImageUtils;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * 实现检测人脸组件
 */

public class DetectFaceHelper implements Component.IDetectFaceHelper {

    public final String TAG = DetectFaceHelper.class.getSimpleName();
    public com.pelnerex.ai.finance.solrevan.DetectFaceHelper faceHelper;
    /**
     * A single result object reused by checkDeteFaceInside. It stays null until the first call
     * with a non-null list.
     */
    public DeteFaceInsideResult deteFaceInsideResult;

    @Override
    public DeteFaceInsideResult checkDeteFaceInside(Rect rectIn, ArrayList<Pair<float[], Rect>> faceInfo) {
        // A null list returns the previous result unchanged, or null if there has been none yet.
        if (faceInfo != null) {
            if (deteFaceInsideResult == null) {
                deteFaceInsideResult = new DeteFaceInsideResult();
            } else {
                // Reset so that features from an earlier call don't remain when no face matches.
                // An empty list returns this reset result, with inside false and features null.
                deteFaceInsideResult.setFaceFeatures(null);
                deteFaceInsideResult.setInside(false);
            }
            // The first face strictly inside rectIn wins and stops the loop. Each earlier
            // non-matching face sets inside to false, and pairs with a null rectangle, or any pair
            // when rectIn is null, are skipped.
            for (Pair<float[], Rect> pair : faceInfo) {
                Rect rectDete = pair.component2();
                if (rectDete != null && rectIn != null) {
                    // Same strict containment test as deteFaceInside.
                    if (
                            rectDete.left > rectIn.left &&
                                    rectDete.top > rectIn.top &&
                                    rectDete.bottom < rectIn.bottom &&
                                    rectDete.right < rectIn.right) {
                        deteFaceInsideResult.setInside(true);
                        deteFaceInsideResult.setFaceFeatures(pair.component1());
                        break;
                    } else {
                        deteFaceInsideResult.setInside(false);
                    }
                }
            }
        }
        return deteFaceInsideResult;
    }

    @Override
    public boolean compareFace(float[] feat1, float[] feat2, double thresh) {
        // Only a score above thresh passes. For example, with thresh 0.6 a score of exactly 0.6
        // returns false.
        double score = getSimilarity(feat1, feat2);
        LogUtils.e(TAG, "compareFace:" + score);
        return score > thresh;
    }

    @Override
    public boolean compareFace(Bitmap bitmapSrc, Bitmap bitmapDst, double thresh, boolean isSmall) {
        // Compares the largest face found in each bitmap. If the source has none, the destination
        // is never processed and the result is false.
        Pair<float[], Rect> srcFaceInfo = getMaxFaceFeaturesAndPos(bitmapSrc, isSmall);
        if (srcFaceInfo != null) {
            float[] feat1 = srcFaceInfo.component1();
            Pair<float[], Rect> dstFaceInfo = getMaxFaceFeaturesAndPos(bitmapDst, isSmall);
            if (dstFaceInfo != null) {
                float[] feat2 = dstFaceInfo.component1();
                return compareFace(feat1, feat2, thresh);
            }
        }
        return false;
    }

    @Override
    public boolean compareFace(Bitmap bitmapSrc, Bitmap bitmapDst, int maxFaces, double thresh) {
        // Uses the first face from each bitmap. If either side yields no features, getSimilarity
        // returns 0, which fails any threshold of 0 or more.
        float[] srcFeat = getAllFaceFeatures(bitmapSrc, maxFaces);
        float[] dstFeat = getAllFaceFeatures(bitmapDst, maxFaces);
        return compareFace(srcFeat, dstFeat, thresh);
    }

    @Override
    public boolean deteFaceInside(Rect rectIn, Rect rectDete) {
        if (rectDete != null && rectIn != null) {
            // The comparisons are strict, so a face touching the frame's edge counts as outside.
            // For example, with frame (0,0,100,100), a face at (10,10,50,50) is inside, while one
            // at (0,10,50,50) shares the left edge and is not.
            if (
                    rectDete.left > rectIn.left &&
                            rectDete.top > rectIn.top &&
                            rectDete.bottom < rectIn.bottom &&
                            rectDete.right < rectIn.right) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public float[] getAllFaceFeatures(Bitmap bitmap, int maxFaces) {
        ArrayList<Pair<float[], Rect>> faceInfoList = getAllFaceFeaturesAndPos(bitmap, maxFaces);
         // Takes the first entry in whatever order the native helper returned them; an empty list
         // gives null.
         if (faceInfoList != null && faceInfoList.size() > 0) {
            return faceInfoList.get(0).component1();
         }
        return null;
    }

    @Override
    public ArrayList<Pair<float[], Rect>> getAllFaceFeaturesAndPos(Bitmap bitmap, int maxFaces) {
        ArrayList<Pair<float[], Rect>> faceInfo = null;
        if (faceHelper != null) {
            try {
                // 0 means the default of 4 faces; any other value, including a negative one, is
                // passed through unchanged.
                if (maxFaces == 0) {
                    maxFaces = 4;
                }
                faceInfo = faceHelper.getAllFaceFeaturesAndPos(ImageUtils.getPixelsRgba(bitmap), bitmap.getWidth(),
                        bitmap.getHeight(), maxFaces);
            } catch (Exception e) {
                // Errors, including a null bitmap failing inside the try, are logged and
                // swallowed, so the caller just gets null.
                LogUtils.e(TAG, "获取人脸特征错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return faceInfo;
    }

    @Override
    public float[] getDeteFaceFeatures(Rect rectIn, Bitmap bitmap, int maxFacs) {
        float[] faceFeatures = null;
        if (faceHelper != null) {
            if (maxFacs == 0) {
                maxFacs = 4;
            }
            // Unlike getAllFaceFeaturesAndPos, this call has no try block, so exceptions from
            // pixel conversion or the native helper reach the caller.
            ArrayList<Pair<float[], Rect>> faceInfo = faceHelper.getAllFaceFeaturesAndPos(ImageUtils.getPixelsRgba(bitmap), bitmap.getWidth(),
                    bitmap.getHeight(), maxFacs);
            faceFeatures = getDeteFaceFeatures(rectIn, faceInfo);
        }
        return faceFeatures;
    }

    @Override
    public float[] getDeteFaceFeatures(Rect rectIn, ArrayList<Pair<float[], Rect>> faceInfo) {
        float[] faceFeatures = null;
        if (faceInfo != null) {
            for (Pair<float[], Rect> pair : faceInfo) {
                Rect rectDete = pair.component2();
                // Returns the features of the first face strictly inside rectIn, or null if none
                // is.
                if (deteFaceInside(rectIn, rectDete)) {
                    faceFeatures = pair.component1();
                    break;
                }
            }
        }
        return faceFeatures;
    }

    @Override
    public Pair<float[], Rect> getMaxFaceFeaturesAndPos(Bitmap bitmap, boolean isSmall) {
        if (faceHelper != null) {
            // Hands the bitmap over directly, with no RGBA conversion and no maxFaces default.
            return faceHelper.getMaxFaceFeaturesAndPos(bitmap, isSmall);
        }
        return null;
    }

    @Override
    public double getSimilarity(float[] feat1, float[] feat2) {
        // Either vector being null gives a similarity of 0.
        if (feat1 != null && feat2 != null) {
            return faceHelper.getSimilarity(feat1, feat2);
        }
        return 0;
    }

    @Override
    public void init(Context context, int minFaceSize, int threadCount) {
        // A repeated init with other settings is ignored until release.
        if (faceHelper == null){
            faceHelper = new com.pelnerex.ai.finance.solrevan.DetectFaceHelper();
            faceHelper.init(context, minFaceSize, threadCount);
        }
    }

    @Override
    public void release() {
        // Uninitialises the native helper before dropping it so a later init creates a new one; a
        // second release is a no-op.
        if (faceHelper != null){
            faceHelper.unInit();
            faceHelper = null;
        }
    }
}
