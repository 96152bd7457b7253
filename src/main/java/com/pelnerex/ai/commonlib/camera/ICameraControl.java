package com.pelnerex.ai.commonlib.camera;

/** Flash control of a camera helper: 1 torch, 0 off, any other value auto. */
public interface ICameraControl {

    void setFlashMode(int flashMode);

    int getFlashMode();
}
