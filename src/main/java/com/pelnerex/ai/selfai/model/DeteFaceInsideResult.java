package com.pelnerex.ai.selfai.model;

/** Whether a detected face lies inside the frame, and that face's features. */
public class DeteFaceInsideResult {
    private boolean inside;
    private float[] faceFeatures;

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public float[] getFaceFeatures() {
        return faceFeatures;
    }

    public void setFaceFeatures(float[] faceFeatures) {
        this.faceFeatures = faceFeatures;
    }
}
