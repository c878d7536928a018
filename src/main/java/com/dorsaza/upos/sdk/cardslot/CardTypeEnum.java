/*
 * Card types a read may accept, each carrying the string the underlying reader uses to name it;
 * toString returns that string rather than the constant name.
 */
package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardType;

/**
 * 定义刷卡槽需要操作的类型
 */
public enum CardTypeEnum implements SDKInterface {
    /**
     * 磁条卡
     */
    MAG_CARD("MAG_CARD"),

    /**
     * AT24C系列
     */
    AT24CXX("AT24CXX"),

    /**
     * AT88SC102
     */
    AT88SC102("AT88SC102"),

    /**
     * AT88SC1604
     */
    AT88SC1604("AT88SC1604"),

    /**
     * AT88SC1608
     */
    AT88SC1608("AT88SC1608"),

    /**
     * CPU卡
     */

    CPUCARD("CPUCARD"),

    /**
     * SLE44X2卡
     */
    SLE44X2("SLE44X2"),

    /**
     * SLE44X8卡
     */
    SLE44X8("SLE44X8"),

    /**
     * M1卡
     */
    M1CARD("M1CARD"),

    /**
     * Felica卡片
     */
    FELICA("FELICA"),

    /**
     * 工业RF卡
     */
    INDUSTRYCARD(IccCardType.CARD_TYPE_INDUSTRYCARD),

    /**
     * M0卡片
     */
    M0CARD("M0CARD"),

    /**
     * fallback标识
     */
    FALL_BACK("FALL_BACK");

    /**
     * Set once in the constructor and never changed, so each constant's string is fixed.
     */
    private String mType;

    /**
     * 构造函数
     *
     * @param mType 底层SDK用来识别操作类型的字符串
     */
    CardTypeEnum(String mType) {
        this.mType = mType;
    }

    /**
     * 返回底层SDK用来识别操作类型的字符串
     */
    public final String toString() {
        // For most constants this equals the constant name, but INDUSTRYCARD returns the value of
        // IccCardType.CARD_TYPE_INDUSTRYCARD.
        return this.mType;
    }
}
