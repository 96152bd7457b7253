package com.pelnerex.ai.commonlib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the camera preview's aspect ratio (short side over long side, in
 * portrait). Mode 1 fits the preview inside the given space; mode 2 fills it, cropping the rest.
 */
public class AutoFitSurfaceView extends SurfaceView {

    private int mMode;
    private double mRatio;

    public AutoFitSurfaceView(Context context) {
        super(context);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int mode, double ratio) {
        mMode = mode;
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        int heightForWidth = (int) (width / mRatio);
        boolean byWidth = mMode == 2 ? heightForWidth >= height : heightForWidth <= height;
        if (byWidth) {
            setMeasuredDimension(width, heightForWidth);
        } else {
            setMeasuredDimension((int) (height * mRatio), height);
        }
    }
}
