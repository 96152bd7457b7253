// Stand-in for android-pdf-viewer's OnLoadCompleteListener (not served): only the member called.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
