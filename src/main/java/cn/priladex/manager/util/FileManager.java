package cn.priladex.manager.util;

import java.io.File;
import java.io.IOException;

public class FileManager {
    /**
     * True when the file exists afterwards. With create, its folders and the empty file are made.
     */
    public static boolean fileCheck(String path, boolean create) {
        File file = new File(path);
        if (!file.exists() && create) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return file.exists();
    }
}
