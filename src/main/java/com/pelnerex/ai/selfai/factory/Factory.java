/*
 * Declares the abstract factory that supplies the face, OCR and BL components defined in
 * Component, leaving the concrete classes to subclasses.
 */
package com.pelnerex.ai.selfai.factory;

import com.pelnerex.ai.selfai.Component;

/**
 * 创建 模块生成的组件 的工厂
 */

public abstract class Factory {
    public abstract Component.IDetectFaceHelper createDetectFaceHelper();
    public abstract Component.IOCRDetection createOCRDetection();
    public abstract Component.IBLService createBLService();
}
