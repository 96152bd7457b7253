/*
 * Static helpers for AES and RSA encryption plus a few small utilities. decryptData and
 * encryptFile use AES-CBC with a key taken from a string. The two RSA methods run PKCS#1 padding
 * through the BC provider, one block at a time, and both get their key from loadPublicKey, which
 * decodes Base64 X.509 data with Base64Codec. closeQuietly also serves as the cleanup helper for
 * ImageFileUtil.
 */
package app.ocr.idcard;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.ocr.util.Base64Alphabet;
import app.ocr.util.Base64Codec;

public class CryptoUtil {
    public static boolean initialized;

    /**
     * Returns the decrypted UTF-8 text, or null if anything throws. The key string's bytes in the
     * default charset are the raw AES key, so they must be 16, 24 or 32 bytes long.
     */
    public static String decryptData(String key, String hexData) {
        try {
            // Two hex digits make each byte, and an odd final digit is dropped: "0aF" gives the
            // single byte 10, and "ff" wraps to -1 through byteValue.
            byte[] encrypted = new byte[(hexData.length() / 2)];
            for (int i = 0; i < encrypted.length; i++) {
                int hexPos = i * 2;
                encrypted[i] = Integer.valueOf(hexData.substring(hexPos, hexPos + 2), 16).byteValue();
            }
            byte[] bytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "AES");
            byte[] bytes2 = "dMitHORyqbeYVE0o".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes2);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new String(cipher.doFinal(encrypted), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts Base64 ciphertext with the public key one 128-byte block at a time, 128 bytes being
     * the block size of a 1024-bit key, and joins the plaintext pieces as UTF-8 text.
     */
    public static String decryptWithPublicKey(String encryptedBase64, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, loadPublicKey(publicKey));
        byte[] decode = Base64Codec.standard.decode(encryptedBase64.getBytes());
        int length = decode.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int offset = 0;
        int blockIndex = 0;
        while (true) {
            int remaining = length - offset;
            if (remaining <= 0) {
                break;
            }
            // A 300-byte input is cut at offsets 0, 128 and 256, so the last piece is 44 bytes;
            // each doFinal resets the cipher for the next piece.
            byte[] doFinal = remaining > 128 ? cipher.doFinal(decode, offset, 128) : cipher.doFinal(decode, offset, remaining);
            byteArrayOutputStream.write(doFinal, 0, doFinal.length);
            blockIndex++;
            offset = 128 * blockIndex;
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return new String(byteArray, "UTF-8");
    }

    /**
     * Encrypts the text in 117-byte pieces, which is 128 minus the 11 bytes PKCS#1 padding needs,
     * so each piece fits one block of a 1024-bit key; the ciphertext is returned as standard
     * Base64.
     */
    public static String encryptWithPublicKey(String plainText, String publicKey) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey));
            byte[] bytes = plainText.getBytes("UTF-8");
            int length = bytes.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offset = 0;
            int blockIndex = 0;
            while (true) {
                int remaining = length - offset;
                if (remaining <= 0) {
                    break;
                }
                // For 250 bytes the pieces are 117, 117 and 16 bytes, giving three 128-byte
                // blocks.
                byte[] doFinal = remaining > 117 ? cipher.doFinal(bytes, offset, 117) : cipher.doFinal(bytes, offset, remaining);
                byteArrayOutputStream.write(doFinal, 0, doFinal.length);
                blockIndex++;
                offset = 117 * blockIndex;
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return new String(Base64Alphabet.standardEncoder.encode(byteArray));
        } catch (Throwable throwable) {
            // sneakyThrow never returns, so this throw only satisfies the compiler, and checked
            // exceptions escape unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Writes the AES/CBC-encrypted content of the file to the output path.
    public static File encryptFile(File file, String output, String rawKey) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            try {
                fis = new FileInputStream(file);
                outputFile = new File(output);
                fos = new FileOutputStream(outputFile);
                String key = rawKey;
                int keyLen = rawKey.length();
                // Short keys get the fixed string appended until they reach at least 16
                // characters, so an 8-character key becomes 24 and an empty one 16; the byte
                // length must end up 16, 24 or 32, or init throws and null is returned.
                if (keyLen < 16) {
                    StringBuilder keyBuilder = new StringBuilder(rawKey);
                    while (keyLen < 16) {
                        keyBuilder.append("dMitHORyqbeYVE0o");
                        keyLen = keyBuilder.length();
                    }
                    key = keyBuilder.toString();
                }
                SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The IV is one block of zero bytes, so decrypting the output needs the same zero
                // IV.
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                CipherInputStream cis = new CipherInputStream(fis, cipher);
                byte[] buf = new byte[1024];
                while (true) {
                    int len = cis.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                    fos.flush();
                }
                cis.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fos);
                if (outputFile != null) {
                    outputFile.delete();
                }
                outputFile = null;
            }
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return outputFile;
    }

    /**
     * Expects Base64 of a DER-encoded X.509 SubjectPublicKeyInfo; other input throws while
     * decoding or in generatePublic.
     */
    public static Key loadPublicKey(String base64Key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.standard.decode(base64Key.getBytes())));
    }

    // Unsigned value of the byte, built from its high and low nibbles.
    public static int toUnsigned(byte b) {
        // For b = -1: (b >> 4) & 15 is 15, times 16 is 240, and adding b & 15 = 15 gives 255.
        return (((b >> 4) & 15) * 16) + (b & 15);
    }

    /**
     * Reads the status_bar_height resource id from the platform's internal dimen class through
     * reflection and converts it to pixels, returning 0 if any step throws.
     */
    public static int getStatusBarHeight(Context context) {
        int i = 0;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object newInstance = cls.newInstance();
            i = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(newInstance).toString()));
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * Null is ignored and errors from close are swallowed, so cleanup paths never hide an earlier
     * failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
