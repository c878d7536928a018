package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 定义卡槽类
 */
public enum CardSlotTypeEnum implements SDKInterface {
    /**
     * 刷卡槽的标识符
     */
    SWIPE,
    /**
     * ic卡槽1
     */
    ICC1,
    /**
     * ic卡槽2
     */
    ICC2,
    /**
     * ic卡槽3
     */
    ICC3,
    /**
     * RF卡
     */
    RF
}
