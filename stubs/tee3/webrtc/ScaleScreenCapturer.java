package tee3.webrtc;

/** Stand-in for the video engine's screen capturer: the capture zone the project builds. */
public class ScaleScreenCapturer {
    public static class ScaleZone {
        public final int left, top, right, bottom;

        public ScaleZone(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
