/*
 * Builds a complete 1-bit BMP in memory: a 14-byte file header, a 40-byte info header and a
 * two-colour palette, followed by the pixel rows copied in reverse order.
 */
package com.dorsaza.upos.sdk.printer.template;

/**
 * Wraps packed 1-bit pixel rows in a BMP file image. The rows come top-down, each padded to a
 * multiple of 4 bytes, and a set bit is a bright pixel; BMP keeps them bottom-up.
 */
public class BMPFile {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    private static final int PALETTE_SIZE = 8;

    public byte[] getBitmapAsByteArray(byte[] raw, int width, int height) {
        // Rows are padded to 4 bytes: width 384 gives (415/32)*4 = 48 bytes and width 10 gives 4,
        // so raw must hold rowSize*height bytes.
        int rowSize = (width + 31) / 32 * 4;
        // 14 + 40 + 8 = 62, where the pixel data starts.
        int offset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;
        byte[] bmp = new byte[offset + rowSize * height];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, INFO_HEADER_SIZE);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1; // planes
        bmp[28] = 1; // bits per pixel; compression (30) stays 0
        putInt(bmp, 34, rowSize * height);
        putInt(bmp, 46, 2); // colours used
        // palette: entry 0 black, entry 1 white (B, G, R, reserved)
        bmp[58] = bmp[59] = bmp[60] = (byte) 0xFF;
        for (int row = 0; row < height; row++) {
            // Row 0 of raw lands in the last slot, because a positive height in the header means
            // the rows are stored bottom-up.
            System.arraycopy(raw, row * rowSize, bmp, offset + (height - 1 - row) * rowSize, rowSize);
        }
        return bmp;
    }

    private static void putInt(byte[] buf, int off, int value) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, lowest byte first, as BMP headers require.
            buf[off + i] = (byte) (value >>> (8 * i));
        }
    }
}
