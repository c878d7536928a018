/*
 * Mutable holder of a block number and a data buffer. M1CardManager validates it and hands the
 * same instance to its read and write actions.
 */
package com.dorsaza.upos.sdk.card.m1;

import com.dorsaza.upos.sdk.SDKInterface;

public class BlockEntity implements SDKInterface {
    private int blkNo;
    /**
     * Starts as a zeroed 512-byte array, and the setter replaces the reference with the caller's
     * array.
     */
    private byte[] blkData = new byte[512];

    public byte[] getBlkData() {
        return blkData;
    }

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }
}
