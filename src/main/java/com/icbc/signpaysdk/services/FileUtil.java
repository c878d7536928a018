package com.icbc.signpaysdk.services;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 *  SDK文件操作工具类
 */
public class FileUtil {
    /**
     * 读取文件
     * @param context       上下文
     * @param fileName      文件名称
     * @return              字符串编码文件内容
     * @throws Exception 异常
     */
    public String readFile(Context context, String fileName) throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Throws if the file does not exist in the app's private file directory.
        FileInputStream inputStream = context.openFileInput(fileName);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        // Decodes with the platform default charset, the same one writeFile encodes with, so text
        // round-trips on one device.
        String fileContent = baos.toString();
        inputStream.close();
        baos.close();

        return fileContent;
    }

    /**
     * 写入文件
     * @param context       上下文
     * @param fileName      文件名称
     * @param info          写入文件内容
     * @param type          写入文件的类型，具体参数类型可以参考 Context#MODE_PRIVATE和Context#MODE_APPEND
     * @throws Exception 异常
     */
    public void writeFile(Context context, String fileName, String info, int type) throws Exception {
        // MODE_APPEND adds to the existing content, while MODE_PRIVATE replaces it.
        FileOutputStream fos = context.openFileOutput(fileName, type);
        fos.write(info.getBytes());
        fos.close();
    }
}
