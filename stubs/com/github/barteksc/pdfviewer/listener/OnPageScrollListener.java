// Stand-in for android-pdf-viewer's OnPageScrollListener (not served): only the member called.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {

    /** positionOffset: how far the view is through the document, 0 at its top, 1 when its end is in view. */
    void onPageScrolled(int page, float positionOffset);
}
