package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * 刷卡控件类的监听接口
 */
public interface OnCardInfoListener extends ListenerInterface {
    /**
     * reason码
     */
    public static final int SUCCESS = 0;
    /**
     * Compare reason against these constants; SUCCESS is 0 and FAILED is 1.
     */
    public static final int FAILED = 1;

    /**
     * 卡片信息返回
     *
     * @param reason   是状态码，0(SUCCESS)代表刷卡成功；1(FAILED)代表刷卡失败。
     * @param cardInfo 是刷卡后读取到的信息。
     */
    void onCardInfo(int reason, CardInfoEntity cardInfo);
}
