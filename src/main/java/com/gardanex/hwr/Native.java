/*
 * Java bindings for a native handwriting recognizer and a pen-stroke image renderer. Both native
 * libraries load once, when the class is first initialized. The long handle returned by
 * nativeCreateHwHandle is the first argument to the recognize, mode and range calls. The ALC_
 * constants are single-bit or OR-combined masks.
 */
package com.gardanex.hwr;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Native {

	static {
		// If either library cannot be found, the static initializer throws UnsatisfiedLinkError
		// and the class cannot be used at all.
		System.loadLibrary("handwriting");
		System.loadLibrary("colorpen");
	}

	public static final int HWRC_SENTENCE = 0x02;

	/**
	 * The returned long is an opaque handle that the caller keeps and passes to the other hwHandle
	 * methods.
	 */
	public static native long nativeCreateHwHandle(String path);

	public static native ArrayList<String> nativeRecognize(long hwHandle,
			short[] shorts);

	public static native int nativeSetRecogMode(long hwHandle, int mode);

	public static native int nativeSetRecogRange(long hwHandle, int mode);

	public static final int ALC_SC_GB18030EX = 0x8;
	public static final int ALC_SC_GBK34 = 0x4;

	public static final int ALC_SC_RADICAL = 0x200000;

	/*
	 * ALCHARSET contains character types that HWR supports.
	 */
	public static final int ALC_SC_COMMON = 0x1;
	public static final int ALC_SC_RARE = 0x2;

	/**
	 * The value is built from the flags in this class: RADICAL 0x200000, CURSIVE 0x10000, every
	 * alpha/numeric/punctuation/symbol bit (0x7f00), and COMMON|RARE (0x3).
	 */
	public static final int ALC_CHS_GB2312 = 0x217f03; // simplifiedChinese
	// 3
	public static final int ALC_CHS_GBK = 0x217f07; // simplifiedChinese 7
	/**
	 * Same as GBK plus ALC_SC_GB18030EX (0x8), so the low byte is 0x0f.
	 */
	public static final int ALC_CHS_GB18030 = 0x217f0f; // simplifiedChinese
	// 15

	public static final int ALC_CS_CURSIVE = 0x10000;

	public static final int ALC_NUMERIC = 0x100; // numeric digits 0-9
	public static final int ALC_UCALPHA = 0x200; // upper case roman alphabet
	public static final int ALC_LCALPHA = 0x400; // lower case roman alphabet
	public static final int ALC_ALPHA = 0x600; // ALC_LCALPHA | ALC_UCALPHA
	public static final int ALC_PUNC_COMMON = 0x800; // common punctuation
	public static final int ALC_PUNC_RARE = 0x1000; // rare punctuation
	/**
	 * 0x800 + 0x1000 + 0x2000 + 0x4000 = 0x7800, which is both punctuation bits and both symbol
	 * bits.
	 */
	public static final int ALC_PUN_SYM = 0x7800;
	public static final int ALC_SYM_COMMON = 0x2000; // common symbols
	public static final int ALC_SYM_RARE = 0x4000; // rare symbols


	public static native int nativeGenerateImage(Bitmap bitmap, int width,
			int height, short[] points, float thickness);

}
