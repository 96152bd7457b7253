/*
 * Plain View whose only setup reads the ms_ocr_hollowViewId attribute into hollowViewId. When that
 * attribute is set, it attaches a MaskHoleLayoutListener, built from this view and its context, to
 * the view tree so the listener runs on every global layout pass.
 */
package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ocr.view.MaskHoleLayoutListener
import com.pelnerex.ai.ocr.standard.R

class OCRMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    internal var hollowViewId: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ms_ocr_OCRMaskView)

        hollowViewId = typedArray.getResourceId(
            typedArray.getIndex(R.styleable.ms_ocr_OCRMaskView_ms_ocr_hollowViewId),
            0
        )

        // Recycled only after hollowViewId has been read, since the typed array must not be used
        // afterwards.
        typedArray.recycle()

        // Zero means no resource id was given, so no listener is registered.
        if (hollowViewId != 0) {
            viewTreeObserver.addOnGlobalLayoutListener(
                MaskHoleLayoutListener(this, context)
            )
        }
    }
}
