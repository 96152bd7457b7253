/*
 * Copies a ValueAnimator's value into an OCRWindowView as scanProgress on each frame. It sets
 * reverse past the halfway fraction and redraws.
 */
package app.ocr.view

import android.animation.ValueAnimator
import com.pelnerex.ai.ocr.standard.view.OCRWindowView

class WindowAnimationListener(animation: ValueAnimator, windowView: OCRWindowView)
    : ValueAnimator.AnimatorUpdateListener {

    private val animator:ValueAnimator
    private val windowView:OCRWindowView

    init{
        animator = animation
        this.windowView = windowView
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue must be a Float, or this cast throws.
        windowView.scanProgress = animator.animatedValue as Float
        windowView.reverse = animation.animatedFraction > 0.5
        windowView.invalidate()
    }
}
