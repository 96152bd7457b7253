/*
 * Opens a camera on a SolreVanSurfaceView, turns its preview to match the screen, picks a preview
 * size and passes every preview frame on to previewCallback. The constructor registers a
 * CameraSurfaceCallback, so surface creation and destruction drive openCamera and closeCamera.
 * Those methods share the camera, cameraInfo and parameters fields. openCamera must fill
 * parameters before chooseBestPreviewSize reads them, and closeCamera clears cameraInfo so the
 * next open reads it again.
 */
package app.liveness.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import app.digest.DebugLog;

import com.pelnerex.ai.finance.solrevan.view.SolreVanSurfaceView;

import java.util.Collections;
import java.util.List;

public class CameraPreviewHelper implements CameraPreviewContract, Camera.PreviewCallback {
    /**
     * Camera to open; openCamera and configureDisplayOrientation both read it.
     */
    public int cameraId = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;

    public Activity activity;

    public Camera camera;
    /**
     * Filled lazily by configureDisplayOrientation and reset by closeCamera, so a changed cameraId
     * takes effect only after a close.
     */
    public Camera.CameraInfo cameraInfo;
    /**
     * Set by openCamera; chooseBestPreviewSize reads it, so calling that method before any open
     * fails on null.
     */
    public Camera.Parameters parameters;
    public Camera.Size previewSize;

    public PreviewCallbackWithFallback previewCallback;

    public SolreVanSurfaceView surfaceView;

    /**
     * The view must exist before any surface event, because the callback added here is what first
     * calls openCamera.
     */
    public CameraPreviewHelper(Activity activity, SolreVanSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.activity = activity;

        surfaceView.getHolder().addCallback(new CameraSurfaceCallback(this));
    }

    /**
     * Static accessors used by CameraSurfaceCallback to inspect the helper's state after an open
     * attempt.
     */
    public static Camera getCamera(CameraPreviewHelper helper) {
        return helper.camera;
    }

    public static PreviewCallbackWithFallback getPreviewCallback(CameraPreviewHelper helper) {
        return helper.previewCallback;
    }

    public final void configureDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        if (camera == null) {
            return;
        }

        // Info is read once per open camera and reused on later calls.
        if (null == cameraInfo) {
            cameraInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        }

        // A rotation value outside the four cases leaves 0, which is treated as portrait.
        int screenOrientationDegrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                screenOrientationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                screenOrientationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                screenOrientationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                screenOrientationDegrees = 270;
                break;
            default:
                break;
        }

        int result;
        // Example: a front camera with orientation 270 on an unrotated screen gives (270+0)%360 =
        // 270, then (360-270)%360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera preview is mirrored
            result = (cameraInfo.orientation + screenOrientationDegrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result non-negative, because Java's % keeps the sign; a back
            // camera with orientation 90 on a ROTATION_90 screen gives (90-90+360)%360 = 0.
            result = (cameraInfo.orientation - screenOrientationDegrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public final Camera.Size chooseBestPreviewSize() {
        //选取最低的分辨率
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        // Taken before sorting, so when no size reaches 640x480 the result is the first size in
        // the list's original order.
        Camera.Size bestSize = list.get(0);
        // Sorts in place from the largest area to the smallest. The loop keeps overwriting
        // bestSize, so it ends on the smallest size with width ≥ 640 and height ≥ 480. For
        // example, from 1920x1080, 1280x720, 640x480 and 320x240 it picks 640x480.
        Collections.sort(list, new PreviewSizeComparator(this));
        for (int i = 0; i < list.size(); i++) {
            Camera.Size temp = list.get(i);
            if ((temp.width >= 640) && (temp.height >= 480)) {
                bestSize = temp;
            }
        }
        DebugLog.log("CameraHelper", "选取的分辨率为-->width:" + bestSize.width + "   height:" + bestSize.height);
        return bestSize;
    }

    @Override
    public void openCamera() {
        // Any failure is printed and the camera released, so the camera field is then null.
        try {
            camera = Camera.open(cameraId);
            // The holder is attached before startPreview, which needs a display target.
            camera.setPreviewDisplay(surfaceView.getHolder());
            parameters = camera.getParameters();
            configureDisplayOrientation(activity, cameraId, camera);
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.size() > 0) {
                // Continuous focus is set only when the device lists it; otherwise the default
                // mode stays.
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            // The size goes into parameters and setParameters runs before startPreview, so the
            // preview starts at this size.
            previewSize = chooseBestPreviewSize();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.startPreview();
            // Frames reach onPreviewFrame only after this line; the preview itself starts just
            // before.
            camera.setPreviewCallback(this);
            // Short side over long side gives a ratio of 1 or less, e.g. 640x480 gives 480/640 =
            // 0.75, whatever the sensor's axis order.
            int previewWidth = Math.min(parameters.getPreviewSize().height, parameters.getPreviewSize().width);
            int previewHeight = Math.max(parameters.getPreviewSize().height, parameters.getPreviewSize().width);
            surfaceView.setAspectWHRatio(previewWidth * 1.0 / previewHeight);
        } catch (Throwable e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    @Override
    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is removed before release so no frame is delivered for a camera being
            // torn down.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // Calling closeCamera again with no camera does nothing.
            cameraInfo = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Frames arriving while previewCallback is null are dropped.
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data, camera);
        }
    }

    /**
     * Receives the frames and, through onCameraFailed, a notice from CameraSurfaceCallback when
     * opening left no camera.
     */
    public interface PreviewCallbackWithFallback extends Camera.PreviewCallback {

        /**
         * 打开照相机失败
         */
        void onCameraFailed();
    }
}
