/*
 * Draws a dimmed overlay with a transparent rectangular window, optionally with a tip line and an
 * icon below it. The show methods store the rectangle, colors and text in fields and call
 * invalidate. onDraw reads MODE_DRAW to choose what to paint: it clears everything, fills the
 * background color, strokes the border, then clears the rectangle's interior.
 */
package com.pelnerex.santilib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MaskView extends View {

    /**
     * These are the values of MODE_DRAW; any other value, such as the -1 set on dismiss, draws
     * only a cleared canvas.
     */
    public final int DRAW_RECT = 1;
    public final int DRAW_RECT_RESULT_OK = 2;

    public Paint mPaint;
    public Rect mRect;
    public Paint mClearPaint;
    public Paint mTextPaint;
    public int mbackgroundColor;
    public int MODE_DRAW;
    public Bitmap mIcon;
    public int mImageWidth;
    public int mImagetHeight;
    public String mResultTip;
    public int mTipTop;

    public int mRectWidth;
    public int mRectHeight;

    public MaskView(Context context) {
        super(context);
        initView();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * All constructors run this, and mClearPaint uses CLEAR so anything drawn with it becomes
     * transparent.
     */
    public void initView() {
        mPaint = new Paint();
        mClearPaint = new Paint();
        mTextPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Reads getWidth and getHeight, so it gives meaningful bounds only after layout. On a
     * 1080-wide view, margins of 100 and 100 give a rect from 100 to 980 and mRectWidth 880.
     */
    public void showFloatRectBymargin(int backgroundColor, int color, int marginLeft,
            int marginTop, int marginRight, int marginBottom, int l) {
        MODE_DRAW = DRAW_RECT;
        mbackgroundColor = backgroundColor;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(l);
        mRect = new Rect(marginLeft, marginTop, getWidth() - marginRight,
                getHeight() - marginBottom);

        mRectWidth = getWidth() - marginLeft - marginRight;
        mRectHeight = getHeight() - marginTop - marginBottom;

        invalidate();
    }

    public void showFloatRectBySize(int backgroundColor, int color, int left, int top,
            int width, int height, int l) {
        MODE_DRAW = DRAW_RECT;
        mbackgroundColor = backgroundColor;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(l);

        mRect = new Rect(left, top, width + left, height + top);

        mRectWidth = width;
        mRectHeight = height;

        invalidate();
    }

    /**
     * Keeps the existing mRect and mbackgroundColor, which onDraw still uses in result mode, so a
     * rectangle comes from an earlier call. An iconId of -1 means no icon, and mPaint's color is
     * replaced so the border uses backColor.
     */
    public void showRectResult(int backColor, int iconId, int wx, int hx, String showString,
            int textColor, float textSize, int marginTop) {
        MODE_DRAW = DRAW_RECT_RESULT_OK;
        mImageWidth = wx;
        mImagetHeight = hx;
        mPaint.setColor(backColor);

        if (iconId != -1) {
            mIcon = BitmapFactory.decodeResource(getResources(), iconId);
        } else {
            mIcon = null;
        }
        mResultTip = showString;
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTipTop = marginTop;
        invalidate();
    }
    
    /**
     * Unlike showRectResult, it also sets the rectangle from top, left, wx and hx, with wx and hx
     * also sizing the icon. It fixes the border width at 10 and the tip gap at 50.
     */
    public void showRectResultText(int backColor, int iconId, int top,int left, int wx, int hx, String showString,
        int textColor, float textSize) {
    MODE_DRAW = DRAW_RECT_RESULT_OK;
    mImageWidth = wx;
    mImagetHeight = hx;
    mPaint.setColor(backColor);

    if (iconId != -1) {
        mIcon = BitmapFactory.decodeResource(getResources(), iconId);
    } else {
        mIcon = null;
    }
    mResultTip = showString;
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(10);
    mTextPaint.setColor(textColor);
    mTextPaint.setTextSize(textSize);
    mTipTop = 50;
    mRect = new Rect(left, top, wx+left, hx+top);
    invalidate();
}

    public void dissmissFloatRec() {
        MODE_DRAW = -1;
        invalidate();
    }

    public int getmRectWidth() {
        return mRectWidth;
    }

    public int getmRectHeight() {
        return mRectHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(mClearPaint);
        switch (MODE_DRAW) {
            case DRAW_RECT:
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                // The stroke is centered on the edges, so clearing the filled interior erases its
                // inner half; with width 10, about 5 pixels of border remain outside.
                canvas.drawRect(mRect, mClearPaint);
                break;
            case DRAW_RECT_RESULT_OK:
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                canvas.drawRect(mRect, mClearPaint);

                int widthText = (int) mTextPaint.measureText(mResultTip);
                // Centers the tip horizontally, halving (width - text width) with integer division
                // before it becomes a float.
                float x = (getWidth() - widthText) / 2;

                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // The baseline sits mTipTop below the rectangle's bottom, plus the ascent less the
                // descent.
                float yText = mRect.bottom + mTipTop
                        + (Math.abs(fm.ascent) - fm.descent);
                canvas.drawText(mResultTip, x, yText, mTextPaint);

                if (mIcon != null) {
                    // The icon sits left of the text with a gap of mTipTop/2, top-aligned with the
                    // tip area: x 400, width 60 and mTipTop 40 give left 320, right 380.
                    Rect destRect = new Rect((int) x - mImageWidth - mTipTop / 2,
                            mRect.bottom + mTipTop, (int) x - mTipTop / 2, mRect.bottom
                                    + mTipTop + mImagetHeight);
                    canvas.drawBitmap(mIcon, null, destRect, mPaint);
                }

                break;
            default:
                break;
        }
    }

    public int getMODE_DRAW() {
        return MODE_DRAW;
    }
}
