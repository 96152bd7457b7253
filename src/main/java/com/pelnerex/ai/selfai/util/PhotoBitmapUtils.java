package com.pelnerex.ai.selfai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /** Decodes the photo at 1/inSampleSize of its width and height; null if it is no image. */
    public static Bitmap getCompressPhoto(int inSampleSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap to path as a JPEG; a null bitmap writes nothing. */
    public static void savePhotoToSD(Bitmap bitmap, String path, Context context) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
