/*
 * Holds what one card operation produced: the card type actually entered, the card number, extra
 * raw card bytes, the three magnetic track strings each paired with an LrcEnum check result, and
 * the slot the card was used in. It is a plain mutable holder: each setter stores its argument as
 * given and each getter returns the stored field with no checks, so any field that was never set
 * stays null.
 */
package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 操作银行卡产生的信息
 */
public class CardInfoEntity implements SDKInterface {
    /**
     * 实际进入的卡类型
     */
    private CardTypeEnum mActuralEnterType;
    /**
     * 卡号
     */
    private String mCardNo;

    /**
     * 卡片的其它数据
     */
    private byte[] mCardOther;

    /**
     * 磁道1数据信息
     */
    private String mTk1;
    /**
     * 磁道1校验信息
     */
    private LrcEnum tk1ValidResult;
    /**
     * 磁道2数据信息
     */
    private String mTk2;
    /**
     * 磁道2校验信息
     */
    private LrcEnum tk2ValidResult;
    /**
     * 磁道3数据信息
     */
    private String mTk3;
    /**
     * 磁道3校验信息
     */
    private LrcEnum tk3ValidResult;

    /**
     * 获取实际进入类型
     *
     * @return 返回一个CardTypeEnum的实例
     */
    public CardTypeEnum getActuralEnterType() {
        return mActuralEnterType;
    }

    /**
     * 获取卡号
     *
     * @return 卡号
     */
    public String getCardNo() {
        return mCardNo;
    }

    /**
     * 获取卡片的其它数据
     *
     * @return 卡片的其它数据
     */
    public byte[] getCardOther() {
        // Returns the same array instance that setCardOther stored, so changing its contents also
        // changes the contents held by this entity.
        return mCardOther;
    }

    public String getTk1() {
        return mTk1;
    }

    /**
     * Tells whether track 1's data passed its LRC check, failed it or was not checked; it is null
     * if no setter ran.
     */
    public LrcEnum getTk1ValidResult() {
        return tk1ValidResult;
    }

    public String getTk2() {
        return mTk2;
    }

    public LrcEnum getTk2ValidResult() {
        return tk2ValidResult;
    }

    public String getTk3() {
        return mTk3;
    }

    public LrcEnum getTk3ValidResult() {
        return tk3ValidResult;
    }

    public CardSlotTypeEnum getmSlotType() {
        return mSlotType;
    }

    /**
     * 操作卡片所在的卡槽，磁条卡对应SWIPE，
     * IC卡对应ICC1、ICC2、ICC3其中之一，非接卡对应RF
     */
    private CardSlotTypeEnum mSlotType;

    public void setActuralEnterType(CardTypeEnum mActuralEnterType) {
        this.mActuralEnterType = mActuralEnterType;
    }

    public void setCardNo(String mCardNo) {
        this.mCardNo = mCardNo;
    }

    public void setCardOther(byte[] mCardOther) {
        this.mCardOther = mCardOther;
    }

    public void setTk1(String mTk1) {
        this.mTk1 = mTk1;
    }

    public void setTk1ValidResult(LrcEnum tk1ValidResult) {
        this.tk1ValidResult = tk1ValidResult;
    }

    public void setTk2(String mTk2) {
        this.mTk2 = mTk2;
    }

    public void setTk2ValidResult(LrcEnum tk2ValidResult) {
        this.tk2ValidResult = tk2ValidResult;
    }

    public void setTk3(String mTk3) {
        this.mTk3 = mTk3;
    }

    public void setTk3ValidResult(LrcEnum tk3ValidResult) {
        this.tk3ValidResult = tk3ValidResult;
    }

    public void setmSlotType(CardSlotTypeEnum type) {
        this.mSlotType = type;

    }

}
