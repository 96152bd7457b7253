package cn.priladex.avd;

import android.graphics.Color;

import tee3.webrtc.RendererCommon;
import tee3.webrtc.SurfaceViewRenderer;

/**
 * Stand-in for the engine's video renderer (only the members the project calls). There is no
 * media: once attached to a device it shows one plain grey frame and reports it as the first.
 */
public class VideoRenderer {
    public interface FirstFrameCallback {
        void onFirstFrameArrived(VideoRenderer r);
    }

    public SurfaceViewRenderer surfaceViewRenderer;
    private String videoId;
    private FirstFrameCallback firstFrameCallback;
    private RendererCommon.ScalingType scalingType;
    private boolean autoRotation;
    private float scale = 1, offsetX, offsetY;

    public VideoRenderer(SurfaceViewRenderer view) {
        surfaceViewRenderer = view;
    }

    public String getVideoId() {
        return videoId;
    }

    /** Set by MVideo.attachRender (an id) and detachRender (null). */
    void attach(final String deviceId) {
        videoId = deviceId;
        if (deviceId == null) {
            return;
        }
        AVDEngine.post(() -> {
            if (deviceId.equals(videoId) && surfaceViewRenderer != null) {
                surfaceViewRenderer.fill(Color.GRAY);
                if (firstFrameCallback != null) {
                    firstFrameCallback.onFirstFrameArrived(this);
                }
            }
        });
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        scalingType = type;
    }

    public void setAutoRotation(boolean on) {
        autoRotation = on;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void setOffset(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void fillBlack() {
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.fill(Color.BLACK);
        }
    }

    public void dispose() {
        videoId = null;
        surfaceViewRenderer = null;
    }

    public void setFirstFrameCallback(FirstFrameCallback callback) {
        firstFrameCallback = callback;
    }
}
