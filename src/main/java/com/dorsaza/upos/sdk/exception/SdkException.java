/*
 * Checked exception with no message or fields; callers learn only its type from it.
 */
package com.dorsaza.upos.sdk.exception;

import com.dorsaza.upos.sdk.SDKInterface;

/***
 * SDK异常
 * Activity context为null，参数为null等一些不是服务异常以及设备异常的抛出本异常
 */
public class SdkException extends Exception implements SDKInterface {
    public SdkException(){}
}
