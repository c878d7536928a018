/*
 * Result of the LRC check on one magnetic track; toInt returns the code given explicitly to each
 * constant, 0, 1 or 2.
 */
package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;

public enum LrcEnum implements SDKInterface {
    /**
     * 通过校验
     */
    PASS(0),
    /**
     * 未通过校验
     */
    NOT_PASS(1),
    /**
     * 未作校验
     */
    NOT_VERIFY(2);

    private int mType;

    private LrcEnum(int type) {
        mType = type;
    }

    public final int toInt() {
        return mType;
    }
}
