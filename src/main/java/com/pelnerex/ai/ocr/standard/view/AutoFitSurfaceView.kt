package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceView
import app.ocr.view.SurfaceSizeListener

/**
 * Camera preview surface. It keeps the preview's aspect ratio and stays centred on the area it
 * was first laid out in (viewWidth x viewHeight, taken by SurfaceSizeListener).
 */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {
    @JvmField
    var viewWidth = 0
    @JvmField
    var viewHeight = 0
    private var mode = 0
    private var ratio = 0.0

    init {
        viewTreeObserver.addOnGlobalLayoutListener(SurfaceSizeListener(this))
    }

    /**
     * @param mode 2 fills the area (the overflow is cut off); any other value fits inside it
     * @param ratio width / height of the preview as shown
     */
    fun setAspectRatio(mode: Int, ratio: Double) {
        this.mode = mode
        this.ratio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio <= 0) return
        val width = measuredWidth
        val height = measuredHeight
        val widthForHeight = (height * ratio).toInt()
        if ((mode == 2) == (widthForHeight < width)) {
            setMeasuredDimension(width, (width / ratio).toInt())
        } else {
            setMeasuredDimension(widthForHeight, height)
        }
    }

    /**
     * Moves a rect given in the laid-out area into this view's own coordinates.
     */
    fun getRealRect(rect: Rect): Rect {
        val dx = (width - viewWidth) / 2
        val dy = (height - viewHeight) / 2
        return Rect(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy)
    }
}
