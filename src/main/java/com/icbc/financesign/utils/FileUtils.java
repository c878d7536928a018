/*
 * File helpers: deleting one regular file and reporting the outcome as a boolean, and checking
 * that external storage is mounted and writable, which getRootPath uses to return the storage root
 * or null.
 */
package com.icbc.financesign.utils;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

    public static boolean deleteFile(File file) {
        if (null == file) {
            return false;
        }
        try {
            // Directories and missing paths both go to the else branch and return false without
            // deleting anything.
            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    LogUtil.d(" 文件删除成功！");
                    return true;
                } else {
                    LogUtil.d("删除单个文件失败！");
                    return false;
                }
            } else {
                LogUtil.d("删除单个文件失败：文件不存在！");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean sdCardIsAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sd = new File(Environment.getExternalStorageDirectory().getPath());
            return sd.canWrite();
        } else {
            return false;
        }
    }

    public static File getRootPath() {
        if (sdCardIsAvailable()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
