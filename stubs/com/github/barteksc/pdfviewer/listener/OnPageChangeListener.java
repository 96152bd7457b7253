// Stand-in for android-pdf-viewer's OnPageChangeListener (not served): only the member called.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
