package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.ocr.view.CropGestureListener

/**
 * Shows an album picture that the user drags and rotates under the OCR window; crop cuts out
 * what lies under a rect of this view.
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var bitmap: Bitmap? = null
    private val bitmapMatrix = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val detector = GestureDetector(context, CropGestureListener(this))

    /**
     * Loads the picture, scaled down by powers of two to at most 2048 px a side, and centres it.
     */
    fun setFilePath(path: String) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.inJustDecodeBounds = false
        while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize.coerceAtLeast(1) > 2048) {
            options.inSampleSize = options.inSampleSize.coerceAtLeast(1) * 2
        }
        bitmap = BitmapFactory.decodeFile(path, options)
        fitCenter()
    }

    fun rotate(degrees: Int) {
        bitmapMatrix.postRotate(degrees.toFloat(), width / 2f, height / 2f)
        invalidate()
    }

    /**
     * The part of the shown picture under rect (in this view's coordinates), or null without a
     * picture or with an empty rect.
     */
    fun crop(rect: Rect): Bitmap? {
        val source = bitmap ?: return null
        if (rect.width() <= 0 || rect.height() <= 0) return null
        val result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
        canvas.drawBitmap(source, bitmapMatrix, paint)
        return result
    }

    private fun fitCenter() {
        val source = bitmap
        if (source != null && width > 0 && height > 0) {
            bitmapMatrix.setRectToRect(
                RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
            )
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitCenter()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, bitmapMatrix, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    companion object {
        /** A drag by (distanceX, distanceY), as GestureDetector reports it, moves the picture the other way. */
        @JvmStatic
        fun moveCrop(view: CropView, distanceX: Float, distanceY: Float) {
            view.bitmapMatrix.postTranslate(-distanceX, -distanceY)
            view.invalidate()
        }
    }
}
