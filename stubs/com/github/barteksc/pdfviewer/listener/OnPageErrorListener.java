// Stand-in for android-pdf-viewer's OnPageErrorListener (not served): only the member called.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
