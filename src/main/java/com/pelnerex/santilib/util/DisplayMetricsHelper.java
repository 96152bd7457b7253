/*
 * Reads the full physical size and density of the default display through the window service.
 */
package com.pelnerex.santilib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsHelper {

    /** The metrics of the whole display, system bars included. */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Each call creates a new object, which getRealMetrics fills in place, so callers may
        // change it freely.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
