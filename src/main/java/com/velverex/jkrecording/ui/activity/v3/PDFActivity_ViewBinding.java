/*
 * Binds the PDFView from the layout to PDFActivity's pdfView field, throwing if the id is missing
 * or holds another view class. unbind nulls the target first, so calling it twice throws.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.velverex.jkrecording.R;

public class PDFActivity_ViewBinding implements Unbinder {
    private PDFActivity target;

    public PDFActivity_ViewBinding(PDFActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PDFActivity_ViewBinding(PDFActivity target, View source) {
        this.target = target;

        target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    }

    @Override
    public void unbind() {
        PDFActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pdfView = null;
    }
}
