/*
 * PSAM slots; toInt gives the number that init passes to getIccCardReader.
 */
package com.dorsaza.upos.sdk.card.psam;

public enum PsamSlotNoEnum {
    PSAM1(4), PSAM2(5), PSAM3(6);

    private int mNum;

    private PsamSlotNoEnum(int aNum) {
        mNum = aNum;
    }

    public final int toInt() {
        return mNum;
    }
}
