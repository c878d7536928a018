package com.dorsaza.upos.sdk.modem;

import com.dorsaza.upos.sdk.ListenerInterface;

/***
 * 拨号连接监听
 *
 * @see DialParamEntity<br>
 */
public interface OnModemDialListener extends ListenerInterface {

    /**
     * 返回拨号结果
     *
     * @param ret 拨号结果码
     */
    void onConnectResult(int ret);

}
