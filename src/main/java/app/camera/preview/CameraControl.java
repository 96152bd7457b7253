package app.camera.preview;

import java.nio.charset.StandardCharsets;

import app.ocr.util.Base64Alphabet;

/**
 * 摄像控制
 */
public interface CameraControl {

    /**
     * Encodes one log field (UTF-8, then standard Base64) before it goes to the log builders; null
     * stays null.
     */
    static String encode(String field) {
        if (field == null) return null;
        return new String(Base64Alphabet.standardEncoder.encode(field.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }
}
