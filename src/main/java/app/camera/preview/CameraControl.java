package app.camera.preview;

/**
 * 摄像控制
 */
public interface CameraControl {

}
