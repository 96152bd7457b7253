package com.velverex.jkrecording.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files: saving images and downloads, sizes, and the content URI that other apps may open.
 */
public class FileUtil {

    /** The app's FileProvider (manifest, res/xml/file_paths.xml). */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The path of a picked file: a file URI's own path, else a copy of its content in the cache;
     * null when it cannot be read.
     */
    public static String getFileInfo(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try {
            writeFile(context, context.getContentResolver().openInputStream(uri), copy.getPath());
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Writes the bitmap as dir/name.jpg (quality 100), creating the folder. recycle frees the
     * bitmap afterwards.
     */
    public static void saveImg(Bitmap bitmap, String dir, String name, boolean recycle) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Copies the stream into the file at path, creating its folder; the file is written under a
     * temporary name and renamed at the end, so a broken download leaves no file at path.
     */
    public static void writeFile(Context context, InputStream in, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        File part = new File(path + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + path);
        }
    }
}
