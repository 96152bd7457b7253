/*
 * Draws a tinted overlay with a transparent rectangular window, and in result mode also a tip text
 * and an optional image below that window. The rect methods and the result methods store geometry,
 * colors and paints, set MODE_DRAW and call invalidate. onDraw then reads MODE_DRAW to choose what
 * to paint. dissmissFloatRec sets a mode that no case matches, so only the initial clear runs. The
 * result mode relies on the window rectangle and overlay color set by an earlier call.
 */
package com.pelnerex.ai.commonlib.view;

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

/**
 * 对扫描照片，身份证照片等，进行遮罩
 */

public class MaskView extends View {
    /**
     * 窗口区域对象
     */
    private Rect mRect;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 透明画笔
     */

    private Paint mClearPaint;

    /**
     * 遮罩的背景颜色
     */
    private int mbackgroundColor;

    /**
     * 模式
     */

    private int MODE_DRAW;


    /**
     * Mode for the overlay with a bordered window only.
     */
    private final int DRAW_RECT = 1;

    /**
     * Mode for the window plus tip text and image below it.
     */
    private final int DRAW_RECT_RESULT_OK = 2;

    /**
     * 矫正后的图片
     */
    private Bitmap mIcon;
    /**
     * 绘制的文字
     */
    private String mResultTip;
    /**
     * 文字画笔
     */
    private Paint mTextPaint;
    /**
     * 图片的长度
     */
    private int mImageWidth;
    /**
     * 提示文字距离图片的距离
     */
    private int mTipTop;

    /**
     * 图片的高度
     */

    private int mImagetHeight;

    /**
     * 矩形框的宽度
     */
    private int mRectWidth;
    /**
     * 矩形框的高度
     */
    private int mRectHeight;

    public MaskView(Context context) {
        super(context);
        initView();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor; calling it again replaces the paints and drops any colors,
     * stroke or text size set on them.
     */
    public void initView() {
        mPaint = new Paint();
        mClearPaint = new Paint();
        mTextPaint = new Paint();
        // CLEAR writes fully transparent pixels, so anything drawn with this paint erases what is
        // beneath it.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 显示边框的蒙版
     * @param backgroundColor 背景颜色
     * @param rectColor  矩形边框颜色
     * @param marginLeft  距离左边的距离
     * @param marginTop   距离上面的距离
     * @param marginRight   距离右边的距离
     * @param marginBottom   距离下面的距离
     * @param rectLineWidth    矩形边框的宽度
     */
    public void showFloatRectBymargin(int backgroundColor, int rectColor, int marginLeft, int marginTop, int marginRight, int marginBottom, int rectLineWidth) {
        MODE_DRAW = DRAW_RECT;
        mbackgroundColor = backgroundColor;
        mPaint.setColor(rectColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(rectLineWidth);
        // The rectangle is taken from the current view size, so it is only meaningful after
        // layout. For example, width 1080 with left and right margins of 60 gives left 60 and
        // right 1020, and mRectWidth becomes 960.
        mRect = new Rect(marginLeft, marginTop, getWidth() - marginRight, getHeight() - marginBottom);
        mRectWidth =  getWidth() - marginLeft - marginRight;
        mRectHeight = getHeight() - marginTop - marginBottom;
        invalidate();
    }

    /**
     * 显示边框的蒙版
     * @param backgroundColor
     * @param rectColor
     * @param marginLeft
     * @param marginTop
     * @param mRectWidth
     * @param mRectHeight
     * @param rectLineWidth
     */
    public void showFloatRectBySize(int backgroundColor, int rectColor, int marginLeft, int marginTop, int mRectWidth, int mRectHeight, int rectLineWidth) {
        MODE_DRAW = DRAW_RECT;
        mbackgroundColor = backgroundColor;
        mPaint.setColor(rectColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(rectLineWidth);
        // Here the size is given directly. For example, left 40, top 100, width 300 and height 200
        // give a rect of (40,100)-(340,300).
        mRect = new Rect(marginLeft, marginTop, mRectWidth + marginLeft, mRectHeight + marginTop);
        this.mRectWidth = mRectWidth;
        this.mRectHeight = mRectHeight;
        invalidate();
    }

    /**
     * 显示识别结果
     *
     * @param backgroundColor 背景色
     * @param resId           显示的图片
     * @param imageWidth      图片的长度
     * @param imageHeight     图片的高度
     * @param tip             显示文字内容
     * @param textColor       文字的颜色
     * @param textSize        文字的大小
     * @param tipTop          间距
     */
    public void showRectResult(int backgroundColor, int resId, int imageWidth, int imageHeight, String tip, int textColor, float textSize, int tipTop) {
        // The window and overlay color are not touched here; onDraw uses mRect and
        // mbackgroundColor left by an earlier rect call. mPaint's color is set to the background
        // color and is then used for the border.
        MODE_DRAW = DRAW_RECT_RESULT_OK;
        this.mImageWidth = imageWidth;
        this.mImagetHeight = imageHeight;
        mPaint.setColor(backgroundColor);
        // A resId of -1 means no image; otherwise the bitmap is decoded again on every call.
        if (resId != -1) {
            mIcon = BitmapFactory.decodeResource(getResources(), resId);
        } else {
            mIcon = null;
        }
        mResultTip = tip;

        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);

        mTipTop = tipTop;
        invalidate();
    }


    /**
     * 显示识别结果
     *
     * @param mbackgroundColor 背景色
     * @param resId           显示的图片
     * @param marginTop       上边距
     * @param marginLeft      左边距
     * @param imageWidth      图片的长度
     * @param imageHeight     图片的高度
     * @param tip             显示文字内容
     * @param textColor       文字的颜色
     * @param textSize        文字的大小
     */
    public void showRectResultText(int mbackgroundColor, int resId, int marginTop, int marginLeft, int imageWidth, int imageHeight, String tip, int textColor, float textSize) {
        MODE_DRAW = DRAW_RECT_RESULT_OK;
        this.mImageWidth = imageWidth;
        this.mImagetHeight = imageHeight;
        mPaint.setColor(mbackgroundColor);
        if (resId != -1) {
            mIcon = BitmapFactory.decodeResource(getResources(), resId);
        } else {
            mIcon = null;
        }
        mResultTip = tip;

        // Unlike showRectResult, this variant fixes the border stroke at 10 and the tip gap at 50.
        // The window also takes the image size at the given margins.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);

        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);

        mTipTop = 50;
        mRect = new Rect(marginLeft, marginTop, imageWidth + marginLeft, imageHeight + marginTop);
        invalidate();
    }


    public void dissmissFloatRec() {
        // -1 matches no case in onDraw, so the view ends up fully transparent.
        MODE_DRAW = -1;
        invalidate();
    }


    /**
     * 获取矩形框的长度
     * @return
     */
    public int getmRectWidth() {
        return mRectWidth;
    }

    /**
     * 获取矩形框的高度
     * @return
     */
    public int getmRectHeight() {
        return mRectHeight;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is erased first, so each frame starts transparent whatever the mode.
        canvas.drawPaint(mClearPaint);
        switch (MODE_DRAW) {
            case DRAW_RECT:
                // The overlay color fills the view, the stroke draws the border, then the cleared
                // rect punches the window. Since the stroke is centered on the rect edge, the
                // inner half of the border is erased and only its outer half stays visible.
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                canvas.drawRect(mRect, mClearPaint);
                break;
            case DRAW_RECT_RESULT_OK:
                canvas.drawColor(mbackgroundColor);
                canvas.drawRect(mRect, mPaint);
                canvas.drawRect(mRect, mClearPaint);

                // The text width is measured in pixels and truncated to an int.
                int textWidth = (int) mTextPaint.measureText(mResultTip);

                // The division is done in integers before the conversion to float. For example,
                // width 1080 and text width 301 give a left of 389, not 389.5.
                float tipTextLeft = (getWidth() - textWidth) / 2;

                Paint.FontMetrics mFontMetrics = mTextPaint.getFontMetrics();
                // The baseline sits below the window by the gap plus ascent minus descent. For
                // example, bottom 600, gap 50, ascent -30 and descent 8 give 672.
                float tipTextTop = mRect.bottom + mTipTop + (Math.abs(mFontMetrics.ascent) - mFontMetrics.descent);

                //提示文字
                canvas.drawText(mResultTip, tipTextLeft, tipTextTop, mTextPaint);

                if (mIcon != null) {
                    //矫正后的图片
                    Rect mImageRect = new Rect((int) tipTextLeft - mImageWidth - mTipTop / 2, mRect.bottom + mTipTop, (int) tipTextLeft - mTipTop / 2, mRect.bottom + mTipTop + mImagetHeight);
                    // With a null source rect the whole bitmap is scaled into mImageRect.
                    canvas.drawBitmap(mIcon, null, mImageRect, mPaint);
                }

                break;
            default:

        }


    }

    /**
     * Returns 1 or 2 for the active mode, -1 after dissmissFloatRec, and 0 before any show call.
     */
    public int getMODE_DRAW() {
        return MODE_DRAW;
    }
}
