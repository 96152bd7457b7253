/*
 * Decides, from an exact match of the app's package name against a fixed set, whether LogUploader
 * may upload logs. Suffixed builds match only when they are listed themselves.
 */
package app.ocr.util

import android.content.Context

object PackageWhitelist {

    @JvmStatic
    fun isWhitelisted(context: Context): Boolean {
        return whitelistedPackages.contains(context.applicationInfo.packageName)
    }

    private val whitelistedPackages: Set<String> = setOf(
            "com.pelnerex.loan",
            "com.pelnerex.loan.internal",
            "com.pelnerex.loan.internal.dev",
            "com.pelnerex.ayh",
            "com.pelnerex.ayh.internal",
            "com.pelnerex.ayh.internal.dev",
            "com.pelnerex.msg.internal",
            "com.pelnerex.ai.ocr.standard",
            "com.pelnerex.msg"
    )
}
