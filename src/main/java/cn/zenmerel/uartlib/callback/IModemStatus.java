/*
 * Receives modem line changes and parity, framing or overrun errors, each tagged with a port
 * index.
 */
package cn.zenmerel.uartlib.callback;

public interface IModemStatus {

    void onStatusChanged(int index, boolean cts, boolean dsr, boolean ri, boolean carrier);

    void onParityError(int index);

    void onFrameError(int index);

    void onOverrunError(int index);

}
