package com.icbc.signpaysdk;

/**
 * 支付宝支付结果回调通用接口
 */
public interface IAliPayResultHandler {
    /**
     * 传递数据给handler
     *
     * @param resultStatus
     */
    public void onResp(String resultStatus);
}
