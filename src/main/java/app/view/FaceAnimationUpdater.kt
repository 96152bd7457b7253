/*
 * On each animation frame, sets the view's scan progress from the animated value, reverses its
 * gradient past the halfway fraction, and redraws it.
 */
package app.view

import android.animation.ValueAnimator
import com.pelnerex.ai.finance.solrevan.view.FaceDetectionView

class FaceAnimationUpdater(val animator: ValueAnimator, val view: FaceDetectionView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.scanProgress = animator.animatedValue as Float
        view.gradientReversed = animation.animatedFraction > 0.5f
        view.invalidate()
    }
}
