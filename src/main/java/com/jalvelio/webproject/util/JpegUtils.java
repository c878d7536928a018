/*
 * Reads the EXIF orientation of an in-memory JPEG as the angle a caller rotates by to stand the
 * image upright. Mirrored or transposed orientations fall to 0.
 */
package com.jalvelio.webproject.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class JpegUtils {

    /**
     * JPEG 中 EXIF 方向对应的旋转角度：0、90、180 或 270，读不到时为 0
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag defaults to ORIENTATION_NORMAL, which gives 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
