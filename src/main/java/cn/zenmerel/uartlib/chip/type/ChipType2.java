/*
 * Lists the supported chip models, each with a display description, a flag for GPIO support and a
 * GPIO pin count; models without GPIO carry a count of 0.
 */
package cn.zenmerel.uartlib.chip.type;

public enum ChipType2 {
    CHIP_CH341(false,0,"CH340/CH341"),
    CHIP_CH342F(false,0,"CH342F"),
    CHIP_CH342K(false,0,"CH342K"),
    CHIP_CH342GJ(false,0,"CH342GJ"),
    CHIP_CH343GP(false,0,"CH343GP"),
    CHIP_CH343G_AUTOBAUD(false,0,"CH343G_AUTOBAUD"),
    CHIP_CH343K(false,0,"CH343K"),
    CHIP_CH343J(false,0,"CH343J"),

    CHIP_CH344L(true,12,"CH344L"),
    CHIP_CH344Q(true,16,"CH344Q"),
    CHIP_CH347TF(true,8,"CH347TF"),

    CHIP_CH9101U(true,6,"CH9101U"),
    CHIP_CH9101H(true,6,"CH9101H"),
    CHIP_CH9101N(false,0,"CH9101N"),
    CHIP_CH9101UH(true,6,"CH9101UH"),
    CHIP_CH9101RY(true,4,"CH9101RY"),
    CHIP_CH9102F(true,5,"CH9102F"),
    CHIP_CH9102X(true,6,"CH9102X"),
    CHIP_CH9103M(true,12,"CH9103M"),
    CHIP_CH9104L(true,24,"CH9104L"),
    CHIP_CH9143(false,0,"CH9143"),

    CHIP_CH339W(false,0,"CH339W"),

    /**
     * The two CH9111L modes differ only in GPIO count, 14 against 7; the CH346C modes below
     * likewise give 2, 8 or 12 pins.
     */
    CHIP_CH9111L_MODE0(true,14,"CHIP_CH9111L_MODE0"),
    CHIP_CH9111L_MODE1(true,7,"CHIP_CH9111L_MODE1"),
    CHIP_CH9114L(true,24,"CHIP_CH9114L"),
    CHIP_CH9114W(true,24,"CHIP_CH9114W"),
    CHIP_CH9114F(true,16,"CHIP_CH9114F"),

    CHIP_CH346C_M0(true,2,"CHIP_CH346C_M0"),
    CHIP_CH346C_M1(true,8,"CHIP_CH346C_M1"),
    CHIP_CH346C_M2(true,12 ,"CHIP_CH346C_M2");


    int serialCount;
    String description;

    /**
     * Public and also returned by isSupportGPIO, so callers may read it either way.
     */
    public boolean supportGPIO;
    int gpioCount;

    /**
     * Arguments follow declaration order: GPIO flag, pin count, then description.
     */
    ChipType2(boolean supportGPIO, int gpioCount, String description) {
        this.description = description;
        this.supportGPIO = supportGPIO;
        this.gpioCount = gpioCount;
    }

    public final String getDescription() {
        return description;
    }

    public final int getGpioCount() {
        return gpioCount;
    }

    public final boolean isSupportGPIO() {
        return supportGPIO;
    }
}
