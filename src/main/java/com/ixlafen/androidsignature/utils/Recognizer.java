/*
 * Wraps a native handwriting recognizer: the constructor copies a bundled model asset to the cache
 * directory, creates a native handle from that file path and sets its recognition range, and
 * recognize then passes stroke data to that handle.
 */
package com.ixlafen.androidsignature.utils;

import android.content.Context;

import com.gardanex.hwr.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Recognizer {
    private long mHandle = 0;

    public Recognizer(Context context) {
        String path;
        try {
            path = assetFilePath(context, "HW_REC_CN.bin");
        } catch (Exception e) {
            return;
        }
        mHandle = Native.nativeCreateHwHandle(path);
        Native.nativeSetRecogRange(mHandle, Native.ALC_CHS_GB18030);
    }

    public String assetFilePath(Context context, String assetName) throws IOException {
        File file = new File(context.getCacheDir(), assetName);

        // A non-empty cached copy is reused; an empty file is overwritten.
        if (file.exists() && file.length() > 0)
            return file.getAbsolutePath();

        try (InputStream is = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(file);) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        }
        return file.getAbsolutePath();
    }

    public ArrayList<String> recognize(short[] traceTrack) {
        if (mHandle != 0) {
            ArrayList<String> candidate = Native.nativeRecognize(mHandle, traceTrack);
            return candidate;
        } else {
            return null;

        }
    }

}
