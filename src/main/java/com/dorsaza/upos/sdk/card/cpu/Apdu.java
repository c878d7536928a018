/*
 * Holds one card command and its reply: the header bytes cla, ins, p1 and p2, the lengths lc and
 * le, fixed 256-byte input and output buffers, and the two status bytes swa and swb. The array
 * setters copy into the existing buffers instead of replacing them, so both buffers stay 256 bytes
 * long and the getters hand back the live internal arrays.
 */
package com.dorsaza.upos.sdk.card.cpu;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 命令封装类
 *
 */
public class Apdu implements SDKInterface {

    /**
     * 命令数据
     */
    private byte[] dataIn = new byte[256];


    /**
     * 返回数据
     */
    private byte[] dataOut = new byte[256];


    /**
     * 返回数据长度
     */
    private int dataOutLen;


    /**
     * 命令类（1字节）
     */
    private byte cla;

    /**
     * 命令指令（1字节）
     */
    private byte ins;

    /**
     * 参数（1字节）
     */
    private byte p1;

    /**
     * 参数（1字节）
     */
    private byte p2;

    /**
     * 命令内容长度（1字节）
     */
    private int lc;

    /**
     * 期待返回的数据长度（1字节）
     */
    private int le;


    /**
     * 指令状态返回（1字节）
     */
    private byte swa;

    /**
     * 指令状态返回（1字节）
     */
    private byte swb;


    /**
     * Copies the smaller of the two lengths, starting at index 0. A 300-byte source fills all 256
     * bytes. A 10-byte source overwrites bytes 0 to 9, and bytes 10 to 255 keep their earlier
     * contents. A null source leaves the buffer untouched.
     */
    private void setByteArray(byte[] src, byte[] dest) {
        if (src == null) {
            return;
        }

        int len = src.length > dest.length ? dest.length : src.length;
        System.arraycopy(src, 0, dest, 0, len);
    }

    public byte getCla() {
        return cla;
    }

    /**
     * Returns the internal buffer itself, so any write by the caller changes this object.
     */
    public byte[] getDataIn() {
        return dataIn;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    /**
     * Kept apart from dataOut; setDataOut does not update it.
     */
    public int getDataOutLen() {
        return dataOutLen;
    }

    public byte getIns() {
        return ins;
    }

    public int getLc() {
        return lc;
    }

    public int getLe() {
        return le;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte getSwa() {
        return swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    /**
     * Copies into the existing buffer and leaves lc unchanged, so the caller must set lc itself.
     */
    public void setDataIn(byte[] dataIn) {
        setByteArray(dataIn, this.dataIn);
    }

    public void setDataOut(byte[] dataOut) {
        setByteArray(dataOut, this.dataOut);
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }

}
