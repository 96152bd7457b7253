/*
 * Ties the camera's lifetime to the surface: creation reopens it, destruction releases it. An open
 * that leaves no camera is reported through the helper's preview callback. Size changes are
 * ignored.
 */
package app.liveness.camera;

import android.view.SurfaceHolder;

import app.digest.DebugLog;

public class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraPreviewHelper cameraHelper;

    public CameraSurfaceCallback(CameraPreviewHelper cameraHelper) {
        this.cameraHelper = cameraHelper;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Releases a camera still held from an earlier surface before opening the same id again.
        if (CameraPreviewHelper.getCamera(cameraHelper) != null) {
            cameraHelper.closeCamera();
        }
        cameraHelper.openCamera();

        // openCamera reports failure only by leaving the camera field null.
        if (CameraPreviewHelper.getCamera(cameraHelper) == null) {
            CameraPreviewHelper.getPreviewCallback(cameraHelper).onCameraFailed();
        }
        DebugLog.log("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraHelper.closeCamera();
        DebugLog.log("surfaceDestroyed");
    }
}
