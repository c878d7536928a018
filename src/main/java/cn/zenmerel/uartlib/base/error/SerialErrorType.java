/*
 * Lists the UART line errors the library distinguishes: overrun, parity and framing.
 */
package cn.zenmerel.uartlib.base.error;

/**
 * 串口线路错误类型
 */
public enum SerialErrorType {
    OVERRUN, PARITY, FRAME
}
