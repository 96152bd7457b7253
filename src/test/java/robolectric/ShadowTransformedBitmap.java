package robolectric;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmaps lose their pixels when made through a matrix that is not the
 * identity, such as the rotation of a camera frame (FileUtils.videoFrameToBitmap). This one maps
 * each pixel of the new bitmap back through the inverse matrix, on the JVM.
 */
@Implements(Bitmap.class)
public class ShadowTransformedBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (m == null || m.isIdentity()) {
            return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        }
        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);
        int w = Math.round(bounds.width()), h = Math.round(bounds.height());
        int[] from = new int[width * height], to = new int[w * h];
        source.getPixels(from, 0, width, x, y, width, height);
        Matrix inverse = new Matrix();
        m.invert(inverse);
        float[] point = new float[2];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                point[0] = bounds.left + col + 0.5f;
                point[1] = bounds.top + row + 0.5f;
                inverse.mapPoints(point);
                int sx = (int) Math.floor(point[0]), sy = (int) Math.floor(point[1]);
                if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                    to[row * w + col] = from[sy * width + sx];
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
        result.setPixels(to, 0, w, 0, 0, w, h);
        return result;
    }
}
