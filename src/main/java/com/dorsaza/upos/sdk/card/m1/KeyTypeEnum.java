/*
 * Selects which key authenticates an M1 block; toInt returns the fixed code 0 or 1.
 */
package com.dorsaza.upos.sdk.card.m1;

import com.dorsaza.upos.sdk.SDKInterface;

public enum KeyTypeEnum implements SDKInterface {
    KEY_A(0), KEY_B(1);

    private int mType;

    KeyTypeEnum(int aType) {
        mType = aType;
    }

    public final int toInt() {
        return mType;
    }
}
