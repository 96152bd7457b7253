/*
 * Two value holders that AVDManager reads when it configures the engine. Each has a no-argument
 * constructor that keeps the field defaults and a constructor that sets its fields. Neither has
 * setters, so a built object keeps its values.
 */
package cn.priladex.manager.service;

import cn.priladex.manager.bean.CommonBean;

/**
 * The settings that AVDManager hands to the engine: media options and the server credentials.
 */
public class Setting {

    /**
     * By default camera, microphone and speaker are on, hardware decode and encode are off,
     * logging is at info, resolution is MIDDLE and the codec is H264.
     */
    public static class AVDOption {
        private boolean openCamera = true;
        private boolean openMIC = true;
        private boolean openSpeaker = true;
        private boolean hardwareDecode;
        private boolean hardwareEncode;
        private CommonBean.LogParams logLevel = CommonBean.LogParams.info;
        private CommonBean.Resolution resolution = CommonBean.Resolution.MIDDLE;
        private CommonBean.VideoCodec codecType = CommonBean.VideoCodec.H264;

        public AVDOption() {
        }

        /**
         * Overrides all eight fields at once, with no check, so a null enum argument is stored as
         * null.
         */
        public AVDOption(boolean openCamera, boolean openMIC, boolean openSpeaker, boolean hardwareDecode,
                         boolean hardwareEncode, CommonBean.LogParams logLevel, CommonBean.Resolution resolution,
                         CommonBean.VideoCodec codecType) {
            this.openCamera = openCamera;
            this.openMIC = openMIC;
            this.openSpeaker = openSpeaker;
            this.hardwareDecode = hardwareDecode;
            this.hardwareEncode = hardwareEncode;
            this.logLevel = logLevel;
            this.resolution = resolution;
            this.codecType = codecType;
        }

        public boolean isOpenCamera() {
            return openCamera;
        }

        public boolean isOpenMIC() {
            return openMIC;
        }

        public boolean isOpenSpeaker() {
            return openSpeaker;
        }

        public boolean isHardwareDecode() {
            return hardwareDecode;
        }

        public boolean isHardwareEncode() {
            return hardwareEncode;
        }

        public CommonBean.LogParams getLogLevel() {
            return logLevel;
        }

        public CommonBean.Resolution getResolution() {
            return resolution;
        }

        public CommonBean.VideoCodec getCodecType() {
            return codecType;
        }

        /**
         * Lists all eight fields in one line, for logging the options in use.
         */
        @Override
        public String toString() {
            return "AVDOption{openCamera=" + openCamera + ", openMIC=" + openMIC + ", openSpeaker=" + openSpeaker
                    + ", hardwareDecode=" + hardwareDecode + ", hardwareEncode=" + hardwareEncode
                    + ", logLevel=" + logLevel + ", resolution=" + resolution + ", codecType=" + codecType + '}';
        }
    }

    /**
     * The room server and the credentials the engine logs in with. No caller sets a token, so
     * EngineConfigure logs in with the app key and secret.
     */
    public static class AVDAuthentication {
        /**
         * Empty strings by default, so an object from the no-argument constructor never returns
         * null from its getters.
         */
        private String avd_server = "";
        private String app_key = "";
        private String secret_key = "";
        /**
         * No constructor assigns the token, so it stays the empty string.
         */
        private String token = "";

        public AVDAuthentication() {
        }

        /**
         * Sets server, app key and secret as given; a null argument is stored as null.
         */
        public AVDAuthentication(String avdServer, String appKey, String secretKey) {
            this.avd_server = avdServer;
            this.app_key = appKey;
            this.secret_key = secretKey;
        }

        public String getAvd_server() {
            return avd_server;
        }

        public String getApp_key() {
            return app_key;
        }

        public String getSecret_key() {
            return secret_key;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            // Prints only the server and the app key; the secret and the token are left out of the
            // text.
            return "AVDAuthentication{avd_server='" + avd_server + "', app_key='" + app_key + "'}";
        }
    }
}
