/*
 * Copies a source byte array into part of a destination array: at a given offset, at the start, or
 * so that it ends at index 31.
 */
package com.jalvelio.webproject.util.helper;

public final class ByteArrayUtil {

    public static void copyAt(byte[] dest, int offset, byte[] src){
        int end = offset + src.length -1;
        int pSrc = 0;
        for(int i=0; i < dest.length; ++i){
             if(i < offset || i > end)
                 dest[i] = dest[i];
             else{
                dest[i] = src[pSrc];
                pSrc++;
            }
        }
    }

    public static void copyToStart(byte[] dest, byte[] src){
        copyAt(dest, 0, src);
    }
    public static void copyToEnd(byte[] dest, byte[] src){
        // For an 8-byte src the offset is 24, which fills indexes 24 to 31.
        copyAt(dest, 32 - src.length, src);
    }


}
