/*
 * Converts the wrapped NV21 frame to RGB pixel by pixel within the requested rectangle, then
 * encodes the result as JPEG with ImageIO into the caller's stream.
 */
package robolectric;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Robolectric's legacy graphics leave YuvImage's native JPEG encoder out, so a camera frame
 * (FileUtils.videoFrameToBitmap) would decode to a bitmap without pixels. This encodes the NV21
 * image on the JVM (ImageIO) instead.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int[] strides = image.getStrides();
        // The interleaved VU plane starts after height rows of luma; a 640x480 frame with stride
        // 640 gives 307200.
        int chroma = image.getHeight() * strides[0];
        BufferedImage rgb = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int px = rectangle.left + x, py = rectangle.top + y;
                int lum = yuv[py * strides[0] + px] & 0xff;
                // One VU pair serves a 2x2 luma block, so px rounds down to even; px=5, py=3 reads
                // chroma + strides[1] + 4, V first.
                int vu = chroma + py / 2 * strides[1] + (px & ~1);
                int v = (yuv[vu] & 0xff) - 128, u = (yuv[vu + 1] & 0xff) - 128;
                // Neutral chroma (u=v=0) with lum 128 gives 0x808080 grey.
                rgb.setRGB(x, y, clamp(lum + 1.402 * v) << 16 | clamp(lum - 0.344 * u - 0.714 * v) << 8 | clamp(lum + 1.772 * u));
            }
        }
        try {
            // False when ImageIO has no "jpg" writer; IOException is reported as false too.
            return ImageIO.write(rgb, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double value) {
        // Bounds before truncating, so 300.7 becomes 255 and -5 becomes 0.
        return (int) Math.max(0, Math.min(255, value));
    }
}
