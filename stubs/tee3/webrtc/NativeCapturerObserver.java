package tee3.webrtc;

/** Stand-in for the video engine's capturer observer: the preview-frame callback type the project implements. */
public class NativeCapturerObserver {
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }
}
