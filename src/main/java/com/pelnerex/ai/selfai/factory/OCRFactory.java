/*
 * Concrete factory that builds a new wrapper from the impls package on each call. Each caller
 * therefore gets its own uninitialised component and must call its init before use.
 */
package com.pelnerex.ai.selfai.factory;

import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.impls.BLService;
import com.pelnerex.ai.selfai.impls.DetectFaceHelper;
import com.pelnerex.ai.selfai.impls.OCRDetection;

/**
 * 创建各模块的组件提供给上层使用
 */

public class OCRFactory extends Factory {

    @Override
    public Component.IDetectFaceHelper createDetectFaceHelper() {
        return new DetectFaceHelper();
    }

    @Override
    public Component.IOCRDetection createOCRDetection() {
        return new OCRDetection();
    }

    @Override
    public Component.IBLService createBLService() {
        return new BLService();
    }
}
