/*
 * Image view for a scanning frame: every onDraw strokes four corner brackets, then adds a
 * style-specific layer. That layer is an animated scan line with a gradient trail for AUTO, or
 * dashed guide rectangles for the ID card front or back. setStyle picks the style; it turns the
 * scan line and its ValueAnimator on only for AUTO and, for LANDSCAPE, reshapes the
 * ConstraintLayout params. The view observes the hosting activity's lifecycle, so the animator is
 * cancelled on pause and restarted on resume while the scan line is shown.
 */
package com.pelnerex.ai.ocr.standard.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ocr.view.WindowAnimationListener
import kotlin.math.max
import kotlin.math.min

class OCRWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr), LifecycleObserver {
    /**
     * Read by the AUTO branch of onDraw: scanProgress places the line at scanProgress × height,
     * and reverse flips the side of the line the gradient trail is drawn on.
     */
    internal var reverse: Boolean = false
    internal var scanProgress: Float = 0.0f
    private val paint = Paint()
    private val path = Path()
    private var curStyle = WindowStyle.AUTO
    private var showScanLine = true
    /**
     * Runs 0→1→0 linearly over 4000 ms and repeats forever, handing each update to
     * WindowAnimationListener together with this view; it is started or cancelled only in
     * setShowScanLine, onResume and onPause.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
        interpolator = LinearInterpolator()
        duration = 4000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        addUpdateListener(WindowAnimationListener(this, this@OCRWindowView))
    }

    /**
     * The cast means the view must be created with an AppCompatActivity context; any other context
     * throws ClassCastException.
     */
    init {
        (context as AppCompatActivity).lifecycle.addObserver(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Landscape uses longer, thicker brackets: at density 2.0 the arms are 30 px long and 10
        // px thick, otherwise 10 px long and 4 px thick.
        val cornerLength = dpToPx(
            if (curStyle == WindowStyle.LANDSCAPE) {
                15
            } else {
                5
            }.toFloat()
        )
        paint.reset()
        paint.color = Color.parseColor("#FF4C7EE9")
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(
            if (curStyle == WindowStyle.LANDSCAPE) {
                5
            } else {
                2
            }.toFloat()
        )
        // Each moveTo starts a separate L-shaped bracket, so all four corners share one path and
        // one draw call with no lines joining them.
        path.reset()
        path.moveTo(0f, cornerLength)
        path.lineTo(0f, 0f)
        path.lineTo(cornerLength, 0f)
        path.moveTo(0f, height - cornerLength)
        path.lineTo(0f, height.toFloat())
        path.lineTo(cornerLength, height.toFloat())
        path.moveTo(width - cornerLength, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), cornerLength)
        path.moveTo(width - cornerLength, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), height - cornerLength)
        canvas.drawPath(path, paint)
        when (curStyle) {
            WindowStyle.AUTO -> {
                if (showScanLine) {
                    val strokeWidth = dpToPx(1.5f)
                    paint.reset()
                    paint.isAntiAlias = true
                    paint.style = Paint.Style.STROKE
                    paint.style = Paint.Style.FILL
                    // renderHeight equals 2·height·p·(1−p), which is zero at both ends of the
                    // sweep and height/2 at p = 0.5, so the trail grows and then shrinks; with
                    // height 400 and p 0.25, the line sits at 100 and the trail is 150 tall.
                    val scanLineHeight: Float = scanProgress * height
                    var renderHeight: Float =
                        -height / 0.5f * scanProgress * scanProgress + height / 0.5f * scanProgress
                    // Keeps the trail height from going negative if scanProgress ever falls
                    // outside 0..1.
                    if (renderHeight < 0) renderHeight = 0f
                    // Not reversed, the trail sits above the line (−50..100 in the example) and
                    // fades from fully transparent to a tint at the line; reversed, it sits below
                    // (100..250), tinted at the line and fading away from it.
                    val sy: Float = if (reverse) {
                        scanLineHeight
                    } else {
                        scanLineHeight - renderHeight
                    }
                    paint.shader = LinearGradient(
                        0f,
                        sy,
                        0f,
                        sy + renderHeight,
                        if (reverse) {
                            Color.parseColor("#5f497BEC")
                        } else {
                            Color.parseColor("#00497BEC")
                        },
                        if (reverse) {
                            Color.parseColor("#00497BEC")
                        } else {
                            Color.parseColor("#5f497BEC")
                        },
                        Shader.TileMode.CLAMP
                    )
                    paint.strokeWidth = 0f
                    canvas.drawRect(0f, sy, width.toFloat(), sy + renderHeight, paint)
                    // The shader is cleared so the scan line itself is drawn in the plain solid
                    // color.
                    paint.shader = null
                    paint.strokeWidth = strokeWidth
                    paint.color = Color.parseColor("#497BEC")
                    // The line's y is clamped to 0..height, so it stays inside the frame even when
                    // the trail does not.
                    canvas.drawLine(
                        0f,
                        min(height.toFloat(), max(scanLineHeight, 0f)),
                        width.toFloat(),
                        min(height.toFloat(), max(scanLineHeight, 0f)),
                        paint
                    )
                }
            }
            WindowStyle.MANUAL_ID_CARD_FRONT -> {
                paint.reset()
                paint.color = Color.parseColor("#4C7EE9")
                paint.isAntiAlias = true
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dpToPx(1f)
                paint.pathEffect =
                    DashPathEffect(floatArrayOf(dpToPx(2f), dpToPx(2f)), 0f)
                // Guide boxes are given in a layout 315 units wide and scaled by the view width;
                // at width 630 px the ratio is 2, so the first box spans 46,38 to 398,284.
                val ratio = width / 315f
                path.reset()
                path.addRect(23 * ratio, 19 * ratio, 199 * ratio, 142 * ratio, Path.Direction.CW)
                path.addRect(203 * ratio, 19 * ratio, 293 * ratio, 142 * ratio, Path.Direction.CW)
                path.addRect(23 * ratio, 146 * ratio, 293 * ratio, 187 * ratio, Path.Direction.CW)
                canvas.drawPath(path, paint)
            }
            WindowStyle.MANUAL_ID_CARD_BACK -> {
                paint.reset()
                paint.color = Color.parseColor("#4C7EE9")
                paint.isAntiAlias = true
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dpToPx(1f)
                paint.pathEffect =
                    DashPathEffect(floatArrayOf(dpToPx(2f), dpToPx(2f)), 0f)
                // Same scaling as the front style, with the boxes placed for the back of the card.
                val ratio = width / 315f
                path.reset()
                path.addRect(23 * ratio, 19 * ratio, 89 * ratio, 109 * ratio, Path.Direction.CW)
                path.addRect(93 * ratio, 19 * ratio, 293 * ratio, 109 * ratio, Path.Direction.CW)
                path.addRect(23 * ratio, 113 * ratio, 293 * ratio, 185 * ratio, Path.Direction.CW)
                canvas.drawPath(path, paint)
            }
            // The bank card and landscape styles draw only the corner brackets.
            WindowStyle.MANUAL_BANK_CARD -> {
            }
            WindowStyle.LANDSCAPE -> {
            }
        }
    }

    /**
     * Scales by the display density, e.g. 5 dp becomes 15 px at density 3.
     */
    fun dpToPx(dp: Float): Float =
        dp * context.resources.displayMetrics.density

    /**
     * The scan line state is set first, so the animator matches the new style, before the layout
     * change; invalidate then repaints with the new style.
     */
    fun setStyle(style: WindowStyle) {
        setShowScanLine(style == WindowStyle.AUTO)
        setCurStyle(style)
        invalidate()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // Guarded by isRunning, so repeated pause events do nothing.
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // Restarts only when the current style shows the scan line, so manual styles stay static
        // after a resume.
        if (showScanLine && !animator.isRunning) {
            animator.start()
        }
    }

    /**
     * LANDSCAPE requires the view's params to be ConstraintLayout.LayoutParams and sets a 3:5
     * dimension ratio with 50 dp left and right margins; other styles leave the params as they
     * are. Every call requests a layout.
     */
    private fun setCurStyle(style: WindowStyle) {
        if (style == WindowStyle.LANDSCAPE) {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = "3:5"
            lp.rightMargin = dpToPx(50f).toInt()
            lp.leftMargin = dpToPx(50f).toInt()
            layoutParams = lp
        }
        requestLayout()
        curStyle = style
    }

    /**
     * Invalidates so the line appears or disappears at once, then starts or cancels the animator
     * only when its running state differs from show.
     */
    private fun setShowScanLine(show: Boolean) {
        showScanLine = show
        invalidate()
        if (show && !animator.isRunning) {
            animator.start()
        } else if (!show && animator.isRunning) {
            animator.cancel()
        }
    }

    /**
     * Drawing mode passed to setStyle; only AUTO shows the animated scan line.
     */
    enum class WindowStyle {
        /**
         * ocr
         */
        AUTO,
        /**
         * 手动的身份证正面
         */
        MANUAL_ID_CARD_FRONT,
        /**
         * 手动的身份证反面
         */
        MANUAL_ID_CARD_BACK,
        /**
         * 手动的银行卡正面
         */
        MANUAL_BANK_CARD,

        /**
         * 横屏时
         */
        LANDSCAPE
    }
}
