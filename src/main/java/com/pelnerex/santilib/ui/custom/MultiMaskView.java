/*
 * Layers up to four independent mask configurations over one view, each a slot in listMode with
 * its own rectangle, paints, mode and tip. The show methods fill one slot and make it current.
 * onDraw clears an offscreen ARGB bitmap and fills it with the current slot's background color if
 * any slot is visible. For each slot it then strokes the border and clears the interior, and
 * finally draws the bitmap onto the view's canvas. Cutting the windows in a separate bitmap lets
 * CLEAR leave transparent pixels there before the result is composited.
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

import java.util.ArrayList;
import java.util.List;

public class MultiMaskView extends View {

    public final int DRAW_RECT = 1;
    public final int DRAW_RECT_RESULT_OK = 2;
    /**
     * This is the number of slots created in initView; show calls with an index of this or above
     * return without changes.
     */
    public final int MAX_SUPER = 4;

    public Paint mClearPaint;
    /**
     * This is the offscreen target for all drawing, created by initCanvas, which must run before
     * the first onDraw since onDraw draws into mCanvas.
     */
    public Bitmap mDisplayBitmap;
    public Canvas mCanvas;
    public Paint mBitmapPaint;

    public List<ModeConfig> listMode;
    /**
     * Holds the slot last set by a show method, whose background color is used for the whole
     * overlay.
     */
    public int mCurIndexFlag;

    /**
     * Per-slot state mirroring the fields MaskView keeps for its single rectangle. MODE_DRAW
     * starts at 0, so a new slot stays hidden until shown.
     */
    class ModeConfig {
        public Paint mPaint;
        public Rect mRect;

        public Paint mTextPaint;
        public int mbackgroundColor = 0;
        public int MODE_DRAW;
        public Bitmap mIcon;
        public int mImageWidth;
        public int mImagetHeight;
        public String mResultTip;
        public int mTipTop;
        public int mRectWidth;
        public int mRectHeight;

        public ModeConfig() {
            mPaint = new Paint();
            mTextPaint = new Paint();
            mRect = new Rect();
        }
    }

    public MultiMaskView(Context context) {
        super(context);
        initView();
    }

    public MultiMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        mBitmapPaint = new Paint();

        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        listMode = new ArrayList<>();
        for (int i = 0; i < MAX_SUPER; i ++) {
            listMode.add(new ModeConfig());
        }
    }

    /**
     * The bitmap is drawn at 0,0 unscaled, so its size sets how much of the view the overlay
     * covers.
     */
    public void initCanvas(int width, int height) {
        mDisplayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDisplayBitmap);
    }

    public void showFloatRectBymargin(int index, int backgroundColor, int color, int marginLeft,
            int marginTop, int marginRight, int marginBottom, int l) {

        if (index >= MAX_SUPER) {
            return;
        }

        mCurIndexFlag = index;
        listMode.get(mCurIndexFlag).MODE_DRAW = DRAW_RECT;
        listMode.get(mCurIndexFlag).mbackgroundColor = backgroundColor;
        listMode.get(mCurIndexFlag).mPaint.setColor(color);
        listMode.get(mCurIndexFlag).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(mCurIndexFlag).mPaint.setStrokeWidth(l);
        // Depends on the laid-out view size: margins of 50 on a 600-high view give top 50, bottom
        // 550 and height 500.
        listMode.get(mCurIndexFlag).mRect = new Rect(marginLeft, marginTop, getWidth()
                - marginRight, getHeight() - marginBottom);

        listMode.get(mCurIndexFlag).mRectWidth = getWidth() - marginLeft - marginRight;
        listMode.get(mCurIndexFlag).mRectHeight = getHeight() - marginTop - marginBottom;

        invalidate();
    }

    public void showFloatRectBySize(int index, int backgroundColor, int color, int left,
            int top, int width, int height, int l) {

        if (index >= MAX_SUPER) {
            return;
        }

        mCurIndexFlag = index;
        listMode.get(mCurIndexFlag).MODE_DRAW = DRAW_RECT;
        listMode.get(mCurIndexFlag).mbackgroundColor = backgroundColor;
        listMode.get(mCurIndexFlag).mPaint.setColor(color);
        listMode.get(mCurIndexFlag).mPaint.setStyle(Paint.Style.STROKE);
        listMode.get(mCurIndexFlag).mPaint.setStrokeWidth(l);

        listMode.get(mCurIndexFlag).mRect = new Rect(left, top, width + left, height + top);

        listMode.get(mCurIndexFlag).mRectWidth = width;
        listMode.get(mCurIndexFlag).mRectHeight = height;

        invalidate();
    }

    /**
     * Leaves the slot's rectangle and background as earlier calls set them. The border color
     * becomes backColor, and an iconId of -1 clears the icon.
     */
    public void showRectResult(int index, int backColor, int iconId, int wx, int hx,
            String showString, int textColor, float textSize, int marginTop) {
        if (index >= MAX_SUPER) {
            return;
        }

        mCurIndexFlag = index;
        listMode.get(mCurIndexFlag).MODE_DRAW = DRAW_RECT_RESULT_OK;
        listMode.get(mCurIndexFlag).mImageWidth = wx;
        listMode.get(mCurIndexFlag).mImagetHeight = hx;
        listMode.get(mCurIndexFlag).mPaint.setColor(backColor);

        if (iconId != -1) {
            listMode.get(mCurIndexFlag).mIcon = BitmapFactory.decodeResource(getResources(),
                    iconId);
        } else {
            listMode.get(mCurIndexFlag).mIcon = null;
        }
        listMode.get(mCurIndexFlag).mResultTip = showString;
        listMode.get(mCurIndexFlag).mTextPaint.setColor(textColor);
        listMode.get(mCurIndexFlag).mTextPaint.setTextSize(textSize);
        listMode.get(mCurIndexFlag).mTipTop = marginTop;
        invalidate();
    }

    /**
     * Out-of-range indices are ignored but the view still redraws, and mode 0 hides the slot.
     */
    public void dissmissFloatRec(int index) {
        if (index > -1 && index < listMode.size()) {
            listMode.get(index).MODE_DRAW = 0;
        }
        invalidate();
    }

    public int getmRectWidth(int index) {
        return listMode.get(index).mRectWidth;
    }

    public int getmRectHeight(int index) {
        return listMode.get(index).mRectHeight;
    }

    @Override
    public void onDraw(Canvas canvasView) {
        super.onDraw(canvasView);
        mCanvas.drawPaint(mClearPaint);

        // The background is filled once and only when at least one slot has a non-zero mode, so
        // with all slots dismissed the bitmap stays fully transparent.
        boolean isCanvasEnable = false;
        for (ModeConfig item : listMode) {
            if (item.MODE_DRAW != 0) {
                isCanvasEnable = true;
            }
        }

        if (isCanvasEnable) {
            mCanvas.drawColor(listMode.get(mCurIndexFlag).mbackgroundColor);
        }

        // Slots are handled in index order, so a later slot's cleared interior also erases any
        // earlier slot's border inside it, while a later border is drawn over earlier windows.
        for (int i = 0; i < listMode.size(); i++) {
            switch (listMode.get(i).MODE_DRAW) {
                case DRAW_RECT:
                    mCanvas.drawRect(listMode.get(i).mRect, listMode.get(i).mPaint);
                    mCanvas.drawRect(listMode.get(i).mRect, mClearPaint);
                    break;
                case DRAW_RECT_RESULT_OK:
                    mCanvas.drawRect(listMode.get(i).mRect, listMode.get(i).mPaint);
                    // Clearing after stroking leaves only the outer half of the border, since the
                    // stroke is centered on the rectangle's edges.
                    mCanvas.drawRect(listMode.get(i).mRect, mClearPaint);

                    int widthText = (int) listMode.get(i).mTextPaint
                            .measureText(listMode.get(i).mResultTip);
                    float x = (getWidth() - widthText) / 2;
                    Paint.FontMetrics fm = listMode.get(i).mTextPaint.getFontMetrics();
                    // The tip layout matches MaskView: text is centered on the view width with its
                    // baseline mTipTop plus ascent minus descent below the rectangle, and the icon
                    // sits to its left with a mTipTop/2 gap.
                    float yText = listMode.get(i).mRect.bottom + listMode.get(i).mTipTop
                            + (Math.abs(fm.ascent) - fm.descent);

                    mCanvas.drawText(listMode.get(i).mResultTip, x, yText,
                            listMode.get(i).mTextPaint);
                    if (listMode.get(i).mIcon != null) {
                        Rect destRect = new Rect(
                                (int) x - listMode.get(i).mImageWidth - listMode.get(i).mTipTop / 2,
                                listMode.get(i).mRect.bottom + listMode.get(i).mTipTop,
                                (int) x - listMode.get(i).mTipTop / 2, listMode.get(i).mRect.bottom
                                + listMode.get(i).mTipTop
                                + listMode.get(i).mImagetHeight);
                        mCanvas.drawBitmap(listMode.get(i).mIcon, null, destRect,
                                listMode.get(i).mPaint);
                    }
                    break;
                default:
                    break;
            }
        }

        // A single unscaled draw puts the composed overlay onto the view.
        canvasView.drawBitmap(mDisplayBitmap, 0, 0, mBitmapPaint);
    }

    public int getMODE_DRAW(int index) {
        return listMode.get(index).MODE_DRAW;
    }
}
