package com.jalvelio.webproject.util.helper;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

/**
 * Holds RenderScript objects for YUV-to-RGBA conversion. The type builders and allocations begin
 * null and are expected to be set by the user of this class.
 */
public final class YuvConverter {
    public RenderScript renderScript;

    public ScriptIntrinsicYuvToRGB yuvToRgb;

    public Type.Builder outputTypeBuilder;
    public Type.Builder inputTypeBuilder;

    public Allocation inputAllocation;
    public  Allocation outputAllocation;

    public YuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 selects four 8-bit channels per output pixel.
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }
}
