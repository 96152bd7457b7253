/*
 * Carries the options for one face liveness check: a liveness threshold level, a screen-recapture
 * threshold with its on/off flag, a local path to a second photo, and whether a guide page is
 * shown. Instances come from the five-argument constructor or from Builder, whose setters each
 * return the builder so calls can chain, and build() passes the builder's current fields to that
 * constructor. Being Serializable, the whole model can go through Java serialization.
 */
package com.pelnerex.ai.finance.solrevan.model;

import java.io.Serializable;

public class FaceLivingRequestModel implements Serializable {
    public int livenessThresholdLevel = 1; //  活体阀值，默认1，数字越大，要求越高
    public float screenRemarkThreshold = 0.9f; //  翻拍的算法模型参数，值的范围0 ~ 1，大于等于该值时认为是翻拍
    public boolean isDetScreenRemark = false;//是否开始翻拍功能，默认关闭
    public String imgPath; //    另一张照片的本地照片路径
    public boolean isShowGuide;//是否显示引导页

    /**
     * This is the only constructor, so it overwrites every field initializer above; those defaults
     * take effect only through Builder.
     */
    public FaceLivingRequestModel(int livenessThresholdLevel, float screenRemarkThreshold, boolean isDetScreenRemark, String imgPath, boolean isShowGuide) {
        this.livenessThresholdLevel = livenessThresholdLevel;
        this.screenRemarkThreshold = screenRemarkThreshold;
        this.isDetScreenRemark = isDetScreenRemark;
        this.imgPath = imgPath;
        this.isShowGuide = isShowGuide;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getLivenessThresholdLevel() {
        return livenessThresholdLevel;
    }

    public float getScreenRemarkThreshold() {
        return screenRemarkThreshold;
    }

    public boolean isDetScreenRemark() {
        return isDetScreenRemark;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    @Override
    public String toString() {
        // A null imgPath prints as imgPath='null'.
        return "FaceLivingRequestModel{" +
                "livenessThresholdLevel=" + livenessThresholdLevel +
                ", screenRemarkThreshold=" + screenRemarkThreshold +
                ", isDetScreenRemark=" + isDetScreenRemark +
                ", imgPath='" + imgPath + '\'' +
                ", isShowGuide=" + isShowGuide +
                '}';
    }

    public static class Builder {
        public int livenessThresholdLevel = 1; //    活体阀值
        public float screenRemarkThreshold = 0.9f;
        public boolean isDetScreenRemark = false;
        public String imgPath; //    另一张照片的本地照片路径
        /**
         * Builder fields that are never set keep these defaults, so new Builder().build() gives
         * level 1, threshold 0.9, screen-recapture off, a null imgPath and no guide page.
         */
        public boolean isShowGuide = false;// 是否显示引导页

        public Builder livenessThresholdLevel(int livenessThresholdLevel) {
            this.livenessThresholdLevel = livenessThresholdLevel;
            return this;
        }

        public Builder imgPath(String imgPath) {
            this.imgPath = imgPath;
            return this;
        }

        public Builder screenRemarkThreshold(float screenRemarkThreshold) {
            this.screenRemarkThreshold = screenRemarkThreshold;
            return this;
        }

        public Builder isDetScreenRemark(boolean isDetScreenRemark) {
            this.isDetScreenRemark = isDetScreenRemark;
            return this;
        }

        public Builder isShowGuide(boolean isShowGuide) {
            this.isShowGuide = isShowGuide;
            return this;
        }

        /**
         * Nothing is checked here; each value goes to the constructor exactly as it was set.
         */
        public FaceLivingRequestModel build() {
            return new FaceLivingRequestModel(livenessThresholdLevel, screenRemarkThreshold, isDetScreenRemark, imgPath, isShowGuide);
        }
    }
}
