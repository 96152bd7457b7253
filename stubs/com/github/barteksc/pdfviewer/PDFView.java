// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc, not served): only the members the
// app calls. Pages are drawn by the platform's PdfRenderer into a scrolling list.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF's pages one below the other, each as wide as the view. Reports the page count once
 * the document is open, the page at the top as it changes, and pages that failed to draw.
 */
public class PDFView extends FrameLayout {

    private final RecyclerView pages;
    private PdfRenderer renderer;
    private ParcelFileDescriptor file;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new RecyclerView(context);
        pages.setLayoutManager(new LinearLayoutManager(context));
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public Configurator fromFile(File file) {
        return new Configurator(Uri.fromFile(file));
    }

    /** Closes the document and drops its pages. */
    public void recycle() {
        close();
        pages.setAdapter(null);
        currentPage = -1;
    }

    private int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
    }

    private void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
        renderer = null;
        file = null;
    }

    public class Configurator {

        private final Uri uri;
        private int defaultPage, spacing;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;
        private OnPageScrollListener onPageScroll;
        private DefaultScrollHandle scrollHandle;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** PdfRenderer draws a page's annotations in its display mode, so they are always shown. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            // The argument is ignored here, while the library draws annotations only when it is
            // true and leaves them out by default.
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        /** Pages run top to bottom, which is what the app asks for (false). */
        public Configurator swipeHorizontal(boolean horizontal) {
            // The argument is ignored; in the library, true lays the pages side by side and swipes
            // between them horizontally.
            return this;
        }

        /** Every page is drawn as wide as the view (FitPolicy.WIDTH, the one policy asked for). */
        public Configurator pageFitPolicy(FitPolicy policy) {
            // The policy is ignored; the library also fits pages by HEIGHT or BOTH.
            return this;
        }

        /**
         * Ignored in this stub; in the library, true fits each page to the view on its own rather
         * than scaling all pages alike.
         */
        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        /** The gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /**
         * Opens the document and calls onLoad before returning, unlike the library, which decodes
         * the document in the background and reports completion later.
         */
        public void load() {
            close();
            // a reload replaces the gap and the scroll listener of the last load
            pages.clearOnScrollListeners();
            while (pages.getItemDecorationCount() > 0) {
                pages.removeItemDecorationAt(0);
            }
            try {
                file = getContext().getContentResolver().openFileDescriptor(uri, "r");
                renderer = new PdfRenderer(file);
            } catch (IOException | RuntimeException | LinkageError e) {
                // LinkageError: a host without the platform's PDF engine (Robolectric)
                Log.e("PDFView", "cannot open " + uri, e);
                close();
                return;
            }
            int gap = Math.round(spacing * getResources().getDisplayMetrics().density);
            pages.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                           @NonNull RecyclerView.State state) {
                    outRect.bottom = gap;
                }
            });
            pages.setAdapter(new PageAdapter(onPageError));
            if (scrollHandle != null && scrollHandle.getParent() == null) {
                addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.END | Gravity.TOP));
            }
            pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    int first = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                    if (first >= 0) {
                        pageChanged(first);
                    }
                    if (onPageScroll != null) {
                        // also called after each layout (dx = dy = 0): a document that fits is read to its end
                        int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
                        onPageScroll.onPageScrolled(Math.max(first, 0),
                                range <= 0 ? 1f : Math.min(1f, view.computeVerticalScrollOffset() / (float) range));
                    }
                }
            });
            int count = renderer.getPageCount();
            pages.scrollToPosition(Math.min(defaultPage, Math.max(count - 1, 0)));
            if (onLoad != null) {
                onLoad.loadComplete(count);
            }
            pageChanged(Math.min(defaultPage, Math.max(count - 1, 0)));
        }

        private void pageChanged(int page) {
            if (page == currentPage) {
                return;
            }
            currentPage = page;
            if (scrollHandle != null) {
                scrollHandle.setPageNum(page + 1);
            }
            if (onPageChange != null) {
                onPageChange.onPageChanged(page, getPageCount());
            }
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final OnPageErrorListener onPageError;

        PageAdapter(OnPageErrorListener onPageError) {
            this.onPageError = onPageError;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            image.setImageBitmap(null);
            if (renderer == null) {
                return;
            }
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int width = pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels;
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                image.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                if (onPageError != null) {
                    onPageError.onPageError(position, e);
                }
            }
        }

        @Override
        public int getItemCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }
    }
}
