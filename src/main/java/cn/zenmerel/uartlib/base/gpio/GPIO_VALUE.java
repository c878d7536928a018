/*
 * Maps a pin level to its byte code, HIGH as 1 and LOW as 0.
 */
package cn.zenmerel.uartlib.base.gpio;

public enum GPIO_VALUE {

    //高电平
    HIGH((byte) 1),
    //低电平
    LOW((byte) 0);

    GPIO_VALUE(byte value) {
        this.value = value;
    }

    byte value;

    public final byte getValue() {
        return value;
    }
}
