package com.dorsaza.synthpayplugin.data;

import android.graphics.Bitmap;

/**
 * One selectable payment method; pay may receive null when there is no request data.
 */
public interface PayEntry {

    /**
     * 图标
     */
    Bitmap getIcon();

    /**
     * 名称
     */
    String getName();

    /**
     * 支付
     * @param data 请求参数,可选
     */
    void pay(String data);

}
