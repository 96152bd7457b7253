/*
 * Opens a local PDF file in a PDFView, with its path and page title taken from the "pdf.url" and
 * "title" extras. initViews reads both extras and hands the path to displayFromFile, which turns
 * it into a Uri and starts loading. The page-change, load-complete and page-error callbacks
 * registered there only write log lines.
 */
package com.velverex.jkrecording.ui.activity.v3;

import android.net.Uri;
import android.os.Build;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.L;

import java.io.File;

public class PDFActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    @BindView(R.id.pdfView)
    PDFView pdfView;
    String path;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_p_d_f;
    }

    @Override
    protected void initViews() {
        setLineGone();
        setMiddleTitle(getIntent().getStringExtra("title"));
        path = getIntent().getStringExtra("pdf.url");
        displayFromFile(path);
    }

    private void displayFromFile(String path) {
        // A missing "pdf.url" extra leaves path null, and new File(null) then throws
        // NullPointerException before anything loads.
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileUtil.getUri(this, new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        // Loading starts at page index 0 with annotations drawn and a scroll handle, and this
        // activity is passed as each listener.
        pdfView.fromUri(uri).defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        L.e("onPageChanged,i=" + page + ",i1=" + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        L.e("loadComplete,i=" + nbPages);

    }

    @Override
    public void onPageError(int page, Throwable throwable) {
        L.e("loadComplete,i=" + page + "错误信息：" + throwable.getMessage());

    }
}
