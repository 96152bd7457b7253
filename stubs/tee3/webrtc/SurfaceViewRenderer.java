package tee3.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the video engine's surface renderer (only what the project uses): a plain
 * SurfaceView that the engine stand-in fills with one colour, as it carries no video.
 */
public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the surface with one colour while it exists. */
    public void fill(int color) {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(color);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
