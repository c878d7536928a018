/*
 * Callback for serial input; serialNumber names the port the bytes came from.
 */
package cn.zenmerel.uartlib.callback;

/**
 * Receives the bytes read from a port: the first length bytes of data are valid.
 */
public interface IDataCallback {

    void onData(int serialNumber, byte[] data, int length);
}
