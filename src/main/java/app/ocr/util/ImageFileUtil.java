/*
 * Writes bitmaps as JPEG files on external storage, lowering quality to keep each file under a
 * size cap; imageDir holds a base path under external storage.
 */
package app.ocr.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.ocr.idcard.CryptoUtil;

public class ImageFileUtil {

    /**
     * Built once at class load and ends in a separator, so file names can be appended directly.
     */
    public static String imageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "acme" + File.separator + "OCR" + File.separator;

    // Saves the bitmap as JPEG, lowering quality until it is at most 400 KB.
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        boolean isMounted;
        String state = Environment.getExternalStorageState();
        // Only the writable "mounted" state goes on; otherwise false is returned and the file is
        // left alone.
        if (TextUtils.isEmpty(state) || !state.equals("mounted") || state.equals("mounted_ro")) {
            isMounted = false;
        } else {
            isMounted = true;
        }
        if (!isMounted) {
            return false;
        }
        new File(path).delete();
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality steps through 100, 94, and so on down to 4, stopping at the first result of
            // at most 400 KB after integer division, or at 4 whatever the size; reset empties the
            // buffer before each retry.
            for (int quality = 100; ; quality -= 6) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                if ((baos.toByteArray().length / 1024 <= 400) || (quality <= 6)) {
                    break;
                }
                baos.reset();
            }
            fos = new FileOutputStream(path);
            baos.writeTo(fos);
            baos.flush();
            baos.close();
            fos.close();
            return true;
        } catch (Exception e) {
        }

        // Reached only when compressing or writing threw, after the old file at path was already
        // deleted.
        CryptoUtil.closeQuietly(baos);
        CryptoUtil.closeQuietly(fos);

        return false;
    }
}
