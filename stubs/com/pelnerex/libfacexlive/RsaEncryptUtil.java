package com.pelnerex.libfacexlive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the face SDK's RSA helper, with only the members the app calls: RSA/PKCS#1 with a
 * Base64 X.509 public key, Base64 cipher text, in blocks as long as the key allows.
 */
public final class RsaEncryptUtil {
    private RsaEncryptUtil() {
    }

    public static String encryptByPublicKey(String data, String pubKey) throws Exception {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), pubKey));
    }

    /** Decrypts what the holder of the private key encrypted. */
    public static String decryptByPublicKey(String data, String pubKey) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data), pubKey), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input, String pubKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int keyBytes = (key.getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
