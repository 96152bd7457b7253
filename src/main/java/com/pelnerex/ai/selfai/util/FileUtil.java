package com.pelnerex.ai.selfai.util;

import android.graphics.Bitmap;

import java.io.File;

import app.ocr.util.ImageFileUtil;

public class FileUtil {

    /** Saves the bitmap as a JPEG at path, making its folder first; false if it could not. */
    public static boolean saveImg(Bitmap bitmap, String path) {
        File dir = new File(path).getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return ImageFileUtil.saveBitmap(bitmap, path);
    }
}
