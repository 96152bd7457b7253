/*
 * Cuts a transparent rectangular hole in an OCRMaskView background where the view with
 * hollowViewId sits. It waits for a layout pass in which that view has a size, then unregisters
 * itself. It draws the old background into a mask-sized bitmap with the view's rectangle clipped
 * out and installs the bitmap as the new background.
 */
package app.ocr.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import com.pelnerex.ai.ocr.standard.view.OCRMaskView

class MaskHoleLayoutListener(maskView: OCRMaskView, context: Context) : ViewTreeObserver.OnGlobalLayoutListener {

    private val context: Context = context
    private val maskView: OCRMaskView = maskView

    override fun onGlobalLayout() {
        // context must be an Activity, or this cast throws.
        val horn = (context as Activity).findViewById<View>(maskView.hollowViewId)
        if (horn==null)
            return
        // Not measured yet: wait for a later layout pass
        if (horn.measuredHeight == 0 && horn.measuredWidth == 0) {
            return
        }
        // Removing the listener makes the hole get drawn once, so later layout changes do not move
        // it.
        maskView.viewTreeObserver.removeGlobalOnLayoutListener(this)

        maskView.background.setBounds(0, 0, maskView.measuredWidth, maskView.measuredHeight)
        val bitmap = Bitmap.createBitmap(maskView.measuredWidth, maskView.measuredHeight, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)

        val path = Path()
        val hornPos = IntArray(2)
        horn.getLocationInWindow(hornPos)
        val maskPos = IntArray(2)
        maskView.getLocationInWindow(maskPos)
        // Converts window coordinates to mask-local ones, e.g. a view at (100,300) over a mask at
        // (0,80) gives a hole starting at (100,220).
        val deltaX = hornPos[0] - maskPos[0]
        val deltaY = hornPos[1] - maskPos[1]
        path.addRect(deltaX.toFloat(), deltaY.toFloat(), (deltaX + horn.measuredWidth).toFloat(), (deltaY + horn.measuredHeight).toFloat(), Path.Direction.CW)
        // DIFFERENCE lets drawing reach everywhere except the rectangle, which stays transparent
        // in the bitmap.
        canvas.clipPath(path, Region.Op.DIFFERENCE)

        maskView.background.draw(canvas)
        maskView.setBackgroundDrawable(BitmapDrawable(maskView.resources, bitmap))
    }
}
