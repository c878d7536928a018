/*
 * Checked exception for an uninitialized manager or an unopened or failing device.
 */
package cn.zenmerel.uartlib.exception;

public class ChipException extends Exception {
    public ChipException(String message) {
        super(message);
    }
}
