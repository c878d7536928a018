/*
 * Checked exception with no message or fields, only a no-argument constructor.
 */
package com.dorsaza.upos.sdk.exception;

import com.dorsaza.upos.sdk.SDKInterface;

/***
 * 服务异常
 * 无法连接service或与service通讯异常等抛出本异常
 */
public class CallServiceException extends Exception implements SDKInterface {
    public CallServiceException(){}
}
