package app.liveness.camera;

/**
 * What the liveness screen's camera helper does when its surface comes and goes.
 */
public interface CameraPreviewContract {
    void openCamera();

    void closeCamera();
}
