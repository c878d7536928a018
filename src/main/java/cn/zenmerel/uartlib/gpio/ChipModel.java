/*
 * Lists the supported USB serial chips. Each entry carries a vendor id, a product id, an interface
 * count, a gpioMask value, an extended-GPIO flag, an extraCount value and a display label. Several
 * models share one product id (0x55D3 covers four), so only the later fields tell them apart.
 */
package cn.zenmerel.uartlib.gpio;

public enum ChipModel {

    CHIP_CH342F(0x1A86, 0x55D2, 2, 72, false, 0, "CH342F"),
    CHIP_CH342K(0x1A86, 0x55D2, 2, 65, false, 0, "CH342GJK"),
    CHIP_CH343GP(0x1A86, 0x55D3, 1, 8, false, 0, "CH343G"),
    CHIP_CH343G_AUTOBAUD(0x1A86, 0x55D3, 1, 24, false, 0, "CH343G_AUTOBAUD"),
    CHIP_CH343K(0x1A86, 0x55D3, 1, 1, false, 0, "CH343K"),
    CHIP_CH343J(0x1A86, 0x55D3, 1, 2, false, 0, "CH343J"),
    CHIP_CH344L(0x1A86, 0x55D5, 4, 192, true, 12, "CH344L"),
    CHIP_CH344Q(0X1A86, 0X55D5, 4, 193, true, 16, "CH344Q"),
    CHIP_CH9101UH(0x1A86, 0x55D8, 1, 8, true, 6, "CH9101UH"),
    CHIP_CH9101RY(0x1A86, 0x55D8, 1, 10, true, 4, "CH9101RY"),
    CHIP_CH9102F(0x1A86, 0x55D4, 1, 8, true, 5, "CH9102F"),
    CHIP_CH9102X(0x1A86, 0x55D4, 1, 9, true, 6, "CH9102X"),
    CHIP_CH9103M(0x1A86, 0x55D7, 2, 75, true, 12, "CH9103M"),
    CHIP_CH9104L(0x1A86, 0x55DF, 2, 192, true, 24, "CH9104L");

    int vendorId;
    int productId;
    int interfaceCount;
    int gpioMask;
    /**
     * The constructor always replaces these initial values.
     */
    public boolean hasExtendedGpio = false;
    int extraCount = 0;
    String displayName;

    ChipModel(int vendorId, int productId, int interfaceCount, int gpioMask, boolean extendGpio, int extraCount, String displayName) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.interfaceCount = interfaceCount;
        this.gpioMask = gpioMask;
        this.displayName = displayName;
        this.hasExtendedGpio = extendGpio;
        this.extraCount = extraCount;
    }

    /**
     * The lookup is by constant name, so "CHIP_CH343K" works but the label "CH343K" throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static ChipModel fromName(String chipName) {
        return Enum.valueOf(ChipModel.class, chipName);
    }
}
