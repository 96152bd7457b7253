/*
 * Orders camera sizes by area, largest first, e.g. 1280x720 (921600) before 640x480 (307200); the
 * constructor argument is ignored.
 */
package app.liveness.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator<Camera.Size> {

    public PreviewSizeComparator(CameraPreviewHelper cameraHelper) {
    }

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        int off_one = lhs.width * lhs.height;
        int off_two = rhs.width * rhs.height;
        return off_two - off_one;
    }
}
