/*
 * Converts dp to whole pixels by screen density: 16 dp at density 2.75 rounds 44.0 to 44.
 */
package com.velverex.jkrecording.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
