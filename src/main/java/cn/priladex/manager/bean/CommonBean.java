/*
 * Holds shared settings as static fields and enums: default access and secret keys and the server
 * address, the video codec names, capture resolution presets stored as JSON strings, and the log
 * option names.
 */
package cn.priladex.manager.bean;

public class CommonBean {

    public static String accessKey = "demo_access";
    public static String secretKey = "demo_secret";
    public static String serverURI = "http://127.0.0.1:8093";

    public enum VideoCodec {
        VP8("vp8"),
        VP9("vp9"),
        H264("h264");

        private String value;

        VideoCodec(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum Resolution {
        /**
         * Each preset is a JSON object with width, height and maxFPS; for example MIDDLE gives
         * 1280 by 720 at up to 20 frames per second, and every preset uses 20.
         */
        MINI("{\"width\":480,\"height\":270,\"maxFPS\":20}"),
        LOW("{\"width\":640,\"height\":480,\"maxFPS\":20}"),
        MIDDLE("{\"width\":1280,\"height\":720,\"maxFPS\":20}"),
        HIGH("{\"width\":1920,\"height\":1080,\"maxFPS\":20}");

        private String value;

        Resolution(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum LogParams {
        verbose,
        info,
        warning,
        error,
        debug,
        stats,
        realtstamp
    }

}
