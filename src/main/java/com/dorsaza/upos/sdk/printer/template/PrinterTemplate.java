package com.dorsaza.upos.sdk.printer.template;

import com.dorsaza.upos.sdk.ListenerInterface;
import com.dorsaza.upos.sdk.exception.SdkException;

import org.json.JSONObject;

/**
 * Templates deliver results asynchronously through OnBitmapListener.
 */
public interface PrinterTemplate extends ListenerInterface {

    String SALES_SLIP_TPL = "sales_slip";
    String SETTLEMENT_TPL = "settlement";

    /**
     * 获取位图。
     * @param tplName 模板名称。
     * @param data 模板数据。
     * @param width 画布宽度。
     * @param height 画布高度。
     * @param listener 位图获取监听器。
     */
    void getBitmap(String tplName, JSONObject data, int width, int height, OnBitmapListener listener) throws SdkException;
}
