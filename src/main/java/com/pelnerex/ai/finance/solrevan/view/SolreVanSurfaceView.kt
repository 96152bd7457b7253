/*
 * Sizes and places a SurfaceView from a target rectangle and a width-to-height ratio. Setting
 * positionRect turns it into a square, and aspectWHRatio gives the height. Either may be set
 * first, because updateLayout does nothing until both are set; it then writes margins and requests
 * layout, and onMeasure and layout force the computed size.
 */
package com.pelnerex.ai.finance.solrevan.view

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.SurfaceView
import android.view.ViewGroup

class SolreVanSurfaceView @JvmOverloads constructor(context: Context,attr: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context,attr,defStyleAttr) {

    private var measuredWidth = 0

    private var measuredHeight = 0

    var positionRect: RectF? = null
        set(value) {
            // A null value is ignored and the previous rectangle is kept. Only the rectangle's
            // vertical centre is used, and the context must be an Activity.
            if (value == null) return
            val centerY = (value.bottom + value.top) / 2f
            (context as Activity).apply {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                // The square is 80% of the screen width and centred horizontally; on a 1080 px
                // screen it runs from 108 to 972.
                val maxWidth = dm.widthPixels * 0.8f
                val centerX = dm.widthPixels / 2f
                field = RectF(centerX - maxWidth / 2,centerY - maxWidth /2,centerX + maxWidth/2, centerY + maxWidth /2)
            }
            updateLayout()
        }

    fun updateLayout(){
        if (positionRect != null && aspectWHRatio != 0.0) {
            // The layout params must be MarginLayoutParams, or this cast throws.
            val param = layoutParams as ViewGroup.MarginLayoutParams
            positionRect!!.let {
                measuredWidth = (it.right - it.left).toInt()
                // Height follows the ratio: a width of 864 with ratio 0.75 gives 1152.
                measuredHeight = (measuredWidth * 1f / aspectWHRatio).toInt()
                param.leftMargin = it.left.toInt()
                // Moving the top up by half the extra height centres the surface on the square:
                // (1152 − 864)/2 = 144.
                param.topMargin = (it.top - (measuredHeight - measuredWidth) / 2).toInt()
            }
            requestLayout()
        }
    }

    var aspectWHRatio: Double = 0.0
        set(value) {
            field = value
            updateLayout()
        }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        // Once a size is computed, the parent's right and bottom bounds are replaced by left and
        // top plus that size.
        if (measuredWidth != 0 && measuredHeight != 0){
            super.layout(l, t, l + measuredWidth, t + measuredHeight)
        }else{
            super.layout(l, t, r, b)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (measuredHeight != 0 && measuredWidth != 0){
            setMeasuredDimension(measuredWidth,measuredHeight)
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
