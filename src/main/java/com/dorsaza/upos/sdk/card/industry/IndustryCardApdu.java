/*
 * Holds one command for an industry card and its reply: the header bytes, the lc and le lengths,
 * 256-byte input and output buffers, and the status bytes swa and swb. Setting an array copies its
 * bytes into the fixed buffers, and the getters return those same buffers.
 */
package com.dorsaza.upos.sdk.card.industry;

import com.dorsaza.upos.sdk.SDKInterface;

public class IndustryCardApdu implements SDKInterface {



    private byte[] dataIn = new byte[256];

    private byte[] dataOut = new byte[256];


    private int dataOutLen;

    private byte cla;

    private byte ins;
    private byte p1;
    private byte p2;

    private int lc;

    private int le;

    private byte swa;

    private byte swb;


    /**
     * Copies min(src.length, dest.length) bytes from index 0. For a 20-byte source, bytes 20 to
     * 255 keep whatever was there before. A null source is ignored.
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

    public byte[] getDataIn() {
        return dataIn;
    }

    /**
     * The array returned is the object's own buffer and is always 256 bytes long, whatever the
     * reply length.
     */
    public byte[] getDataOut() {
        return dataOut;
    }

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

    public void setDataIn(byte[] dataIn) {
        setByteArray(dataIn, this.dataIn);
    }

    /**
     * Copies the bytes only; dataOutLen is set separately through setDataOutLen.
     */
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
