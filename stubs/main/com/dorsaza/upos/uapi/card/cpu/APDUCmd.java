/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.cpu;

/** A command APDU and, after the exchange, the card's response. */
public class APDUCmd {

    private byte cla, ins, p1, p2, swa, swb;
    private int lc, le, dataOutLen;
    private byte[] dataIn, dataOut;

    public byte getCla() { return cla; }
    public void setCla(byte cla) { this.cla = cla; }
    public byte getIns() { return ins; }
    public void setIns(byte ins) { this.ins = ins; }
    public byte getP1() { return p1; }
    public void setP1(byte p1) { this.p1 = p1; }
    public byte getP2() { return p2; }
    public void setP2(byte p2) { this.p2 = p2; }
    public byte getSwa() { return swa; }
    public void setSwa(byte swa) { this.swa = swa; }
    public byte getSwb() { return swb; }
    public void setSwb(byte swb) { this.swb = swb; }
    public int getLc() { return lc; }
    public void setLc(int lc) { this.lc = lc; }
    public int getLe() { return le; }
    public void setLe(int le) { this.le = le; }
    public int getDataOutLen() { return dataOutLen; }
    public void setDataOutLen(int dataOutLen) { this.dataOutLen = dataOutLen; }
    public byte[] getDataIn() { return dataIn; }
    public void setDataIn(byte[] dataIn) { this.dataIn = dataIn; }
    public byte[] getDataOut() { return dataOut; }
    public void setDataOut(byte[] dataOut) { this.dataOut = dataOut; }
}
