/*
 * Maps a result code to the Chinese text that goes to listeners with a failure. A code not in the
 * list is shown as a server error with the number appended.
 */
package com.veltefen.idocr.core;

/**
 * The text for each result code the SDK reports.
 */
public class ErrorMessages {
    /**
     * In the codes listed, -13xxx concern init and parameters, -2xxxx the server and network, and
     * -5xxxx and -93xxx the card.
     */
    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -1:
                return "未知错误";
            case -13001:
                return "SDK未初始化或appId未授权";
            case -13002:
                return "设备序列号获取失败";
            case -13004:
                return "设备序列号服务不可用";
            case -13005:
                return "本设备不支持eID功能";
            case -13008:
                return "参数为空";
            case -13009:
                return "参数格式错误或服务器地址解析失败";
            case -20001:
                return "服务器连接失败";
            case -20002:
                return "服务器会话失败";
            case -22003:
                return "网络超时";
            case -53001:
                return "卡片连接中断";
            case -56001:
                return "读卡已停止";
            case -93001:
                return "读卡失败";
            case -93002:
                return "不支持的卡片类型";
            case -93005:
                return "卡片拒绝访问，请核对证件号和日期";
            case -93006:
                return "卡片返回错误";
            // Every other code falls here, including ones the server sends back: -22004 reads
            // "服务器返回错误:-22004".
            default:
                return "服务器返回错误:" + code;
        }
    }
}
