/*
 * Maps a pin direction to its byte code, IN as 0 and OUT as 1.
 */
package cn.zenmerel.uartlib.base.gpio;

/**
 * IO方向枚举类
 */

public enum GPIO_DIR {
    //输入
    IN((byte) 0),
    //输出
    OUT((byte) 1);

    GPIO_DIR(byte value) {
        this.value = value;
    }

    byte value;

    public final byte getValue() {
        return value;
    }
}
