/*
 * Gives the size of a DER length field, short form below 128 and long form from 128 up.
 */
package com.veltefen.idocr.core;

/**
 * The size of a DER length field.
 */
public class EncodingLengths {
    /** One byte below 128, otherwise one byte more than the length's own bytes. */
    public static int lengthFieldSize(int length) {
        if (length < 128) {
            return 1;
        }
        // Starts at 1 for the byte that states how many length bytes follow: 200 gives 2, and 300
        // (0x012C) gives 3.
        int size = 1;
        while (length > 0) {
            size++;
            length >>>= 8;
        }
        return size;
    }
}
