// Stand-in for android-pdf-viewer's FitPolicy (not served): only the value called.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /** Pages as wide as the view. */
    WIDTH
}
