/*
 * Turns NV21 camera frames into ARGB_8888 bitmaps with the RenderScript YUV-to-RGB intrinsic. The
 * constructor creates the RenderScript context and the script. The first yuv2RgbBitmap call sizes
 * the input and output allocations from that frame, and later calls reuse them, so every frame
 * must match the first frame's byte length and dimensions.
 */
package com.jalvelio.webproject.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public final class YuvConverter {
    public RenderScript renderScript;

    public ScriptIntrinsicYuvToRGB yuvToRgb;

    public Type.Builder outputTypeBuilder;
    public Type.Builder inputTypeBuilder;

    public Allocation inputAllocation;
    public  Allocation outputAllocation;

    public YuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /** Converts an NV21 camera frame to a bitmap, making the allocations on the first frame. */
    public Bitmap yuv2RgbBitmap(byte[] nv21, int width, int height) {
        if (inputAllocation == null) {
            // The input is a flat byte buffer as long as the frame. A 640x480 NV21 frame holds
            // 640*480*3/2 = 460800 bytes.
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            // The output holds one 4-byte RGBA pixel per position, matching the ARGB_8888 bitmap
            // it is copied into.
            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }
        inputAllocation.copyFrom(nv21);
        yuvToRgb.setInput(inputAllocation);
        yuvToRgb.forEach(outputAllocation);
        // A new bitmap is made on every call, and the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bitmap);
        return bitmap;
    }
}
