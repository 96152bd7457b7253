package app.ocr.util;

/**
 * The two Base64 alphabets that Base64Codec decodes with, and the padded standard encoder.
 */
public final class Base64Alphabet {
    public static final char[] STANDARD_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static final char[] URL_SAFE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    public static final Encoder standardEncoder = new Encoder(STANDARD_CHARS);

    private Base64Alphabet() {
    }

    public static final class Encoder {
        private final char[] chars;

        Encoder(char[] chars) {
            this.chars = chars;
        }

        /**
         * Every 3 input bytes become 4 characters; a short last group is padded with '='.
         */
        public byte[] encode(byte[] src) {
            byte[] out = new byte[(src.length + 2) / 3 * 4];
            int o = 0;
            for (int i = 0; i < src.length; i += 3) {
                int n = src.length - i;
                int bits = (src[i] & 255) << 16 | (n > 1 ? (src[i + 1] & 255) << 8 : 0) | (n > 2 ? src[i + 2] & 255 : 0);
                out[o++] = (byte) chars[bits >> 18 & 63];
                out[o++] = (byte) chars[bits >> 12 & 63];
                out[o++] = (byte) (n > 1 ? chars[bits >> 6 & 63] : '=');
                out[o++] = (byte) (n > 2 ? chars[bits & 63] : '=');
            }
            return out;
        }
    }
}
