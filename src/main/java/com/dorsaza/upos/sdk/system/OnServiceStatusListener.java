package com.dorsaza.upos.sdk.system;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * 操作服务状态消息回调接口
 */
@SuppressWarnings("unused")
public interface OnServiceStatusListener extends ListenerInterface{
    /**
     * 操作服务状态消息回调方法
     * @param status 返回码
     */
    void onStatus(int status);
}
