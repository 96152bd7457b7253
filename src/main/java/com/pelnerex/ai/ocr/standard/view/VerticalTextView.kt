/*
 * TextView that draws its text rotated 90° clockwise about the view center, then shifts itself
 * horizontally whenever it has non-blank text.
 */
package com.pelnerex.ai.ocr.standard.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        //顺时针旋转
        canvas.rotate(90f, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
        // The offset is width/2 (integer division) minus textSize minus 10 dp; with width 200,
        // textSize 40 px and density 3, that gives 100 − 40 − 30 = 30 px.
        if (!text.isNullOrBlank()) {
            translationX = width / 2 - textSize - context.resources.displayMetrics.density * 10
        }
    }
}
