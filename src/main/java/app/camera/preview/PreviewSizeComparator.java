/*
 * Orders camera preview sizes by pixel area, largest first, so that a front-to-back scan meets
 * bigger sizes first.
 */
package app.camera.preview;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 预览尺寸比较器
 */
public class PreviewSizeComparator implements Comparator<Camera.Size> {

    /**
     * The controller argument is not stored or used.
     */
    public PreviewSizeComparator(CameraController controller) {
    }

    /**
     * 按面积从大到小排序
     */
    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        int intRhs = rhs.height * rhs.width;
        int intLhs = lhs.height * lhs.width;
        // Returning -1 when lhs has the larger area puts bigger sizes first; equal areas compare
        // as 0.
        if (intRhs < intLhs) {
            return -1;
        }

        return (intRhs == intLhs) ? 0 : 1;
    }

}
