/*
 * Holds a process-wide dark-mode flag. setDark or setNormal must run before SolreVanActivity calls
 * set. set recolors timer, scan-view and speaker views only when the flag is on. In normal mode it
 * leaves the layout's own styling in place, and it never restores views already changed.
 */
package com.pelnerex.ai.finance.solrevan

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnerex.ai.finance.solrevan.view.FaceDetectionView

internal object SolreVanTheme {
    internal var isDark = false

    internal fun set(activity: SolreVanActivity) {
        if (!isDark) {
            return
        }
        activity.findViewById<TextView>(R.id.txtTime)
            .setTextColor(Color.parseColor("#6E88B3"))
        activity.findViewById<ImageView>(R.id.imgTime)
            .setImageResource(R.drawable.ms_live_bg_time_dark)
        activity.findViewById<FaceDetectionView>(R.id.faceDetectionView).apply {
            faceDetViewHairColor = "#E1F1FF"
            faceDetViewScanLineColor = "#6E88B3"
        }
        // Dark mode hides the speaker icon entirely.
        activity.findViewById<ImageView>(R.id.imgSpeaker).visibility = View.GONE
    }

    fun setDark() {
        isDark = true
    }

    fun setNormal() {
        isDark = false
    }
}
