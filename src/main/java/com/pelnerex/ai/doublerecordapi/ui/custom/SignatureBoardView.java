/*
 * Custom view that records finger strokes as paths and paints them onto an offscreen bitmap sized
 * to the view. Touch down starts a path, moves extend it with curves through midpoints, and
 * lifting the finger paints the stroke into the bitmap and saves it. onDraw shows the bitmap with
 * any stroke still in progress on top. Undo and redo move strokes between a saved list and a
 * deleted list, then rebuild the bitmap by replaying the saved ones. Each size change recreates
 * the paint, the bitmap and both lists, so strokes made before it are lost.
 */
package com.pelnerex.ai.doublerecordapi.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SignatureBoardView extends View {
    private Paint mPaint;
    /**
     * Offscreen bitmap holding the background and committed strokes; replaced on each size change
     * and on every redrawBitmap.
     */
    private Bitmap mBitmap;
    private Path mPath;
    private Canvas mBitmapCanvas;
    /**
     * Last accepted touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;
    //加入多笔的变量
    private List<DrawPath> mSavePath;
    private List<DrawPath> mDeletePath;
    /**
     * Stroke started by the latest touch down; getPath reads its path.
     */
    private DrawPath mDrawPath;
    //画笔宽度
    private int mPaintWidth = 10;
    //画笔颜色
    private int mPaintColor = Color.BLACK;
    //画布颜色
    private int mBgColor = Color.TRANSPARENT;

    public SignatureBoardView(Context context) {
        super(context);

    }


    public SignatureBoardView(Context context, int bgColor) {
        super(context);
        this.mBgColor = bgColor;

    }

    public SignatureBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero size is skipped because a bitmap cannot be created with zero width or height.
        if (w != 0 && h != 0) {
            initPaint();
            initCanvas();
            mSavePath = new ArrayList<>();
            mDeletePath = new ArrayList<>();
        }
    }


    private void initPaint() {
        //设置画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mPaintColor);
    }


    private void initCanvas() {
        // ARGB_8888 keeps an alpha channel, so a transparent background stays transparent.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(mBitmap);
        mBitmapCanvas.drawColor(mBgColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up reach a handler; any other action just triggers a redraw.
        // Returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // A stroke with ink is committed to the bitmap and history. mPath is nulled so onDraw
                // stops drawing it twice, while mDrawPath stays so getPath() remains non-null.
                if (!mPath.isEmpty()) {
                    mBitmapCanvas.drawPath(mPath, mPaint);
                    mSavePath.add(mDrawPath);
                }
                mPath = null;
                break;
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Committed strokes are drawn first, then the live stroke over them.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }

        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * 需要判空 以免空指针
     */
    public Path getPath() {
        return mDrawPath == null ? null : mDrawPath.path;
    }

    /**
     * 当按下的时候保存path，paint
     */
    private void touchDown(MotionEvent event) {
        mPath = new Path();
        float x = event.getX();
        float y = event.getY();

        mX = x;
        mY = y;
        mPath.moveTo(x, y);


        mDrawPath = new DrawPath();
        mDrawPath.path = mPath;
        // Strokes keep a reference to the current Paint. initPaint creates a new one, so width or
        // colour changes affect only later strokes.
        mDrawPath.paint = mPaint;
    }

    //画线
    private void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float previousX = mX;
        float previousY = mY;

        float dx = Math.abs(x - previousX);
        float dy = Math.abs(y - previousY);


        // Moves under 3 pixels on both axes are ignored and mX/mY are not updated, so small moves
        // add up until one reaches 3.
        if (dx >= 3 || dy >= 3) {

            // The curve uses the previous point as control and ends at the midpoint, which smooths
            // the joins; for a previous point (10,10) and new point (20,14) it becomes
            // quadTo(10,10,15,12).
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;


            mPath.quadTo(previousX, previousY, cX, cY);


            mX = x;
            mY = y;


        }

    }

    //后退
    public void goBack() {
        // Undo moves the last saved stroke onto the deleted list and redraws without it.
        if (mSavePath != null && mSavePath.size() > 0) {
            DrawPath drawPath = mSavePath.get(mSavePath.size() - 1);

            mDeletePath.add(drawPath);
            mSavePath.remove(mSavePath.size() - 1);
            redrawBitmap();
        }
    }

    //前进
    public void goForward() {
        // Redo moves the most recently undone stroke back to the saved list.
        if (mDeletePath != null && mDeletePath.size() > 0) {
            DrawPath drawPath = mDeletePath.get(mDeletePath.size() - 1);

            mSavePath.add(drawPath);
            mDeletePath.remove(mDeletePath.size() - 1);
            redrawBitmap();
        }
    }

    //画图的方法
    private void redrawBitmap() {
        // initCanvas gives a new bitmap filled with the background, so removed strokes vanish;
        // each stroke is replayed with its own paint.
        initCanvas();

        for (DrawPath drawPath : mSavePath) {
            mBitmapCanvas.drawPath(drawPath.path, drawPath.paint);
        }

        invalidate();
    }

    //清除画板
    public void clear() {
        // Does nothing when no stroke is saved, in which case mDrawPath and getPath stay as they
        // were.
        if (mSavePath != null && mSavePath.size() > 0) {
            mSavePath.clear();
            mDeletePath.clear();
            if (mDrawPath != null) {
                mDrawPath.path = null;
                mDrawPath = null;
            }

            redrawBitmap();
        }
    }

    public Bitmap getBitmap() {
        setDrawingCacheEnabled(true);

        buildDrawingCache();

        setDrawingCacheEnabled(false);
        // Returns the live mBitmap field, not a copy, so further strokes drawn before it is
        // replaced also appear in it.
        return mBitmap;
    }


    /**
     * 去除边界
     */

    private Bitmap clearBlank(Bitmap myBitmap, int blank) {
        // Scans rows from the top and bottom, then columns from the left and right, for the first
        // pixel that differs from mBgColor, then widens the box by blank and clamps it to the
        // bitmap; with ink in rows 100 to 200 and blank 20, the rows kept run from 80 to 220.
        int height = myBitmap.getHeight();
        int width = myBitmap.getWidth();

        int topStartRow = 0, bottomEndRow = 0;
        int leftStartRow = 0, rightEndRow = 0;
        //读取数组，除去上下与画布颜色相同的空白区域
        int topRowPixels[] = new int[width];
        boolean flag = false;
        for (int i = 0; i < height; i++) {
            myBitmap.getPixels(topRowPixels, 0, width, 0, i, width, 1);
            for (int k : topRowPixels) {
                if (k != mBgColor) {
                    flag = true;
                    topStartRow = i;
                    break;
                }
            }
            if (flag) {
                break;
            }

        }

        flag = false;
        int bottomRowPixels[] = new int[width];
        for (int i = height - 1; i >= 0; i--) {
            myBitmap.getPixels(bottomRowPixels, 0, width, 0, i, width, 1);
            for (int k : bottomRowPixels) {
                if (k != mBgColor) {
                    flag = true;
                    bottomEndRow = i;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        //读取矩阵纵向，除去左右两空白区域
        flag = false;
        int leftRowPixels[] = new int[height];
        for (int i = 0; i < width; i++) {
            myBitmap.getPixels(leftRowPixels, 0, 1, i, 0, 1, height);
            for (int k : leftRowPixels) {
                if (k != mBgColor) {
                    flag = true;
                    leftStartRow = i;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        flag = false;
        int rightRowPixels[] = new int[height];
        for (int i = width - 1; i > 0; i--) {
            myBitmap.getPixels(rightRowPixels, 0, 1, i, 0, 1, height);
            for (int k : rightRowPixels) {
                if (k != mBgColor) {
                    flag = true;
                    rightEndRow = i;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        if (blank < 0) {
            blank = 0;
        }

        leftStartRow = leftStartRow - blank > 0 ? leftStartRow - blank : 0;
        topStartRow = topStartRow - blank > 0 ? topStartRow - blank : 0;
        rightEndRow = rightEndRow + blank > width - 1 ? width - 1 : rightEndRow + blank;
        bottomEndRow = bottomEndRow + blank > height - 1 ? height - 1 : bottomEndRow + blank;

        return Bitmap.createBitmap(myBitmap, leftStartRow, topStartRow, rightEndRow - leftStartRow, bottomEndRow - topStartRow);
    }


    /**
     * One stroke: its path with the paint it was drawn with, used for replaying.
     */
    public class DrawPath {
        public Path path;
        public Paint paint;
    }


    //设置画笔的宽度
    public void setPaintWidth(int paintWidth) {
        this.mPaintWidth = paintWidth;
        // Widths of zero or less fall back to 10; only strokes started after this get the new
        // width.
        if (mPaintWidth <= 0) {
            this.mPaintWidth = 10;
        }
        initPaint();
    }

    //设置画布颜色
    public void setBgColor(int color) {
        // Takes effect at the next size change or redraw, and in clearBlank.
        this.mBgColor = color;
    }

    //设置画笔颜色
    public void setPaintColor(int paintColor) {
        this.mPaintColor = paintColor;
        initPaint();
    }

    public boolean isSign() {

        // True once at least one non-empty stroke is committed and has not been undone or cleared.
        return mSavePath != null && mSavePath.size() > 0;
    }

    /**
     * 签名图片按比例缩放
     *
     * @param w 水印的实宽
     * @param h 水印的实高
     */
    public Bitmap resizeImage(float w, float h) {
        Bitmap boardBitmap = getBitmap();

        int width = boardBitmap.getWidth();
        int height = boardBitmap.getHeight();

        // Values below 1 are replaced by 150 and 60.
        w = w < 1 ? 150 : w;
        h = h < 1 ? 60 : h;

        //缩放到相应的大小
        float scaleWidth = (w) / width;
        float scaleHeight = (h) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(boardBitmap, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;
    }
}
