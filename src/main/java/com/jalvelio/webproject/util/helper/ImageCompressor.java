/*
 * Scales an encoded image so its longer side equals size, then re-encodes it as JPEG at quality
 * 100. A size above the longer side enlarges the image.
 */
package com.jalvelio.webproject.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ImageCompressor {
    /**
     * 按尺寸压缩图片
     * @param buffer 待压缩图片的原始buffer数据
     */
    public static byte[] compressImage(byte[] buffer, int size){
        Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        int width = bm.getWidth();
        int height = bm.getHeight();
        // A square image counts as width-longer; either branch gives the same scale for it.
        boolean widthIsLonger = width >= height;
        float scale;
        /*
         * 按尺寸压缩
         */
        if (widthIsLonger) {
            // The longer side sets the factor; a 4000x3000 image with size 1000 gives scale = 0.25,
            // producing 1000x750.
            scale = (float)size / width;
        } else {
            scale = (float)size / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Passing true applies filtering to smooth the resampled pixels.
        Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] jpeg = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return jpeg;
        }
        // The scaled copy is recycled once encoded, since its bytes are already in jpeg.
        scaled.recycle();
        return jpeg;
    }
}
