/*
 * Copies the view's measured width and height into its viewWidth and viewHeight fields after a
 * layout pass. On Jelly Bean and later it unregisters itself first, so it runs once. On older
 * versions it stays registered and refreshes the values after each layout.
 */
package app.ocr.view;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView;

public class SurfaceSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AutoFitSurfaceView view;

    public SurfaceSizeListener(AutoFitSurfaceView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        view.viewWidth = view.getWidth();
        view.viewHeight = view.getHeight();
    }
}
