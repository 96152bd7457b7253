package tee3.webrtc;

/** Stand-in for the video engine's renderer constants: the scaling types the project names. */
public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
