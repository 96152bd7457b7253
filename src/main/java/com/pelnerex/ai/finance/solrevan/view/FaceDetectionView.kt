/*
 * Draws a face-capture overlay: a white layer with a circular hole, a ring of 60 radial strokes
 * around it, an optional scan band inside it and a tip banner across its top. Three ValueAnimators
 * change scale, rotateAngle or the scan state and invalidate, and onDraw rebuilds the strokes from
 * those values on every frame. The activity's lifecycle starts the animators on resume and cancels
 * them on pause. The view begins in SCALE mode with the scan line on; switchToRotate moves it to
 * ROTATE mode without the scan line.
 */
package com.pelnerex.ai.finance.solrevan.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.view.FaceAnimationUpdater
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class FaceDetectionView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attr, defStyleAttr), LifecycleObserver {
    /**
     * Start of the highlighted arc in radians, from 0 to 2π, set only by rotateAnimator.
     */
    private var rotateAngle: Float = 0f

    /**
     * onDraw reads this as the scan position: 0 at the top of the hole and 1 at its bottom. It is
     * internal, so code outside this class can set it.
     */
    internal var scanProgress = 0f

    /**
     * When true, onDraw puts the gradient band below the scan line, fading downward, instead of
     * above it.
     */
    internal var gradientReversed = false

    private val paint = Paint()

    private val hollowPath: Path = Path()

    /**
     * 60 spokes give one every 6 degrees (2π/60).
     */
    private val spokeCount = 60

    private val spokes = mutableListOf<Spoke>()

    /**
     * Width of the lengthened arc in ROTATE mode; π/3 covers about 10 spokes.
     */
    private val arcAngle = Math.PI / 3

    /**
     * scaleAnimator swings the ring radius between minScale and maxScale, up to 7% larger.
     */
    private val maxScale = 1.07f

    private val minScale = 1.0f

    private var scale = minScale

    private var animMode = AnimMode.SCALE

    internal var faceDetViewHairColor = "#D5F3FF"
    internal var faceDetViewScanLineColor = "#497BEC"

    fun clearTip() {
        tipString = ""
    }

    fun showTip(tip: String) {
        tipString = tip
    }

    private val displayMetrics: DisplayMetrics
        get() {
            val dm = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
                dm
            )
            return dm
        }

    /**
     * The initializer writes the backing field directly, so this setter, which uses the lateinit
     * scanLineAnimator, first runs after init. Each set starts or cancels that animator to match.
     */
    private var showScanLine: Boolean = true
        set(value) {
            field = value
            invalidate()
            if (value) {
                if (!scanLineAnimator.isRunning) {
                    scanLineAnimator.start()
                }
            }
            if (!value) {
                if (scanLineAnimator.isRunning) {
                    scanLineAnimator.cancel()
                }
            }
        }

    private var tipString: String = ""
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Centre and radius come from the screen metrics, not the view's size. centerY is half of the
     * screen height minus the system status bar height.
     */
    private val centerX: Float = displayMetrics.widthPixels / 2f
    private val centerY: Float =
        (displayMetrics.heightPixels - context.resources.getDimensionPixelSize(
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        )) * 1f / 2
    /**
     * On a 1080 px wide screen the radius is 1080 × 0.33 = 356.4 px.
     */
    private val radius: Float = displayMetrics.widthPixels * 0.33f

    /**
     * Spoke length runs from spokeMinLen (10 dp) to spokeMaxLen (20 dp); ringGap keeps the spokes
     * 3 dp off the hole's edge.
     */
    private val spokeBase = 10f.dpToPx()
    private val ringGap = 3f.dpToPx()

    private val spokeMaxLen = 2 * spokeBase
    private val spokeMinLen = spokeBase

    /**
     * Pulses scale from 1.0 to 1.07 and back, 400 ms each way, forever; it is started only in
     * SCALE mode.
     */
    private val scaleAnimator: ValueAnimator =
        ValueAnimator.ofFloat(minScale, maxScale).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            duration = 400
            interpolator = LinearInterpolator()
            addUpdateListener {
                scale = it.animatedValue as Float
                invalidate()
            }
        }

    /**
     * Sweeps rotateAngle from 0 to 2π every 3 s and restarts at 0; it is started only in ROTATE
     * mode.
     */
    private val rotateAnimator: ValueAnimator =
        ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat())
            .apply {
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                duration = 3000
                addUpdateListener {
                    rotateAngle = it.animatedValue as Float
                    invalidate()
                }
                interpolator = LinearInterpolator()
            }

    enum class AnimMode {
        SCALE,
        ROTATE
    }

    private lateinit var scanLineAnimator: ValueAnimator

    /**
     * The context must be an AppCompatActivity or this cast throws. Registering as its lifecycle
     * observer ties startAnim and stopAnim to resume and pause.
     */
    init {
        (context as AppCompatActivity).lifecycle.addObserver(this)
        // Values run 0 → 1 → 0 over 4 s, so each half takes 2 s; the listener gets both the
        // animator and this view.
        scanLineAnimator = ValueAnimator.ofFloat(0f,1f,0f).apply {
            interpolator = LinearInterpolator()
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            // 后半程扫描线向上移动，渐变方向反转
            addUpdateListener(FaceAnimationUpdater(this, this@FaceDetectionView))
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        //画框外填充层
        paint.reset()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        hollowPath.reset()
        // EVEN_ODD treats the area inside both the rectangle and the circle as outside, so the
        // white fill covers everything except the circular hole.
        hollowPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        hollowPath.addCircle(centerX, centerY, radius, Path.Direction.CW)
        hollowPath.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(hollowPath, paint)

        //画头发
        spokes.clear()
        // Spokes start just outside the hole and follow the pulse. At density 3 with radius 356.4
        // px, ringRadius is (356.4 + 9) × 1.0 = 365.4 px, or about 391 px at scale 1.07.
        val ringRadius = (radius + ringGap) * scale
        for (i in 0..(spokeCount - 1)) {
            val spoke = Spoke()
            spokes.add(spoke)
            spoke.innerRadius = spokeBase
            spoke.angle = 2 * Math.PI / spokeCount * i
            // By default every spoke gets the base length of 10 dp.
            var len = ringRadius + spoke.innerRadius
            // In ROTATE mode a spoke is lengthened when its angle lies in (rotateAngle,
            // rotateAngle + π/3). The second test handles an arc past 2π: with rotateAngle 5.9 the
            // arc ends at 6.947, so a spoke at 0.5 rad (0.5 + 2π ≈ 6.78) is inside.
            if (animMode == AnimMode.ROTATE && ((spoke.angle > rotateAngle && spoke.angle < (rotateAngle + arcAngle)) || (rotateAngle + arcAngle) > 2 * Math.PI && spoke.angle + 2 * Math.PI < rotateAngle + arcAngle)) {
                var offAngle = spoke.angle - rotateAngle
                // Wrapped spokes get a negative offset; adding 2π turns 0.5 − 5.9 into about 0.883
                // rad into the arc.
                if (offAngle < 0) {
                    offAngle += 2 * Math.PI
                }
                val halfArc = arcAngle / 2
                // Length rises linearly from 10 dp at the arc's edges to 20 dp at its middle
                // (π/6). An offset of π/12 gives 0.5 × 10 dp + 10 dp = 15 dp.
                val subLen = if (offAngle < halfArc) {
                    offAngle / halfArc * (spokeMaxLen - spokeMinLen) + spokeMinLen
                } else {
                    (arcAngle - offAngle) / halfArc * (spokeMaxLen - spokeMinLen) + spokeMinLen
                }
                len = (ringRadius + subLen).toFloat()
            }
            spoke.startX = centerX + ringRadius * cos(spoke.angle).toFloat()
            spoke.startY = centerY + ringRadius * sin(spoke.angle).toFloat()
            spoke.endX = centerX + len * cos(spoke.angle).toFloat()
            spoke.endY = centerY + len * sin(spoke.angle).toFloat()
        }
        paint.reset()
        paint.color = Color.parseColor(faceDetViewHairColor)
        paint.isAntiAlias = true
        paint.strokeWidth = 5f.dpToPx()
        spokes.forEach {
            canvas.drawLine(it.startX, it.startY, it.endX, it.endY, paint)
        }

        //画扫描线
        if (showScanLine) {

            val lineHeight = 3f.dpToPx()
            //画扫描线
            hollowPath.reset()
            hollowPath.addCircle(centerX, centerY, radius, Path.Direction.CW)
            paint.reset()
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            // The clip keeps the band and line inside the hole. It is not restored, so it still
            // applies in drawTip.
            canvas.clipPath(hollowPath)


            // The line's y moves linearly from the top of the hole (progress 0) to its bottom
            // (progress 1).
            val originY = centerY - radius + 2 * radius * scanProgress
            // This equals 4·r·p·(1−p): zero at both ends and r at p = 0.5. With r = 356.4 and p =
            // 0.25 it is 267.3 px; the clamp matters only if p leaves [0, 1].
            var heightOffset = -radius / 0.25f * scanProgress * scanProgress + radius / 0.25f * scanProgress
            if (heightOffset < 0){
                heightOffset = 0f
            }

            val left = centerX - radius
            // When not reversed, the band ends at the line and lies above it; when reversed, it
            // starts at the line and lies below it.
            val startY = if (gradientReversed) originY else originY - heightOffset
            val right = centerX + radius
            val endY =  startY + heightOffset
            val color = Color.parseColor(faceDetViewScanLineColor)
            val transparent = Color.argb(0,Color.red(color),Color.green(color),Color.blue(color))
            // The band fades from fully transparent to alpha 0x77. Reversing swaps the gradient's
            // ends, so the opaque end always touches the line.
            val semi = Color.argb(0x77,Color.red(color),Color.green(color),Color.blue(color))
            paint.shader = LinearGradient(0f,startY,0f,endY,if (gradientReversed) semi else transparent,if (gradientReversed) transparent else semi,Shader.TileMode.CLAMP)

            paint.strokeWidth = 0f
            canvas.drawRect(left,startY,right,endY,paint)

            paint.shader = null
            paint.strokeWidth = lineHeight
            paint.color = Color.parseColor(faceDetViewScanLineColor)
            // The y is clamped to [centerY − r, centerY + r], which keeps the line within the
            // hole's vertical span.
            canvas.drawLine(
                centerX - radius, min(centerY + radius, max(originY, centerY - radius)),
                centerX + radius, min(centerY + radius, max(originY, centerY - radius)), paint
            )
        }

        drawTip(canvas)
    }

    fun Float.dpToPx() =
        this * context.resources.displayMetrics.density

    fun getHollowRect(): RectF {
        return RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
    }

    /**
     * Starts only the animator for the current mode, plus the scan animator if the scan line is
     * on. The isRunning checks avoid restarting one mid-cycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun startAnim() {
        if (animMode == AnimMode.SCALE) {
            if (!scaleAnimator.isRunning) scaleAnimator.start()
        } else {
            if (!rotateAnimator.isRunning) rotateAnimator.start()
        }
        if (showScanLine) {
            if (!scanLineAnimator.isRunning) scanLineAnimator.start()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun stopAnim() {
        // Cancels all three animators while the activity is paused; startAnim later starts them
        // again from the beginning.
        if (scaleAnimator.isRunning) scaleAnimator.cancel()
        if (rotateAnimator.isRunning) rotateAnimator.cancel()
        if (scanLineAnimator.isRunning) scanLineAnimator.cancel()
    }

    fun drawTip(canvas: Canvas) {
        // A blank tip draws nothing. clearTip and showTip set tipString, and its setter
        // invalidates.
        if (tipString.isBlank()) {return}
            //画tip底
            hollowPath.reset()
            hollowPath.addCircle(centerX, centerY, radius, Path.Direction.CW)
            canvas.clipPath(hollowPath)
            paint.reset()
            paint.isAntiAlias = true
            paint.color = Color.parseColor("#44000000")
            paint.style = Paint.Style.FILL
            // The banner spans the top quarter of the hole's diameter, from centerY − r to centerY
            // − r/2, trimmed to the circle by the clip.
            val rectF = RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY - radius * 1 / 2
            )
            canvas.drawRect(rectF, paint)

            //画tip文字
            paint.color = Color.WHITE
            paint.textSize = 22f.dpToPx()
            val fontMetrics = paint.fontMetrics
            val textWidth = paint.measureText(tipString)
            // Ascent is negative, so subtracting half of ascent + descent centres the text on the
            // point two thirds down the banner. For r = 356.4 that point is 178.2 × 2/3 = 118.8 px
            // below the banner's top.
            val baseLine =
                rectF.top + ((rectF.bottom - rectF.top) * 2 / 3) - fontMetrics.descent / 2 - fontMetrics.ascent / 2
            canvas.drawText(
                tipString,
                centerX - textWidth / 2,
                baseLine,
                paint
            )
    }

    /**
     * animMode and showScanLine are private and changed only here, so the move to ROTATE without
     * the scan line is one-way. Scale and angle are reset first, so the ring restarts unpulsed at
     * angle 0.
     */
    fun switchToRotate() {
        showScanLine = false
        animMode = AnimMode.ROTATE
        scanLineAnimator.cancel()
        if (scaleAnimator.isRunning) scaleAnimator.cancel()
        if (rotateAnimator.isRunning) rotateAnimator.cancel()
        scale = minScale
        rotateAngle = 0f
        invalidate()
        startAnim()
    }

    /**
     * Holds per-frame geometry for one stroke along angle, in radians: start on the ring, end at
     * ring radius plus length. innerRadius holds the base length.
     */
    class Spoke {
        var innerRadius: Float = 0f
        var startX: Float = 0f
        var startY: Float = 0f
        var endX: Float = 0f
        var endY: Float = 0f
        var angle: Double = 0.0
    }
}
