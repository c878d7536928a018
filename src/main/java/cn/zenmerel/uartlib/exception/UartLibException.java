/*
 * Checked exception with just a message and no cause attached.
 */
package cn.zenmerel.uartlib.exception;

public class UartLibException extends Exception {
    public UartLibException(String message) {
        super(message);
    }
}
