/*
 * Mutable parameter holder for M1 authentication. M1CardManager.authority requires a non-negative
 * blkNo and a non-null pwd, while keyType and serialNo are not checked there.
 */
package com.dorsaza.upos.sdk.card.m1;

import com.dorsaza.upos.sdk.SDKInterface;

public class AuthEntity implements SDKInterface {
    private int blkNo;
    private KeyTypeEnum keyType;
    /**
     * Stored by reference, because the setter keeps the caller's array as given.
     */
    private byte[] pwd;
    private String serialNo;

    public int getBlkNo() {
        return blkNo;
    }

    public KeyTypeEnum getKeyType() {
        return keyType;
    }

    public byte[] getPwd() {
        return pwd;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public void setKeyType(KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    public void setPwd(byte[] pwd) {
        this.pwd = pwd;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
