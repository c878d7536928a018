package com.jalvelio.webproject.util.tools;

import java.io.File;

public final class DirUtils {

    /**
     * 删除目录中的全部内容，目录本身保留
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) clearDirectory(file);
            file.delete();
        }
    }
}
