package com.pelnerex.ai.commonlib;

/**
 * Settings of the double-record SDK: the backend's base URL and its paths, the queue socket, the
 * merchant's signing key and the session token that HeaderInterceptor keeps. The defaults point at
 * this machine's stand-ins (stubs/servers: ChatBackend on 8091, QueueServer on 8092).
 */
public class ChatConfig {
    private static String BASE_URL = "http://127.0.0.1:8091/";
    /** The queue socket; ChatSocketManager appends merchantCode/userId. */
    public static String MSXFCHAT_SOCKET_IP = "ws://127.0.0.1:8092/queue/";
    /** Asks the backend to close the user's old queue connection before a (re)connect. */
    public static String MSXFCHAT_SOCKET_CLOSE_IP = BASE_URL + "api/socket/close";
    public static String MERCHANTCODE = "";
    /**
     * The merchant's RSA private key (PKCS#8, Base64) that requests are signed with. This default
     * is the key pair made for the stand-in backend, which holds its public half.
     */
    public static String PRIVATEKEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDSxTzEk+jAyL0KCfJycTcxcPDxtcEc1NX2izpOfj+EKB2qD2EJPWw+JVpU88GcAhv8lP3LenAMXF7lqIE0pAPmc13SrF57ScUogQ6IHEhJBJbpgyrbwCXhNf/etl9xOZozX0EanONbm+dwn6Zqb7lDSvGR6rHlnrQ8zpXsu41/2mIRW5Ig8J+vDnPEzMHJG5jU+P3PoKtjJvaKKyOn8OEDxxjguDW591OsyZ9eLlWqPCz6e+Qezb/YYUTJrGCLTHQ37bTWuCUc58GCOLXr41J5dKYtvOh3S6a6reaClDcdWjEBY435F1PKzfJZJL8E9MVS/Xso8Yd0B6HOEqAocf4PAgMBAAECggEAG8cPzQPbSHu24kRRAMEoBNWS2PWFvQ7Vy2IqWImYmwpjF8m4FazT1QA86UueHWPvxqLngdzMjex8kJLbwxFx9s9ciEqG7IOv6WMnhEu0lnRK4/079ZiGGtTFjddbjm4I2F1k6fokQqtc3gHEamxNWRo0P8apFGSNR3hIglnDenES/hLEFATmqdbleX+gOFu7j21Q6COWU+txbIBGLWoTXrcJEZfbQowiUauBmcMdPxz1c24aF60zBZqkfyPYumKz7QKkN3VvbQYfwv2cyJzZAPAB7/k/4bS4EaOhhaclJpmcWrwcGzzYtR/aAhPnot2QZDYeQFUZsNqli/HEYK60hQKBgQD6+++i+KxlPyzwqHGgkBAnnZpLaINyaVLkZOT+I8M7VNocmWh6UxF+TxIkYrCfsl+PHhroIFTBN6tFaedHO+HKupjp8fwXWHDT+20W2p9wd+tItZBTZWxBVOH2NQXwR5QQGZJDezAK+QzPFVqY2Zer0odHGdycdPqgxgTOYFTilQKBgQDW+5BB91PfV98K83XoSoI0YHVqWdIyTAUpyN4Sk31KIjDmi05sISFBIrhHD6T2gtMhUdF5kpi1MnoxNtPq4hgNi7MJ+RKTD85qK+KnIzKxiYbKSnW09UhSNJbiaJOzmqzaOuremCK7lC6P8w9AeKMsmygYSxI63ulnuWMEomo5EwKBgQC+CAVAOtKk8jl/mbo23P0uUZkioWZtOSvm/DGZ7tACW1OttcWyYLTtEsdkv0iGEdNilGPA/8HMbe8C5pWTjNZ/3dqrv2mk73S2PDczx6JS0KlX6wj06+UUbkWMWkc9z6ResE3bRClzFXDKVpu7AX1iPkvo3L75w2SEWIoJDE0ZJQKBgEo9hYvCRYyTY8r8WHNnh59e0C1x50zHQ+EyJL51gIbhV9HFucdNiZZczxZ7KJSYiSCwiI5bObEZRWlJbdVnTrcezy1afjea9cVkclkVpqP4wjuJiyx6qAb7cj+trZQQjjCut/02vIfanFnJrjKtdmwpCKebBSifYisXskIfdF9RAoGABxAhW8e3ulYzQu1wC8EpgpV5y+bW4jFrejyKVwmtoJ7fGOI/S5VEgRj6+j2i33ZdMuw1Gf4UbnwG4rI9aS36OE0qTGae2J0kx0RlG6cWOzn1QIeAFFWxiG/3YX8y385JyASUFJiKcyszBPA2AXXXVI0TmAsCG5F2H6Nzzl+mxmU=";
    /** Sent as X-Enc-Content: whether sensitive content is encrypted. */
    public static String SENSITIVE = "false";
    /** Sent as idNumber when HeaderInterceptor refreshes the token. */
    public static String ID_NUM;
    public static String TOKEN = "";
    /** Whether HeaderInterceptor fetches and refreshes the token. */
    public static boolean SIGN = true;

    public static void setSignConfig(String merchantCode, String merchantKey, boolean sensitive) {
        MERCHANTCODE = merchantCode;
        PRIVATEKEY = merchantKey;
        SENSITIVE = String.valueOf(sensitive);
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        MSXFCHAT_SOCKET_CLOSE_IP = BASE_URL + "api/socket/close";
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getTokenUrl() {
        return BASE_URL + "api/token";
    }

    public static String getPointUrl() {
        return BASE_URL + "api/process/point";
    }

    public static String getOcrUrl() {
        return BASE_URL + "api/ai/ocr";
    }

    public static String getCancelCallUrl() {
        return BASE_URL + "api/call/cancel";
    }

    public static String getUploadSignatureImg() {
        return BASE_URL + "api/sign/upload";
    }

    public static String getDowanloadOcrUrl() {
        return BASE_URL + "api/ai/download";
    }

    public static String getProcess() {
        return BASE_URL + "api/process";
    }

    public static String getTTSGETUrl() {
        return BASE_URL + "api/tts";
    }

    public static String getTTSPOSTUrl() {
        return BASE_URL + "api/tts";
    }

    public static String getTTSFile() {
        return BASE_URL + "api/tts/file";
    }

    public static String updateQuality() {
        return BASE_URL + "api/video/quality";
    }

    public static String videoMark() {
        return BASE_URL + "api/video/mark";
    }

    public static String getVideoMark() {
        return BASE_URL + "api/video/marks";
    }

    public static String getMerchentID() {
        return BASE_URL + "api/merchant";
    }

    public static String getPorductInfo() {
        return BASE_URL + "api/product/";
    }
}
