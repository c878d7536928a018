package com.dorsaza.upos.sdk.card.m1;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * Wallet operation kinds for M1CardManager.operateBlock, each carrying a fixed int code returned
 * by toInt.
 */
public enum OperateTypeEnum implements SDKInterface {
    PLUS(0), SUB(1), BACKUP(2);

    private int mType;

    private OperateTypeEnum(int aType) {
        mType = aType;
    }

    public final int toInt() {
        return mType;
    }
}
