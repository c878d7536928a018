/*
 * Wallet operation kinds for M0CardManager.operateBlock, each carrying a fixed int code returned
 * by toInt.
 */
package com.dorsaza.upos.sdk.card.m0;

import com.dorsaza.upos.sdk.SDKInterface;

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
