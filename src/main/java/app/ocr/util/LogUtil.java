/*
 * Sends debug messages to logcat and to a text file in the external storage root, each channel
 * turned on by its own static flag. log uses a fixed tag, d takes the caller's tag, and both pass
 * file output to appendToFile.
 */
package app.ocr.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {
    public static boolean logcatEnabled;
    public static boolean fileEnabled;

    static {
        String[] primitiveTypes = {"int", "java.lang.String", "boolean", "char", "float", "double", "long", "short", "byte"};
        System.getProperty("line.separator");
    }

    public static void log(String msg) {
        if (logcatEnabled) {
            Log.d("ACME_OCR", msg);
        }
        if (fileEnabled) {
            appendToFile("ACME_OCR", msg);
        }
    }

    /**
     * Opens the file in append mode on each call and writes one "title:content" line; it does
     * nothing while fileEnabled is false, even when called directly.
     */
    public static void appendToFile(String title, String content) {
        BufferedWriter writer = null;
        FileWriter out = null;
        try {
            if (!fileEnabled) {
                return;
            }
            content = title + ":" + content;
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/LogFile.txt";
            File file = new File(filePath);
            try {
                out = new FileWriter(file, true);
                writer = new BufferedWriter(out);
                writer.write(content);
                writer.newLine();
                writer.close();
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Closes again whether or not writing succeeded, and reports close errors through log.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    log(e2.toString());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                    log(e3.toString());
                }
            }
        }
    }

    public static void d(String tag, String message) {
        if (logcatEnabled) {
            Log.d(tag, message);
        }
        if (fileEnabled) {
            appendToFile(tag, message);
        }
    }
}
