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

    public static String decryptData(String str, String str2) {
        try {
            byte[] bArr = new byte[(str2.length() / 2)];
            for (int i = 0; i < bArr.length; i++) {
                int i2 = i * 2;
                bArr[i] = Integer.valueOf(str2.substring(i2, i2 + 2), 16).byteValue();
            }
            byte[] bytes = str.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "AES");
            byte[] bytes2 = "dMitHORyqbeYVE0o".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes2);
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, secretKeySpec, ivParameterSpec);
            return new String(instance.doFinal(bArr), "UTF-8");
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static String decryptWithPublicKey(String str, String str2) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher instance = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        instance.init(2, loadPublicKey(str2));
        byte[] decode = Base64Codec.standard.decode(str.getBytes());
        int length = decode.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = 0;
        int i2 = 0;
        while (true) {
            int i3 = length - i;
            if (i3 <= 0) {
                break;
            }
            byte[] doFinal = i3 > 128 ? instance.doFinal(decode, i, 128) : instance.doFinal(decode, i, i3);
            byteArrayOutputStream.write(doFinal, 0, doFinal.length);
            i2++;
            i = 128 * i2;
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return new String(byteArray, "UTF-8");
    }

    public static String encryptWithPublicKey(String str, String str2) {
        Cipher instance;
        try {
            instance = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
            instance.init(1, loadPublicKey(str2));
            byte[] bytes = str.getBytes("UTF-8");
            int length = bytes.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int i = 0;
            int i2 = 0;
            while (true) {
                int i3 = length - i;
                if (i3 <= 0) {
                    break;
                }
                byte[] doFinal = i3 > 117 ? instance.doFinal(bytes, i, 117) : instance.doFinal(bytes, i, i3);
                byteArrayOutputStream.write(doFinal, 0, doFinal.length);
                i2++;
                i = 117 * i2;
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return new String(Base64Alphabet.standardEncoder.encode(byteArray));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Writes the AES/CBC-encrypted content of the file to the output path.
    public static File encryptFile(File file, String output, String str) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            try {
                fis = new FileInputStream(file);
                outputFile = new File(output);
                fos = new FileOutputStream(outputFile);
                String key = str;
                int keyLen = str.length();
                if (keyLen < 16) {
                    StringBuilder keyBuilder = new StringBuilder(str);
                    while (keyLen < 16) {
                        keyBuilder.append("dMitHORyqbeYVE0o");
                        keyLen = keyBuilder.length();
                    }
                    key = keyBuilder.toString();
                }
                SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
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

    public static Key loadPublicKey(String str) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.standard.decode(str.getBytes())));
    }

    // Unsigned value of the byte, built from its high and low nibbles.
    public static int toUnsigned(byte b2) {
        return (((b2 >> 4) & 15) * 16) + (b2 & 15);
    }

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
