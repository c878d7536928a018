package com.jalvelio.webproject.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scales a decoded image so its longer side becomes size pixels and re-encodes it as JPEG at
 * quality 100.
 */
public final class ImageCompressor {
    /**
     * 按尺寸压缩图片
     * @param buffer 待压缩图片的原始buffer数据
     */
    public static byte[] compressImage(byte[] buffer, int size){
        Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        int i = bm.getWidth();
        int j = bm.getHeight();
        boolean bool = i >= j;
        float f;
        /*
         * 按尺寸压缩
         */
        if (bool) {
            // The longer side sets the factor; a 4000x3000 image with size 1000 gives f = 0.25,
            // producing 1000x750.
            f = (float)size / i;
        } else {
            f = (float)size / j;
        }
        Matrix localMatrix = new Matrix();
        localMatrix.postScale(f, f);
        Bitmap tmp  = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), localMatrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] rtn = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return rtn;
        }
        // Only the scaled copy is recycled; the decoded source bitmap is left to the garbage
        // collector.
        tmp.recycle();
        return rtn;
    }
}
