/*
 * Reads and changes the GPIO pins of USB serial chips over USB control transfers, converting
 * between the caller's pin numbers and the chip's per-group register bits. Each method that
 * touches pins first reads the enable, direction and value registers, either through
 * readAllGpioStatus or readGpioBits or through the same read inside applyGpioEnable and
 * setGpioBits. It then packs those bytes into int bitmaps, or edits them and writes them back.
 * Three layouts are handled: the isCH9104 chips with four six-bit pages, CH344L, CH344Q and
 * CH347TF with two eight-bit groups, and all other chips, whose pins are scattered across groups
 * through the static PIN_MAP table. initPinMap must run before any call that reaches PIN_MAP, and
 * a status read can swap the CH9103M entry of that shared table at run time.
 */
package cn.zenmerel.uartlib.base.gpio;

import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static: PIN_MAP and CH9103M_PIN_MAP are shared by every caller and every
 * connection, so a CH9103M map swap made during one call is seen by all later calls.
 */
public class GpioController {

    /**
     * Request codes passed to UsbTransfer. Going by how replies are parsed below,
     * CMD_READ_GPIO_ALT replies carry enable bytes (plus direction for the isCH9104 chips), and
     * CMD_READ_GPIO_192 replies carry value bytes (plus direction for the other chips). The write
     * codes are sent by applyGpioEnable and setGpioBits.
     */
    @SuppressWarnings("unused")
    private static final byte CMD_READ_GPIO_192 = (byte) 0xA9;
    @SuppressWarnings("unused")
    private static final byte CMD_WRITE_GPIO = (byte) 0xAA;
    @SuppressWarnings("unused")
    private static final byte CMD_WRITE_GPIO_HIGH = (byte) 0xAC;
    @SuppressWarnings("unused")
    private static final byte CMD_READ_GPIO_ALT = (byte) 0xAD;
    @SuppressWarnings("unused")
    private static final byte CMD_WRITE_GPIO_VALUE = (byte) 0xAB;
    @SuppressWarnings("unused")
    private static final byte CMD_SET_MODE = (byte) 0x54;
    @SuppressWarnings("unused")
    private static final byte CMD_QUERY_MODE = (byte) 0x5E;
    /**
     * Sent only for CH9103M; the first byte of its reply decides which of the two CH9103M pin maps
     * is used.
     */
    @SuppressWarnings("unused")
    private static final byte CMD_GET_STATUS_A = (byte) 0x5F;

    /**
     * One register bit: group indexes the five-byte enable, direction and value arrays (1 to 3 in
     * the filled maps), and bit is the position inside that byte. The no-argument form gives group
     * 0, bit 0.
     */
    static class PinRef {
        int group = 0;
        int bit = 0;

        public PinRef() {
        }

        public PinRef(int g, int b) {
            group = g;
            bit = b;
        }
    }

    /**
     * Pin layout of one chip type: pins is indexed by pin position before any skip, and it is null
     * wherever pinCount is zero.
     */
    static class PinGroup {
        int pinCount;
        PinRef[] pins;

        public PinGroup(int count, PinRef[] pinRefs) {
            pinCount = count;
            pins = pinRefs;
        }
    }

    /**
     * Indexed by getPinIndex. It stays null until initPinMap runs, and slot 14 is replaced by
     * CH9103M_PIN_MAP once a CH9103M status read calls for it.
     */
    private static PinGroup[] PIN_MAP;

    /**
     * Alternative CH9103M layout, set up by initPinMap and copied into slot 14 when the status
     * byte is 'P' or above. It differs from the default only at positions 2 and 3.
     */
    private static PinGroup CH9103M_PIN_MAP;

    /**
     * Java keeps only the low five bits of an int shift count, so bitMask(32) equals bitMask(0)
     * and bitMask(31) is negative. Callers pass either bitmap positions or bit positions within a
     * byte.
     */
    private static int bitMask(int i) {
        return 1 << i;
    }

    /**
     * Fills every slot with a group 0, bit 0 reference, so code that indexes pins never meets a
     * null entry. The isCH9104 and two-group chips get these placeholders; their bits are computed
     * from the pin number rather than read from the map.
     */
    private static PinRef[] newPinArray(int size) {
        PinRef[] pin = new PinRef[size];
        for (int i = 0; i < size; i++) {
            pin[i] = new PinRef();
        }
        return pin;
    }


    /**
     * Builds both maps from scratch, so calling it again also undoes a CH9103M swap. Until it has
     * run, PIN_MAP is null and any lookup throws NullPointerException.
     */
    public static void initPinMap() {
        // Slots 0 to 25 cover every index getPinIndex can return.
        PIN_MAP = new PinGroup[26];

        // Entry n is the register bit for pin n. Positions 0 to 5 sit in group 1 and positions 6
        // to 11 sit in group 2, with the same bit order 1, 3, 2, 5, 0, 6.
        PinRef CH342F_PIN_MAP[] = new PinRef[]{
                new PinRef(1, 1),
                new PinRef(1, 3),
                new PinRef(1, 2),
                new PinRef(1, 5),
                new PinRef(1, 0),
                new PinRef(1, 6),
                new PinRef(2, 1),
                new PinRef(2, 3),
                new PinRef(2, 2),
                new PinRef(2, 5),
                new PinRef(2, 0),
                new PinRef(2, 6),
        };
        //CH342F
        PIN_MAP[0] = new PinGroup(12, CH342F_PIN_MAP);
        //CH342K
        PIN_MAP[1] = new PinGroup(0, null);
        //CH343GP
        PIN_MAP[2] = new PinGroup(0, null);
        //CH343G_AUTOBAUD
        PIN_MAP[3] = new PinGroup(0, null);
        //CH343K
        PIN_MAP[4] = new PinGroup(0, null);
        //CH343J
        PIN_MAP[5] = new PinGroup(0, null);
        //CH344L
        PIN_MAP[6] = new PinGroup(12, newPinArray(12));
        PIN_MAP[7] = new PinGroup(12, newPinArray(12));
        //CH344Q
        PIN_MAP[8] = new PinGroup(16, newPinArray(16));
        //CH347TF
        PIN_MAP[9] = new PinGroup(8, newPinArray(8));

        // Positions 0 to 5 for CH9101U, CH9101H and CH9101UH. Only CH9101UH gets the skip applied
        // later, so for it entry 5 is reported as bitmap position 6.
        PinRef CH9101UH_PIN_MAP[] = new PinRef[]{
                new PinRef(3, 2),
                new PinRef(3, 3),
                new PinRef(1, 3),
                new PinRef(1, 2),
                new PinRef(1, 5),
                new PinRef(2, 4),
        };
        PIN_MAP[10] = new PinGroup(6, CH9101UH_PIN_MAP);

        PinRef CH9101RY_PIN_MAP[] = new PinRef[]{
                new PinRef(1, 3),
                new PinRef(3, 3),
                new PinRef(3, 2),
                new PinRef(2, 4),
        };
        PIN_MAP[11] = new PinGroup(4, CH9101RY_PIN_MAP);

        // All five pins are in group 2.
        PinRef CH9102F_PIN_MAP[] = new PinRef[]{
                new PinRef(2, 1),
                new PinRef(2, 7),
                new PinRef(2, 4),
                new PinRef(2, 6),
                new PinRef(2, 3),
        };
        PIN_MAP[12] = new PinGroup(5, CH9102F_PIN_MAP);

        // CH9102X skips bitmap position 4, so entries 4 and 5 are reported as positions 5 and 6.
        // Entry 4 is the only one in group 3.
        PinRef CH9102X_PIN_MAP[] = new PinRef[]{
                new PinRef(2, 3),
                new PinRef(2, 5),
                new PinRef(2, 1),
                new PinRef(2, 7),
                new PinRef(3, 0),
                new PinRef(2, 2),
        };
        PIN_MAP[13] = new PinGroup(6, CH9102X_PIN_MAP);

        // Default CH9103M layout in slot 14; it stays there unless a status read swaps in the
        // alternative map.
        PinRef CH9103M_DEFAULT_PIN_MAP[] = new PinRef[]{
                new PinRef(1, 3), new PinRef(1, 2), new PinRef(3, 2), new PinRef(2, 6), new PinRef(1, 0), new PinRef(1, 6),
                new PinRef(2, 3), new PinRef(2, 5), new PinRef(3, 0), new PinRef(2, 2), new PinRef(1, 5), new PinRef(2, 4)
        };
        //CH9103M
        PIN_MAP[14] = new PinGroup(12, CH9103M_DEFAULT_PIN_MAP);
        //CH9104L
        PIN_MAP[15] = new PinGroup(24, newPinArray(24));
        PIN_MAP[16] = new PinGroup(0, null);
        //CH339W
        PIN_MAP[17] = new PinGroup(0, null);
        //CH9111L_MODE0
        PIN_MAP[18] = new PinGroup(14, newPinArray(14));
        //CH9111L_MODE1
        PIN_MAP[19] = new PinGroup(7, newPinArray(7));
        //CH9114L
        PIN_MAP[20] = new PinGroup(24, newPinArray(24));
        //CH9114W
        PIN_MAP[21] = new PinGroup(24, newPinArray(24));
        //CH9114F
        PIN_MAP[22] = new PinGroup(24, newPinArray(24));
        //CH346C_M0
        PIN_MAP[23] = new PinGroup(12, newPinArray(12));
        //CH346C_M1
        PIN_MAP[24] = new PinGroup(12, newPinArray(12));
        //CH346C_M2
        PIN_MAP[25] = new PinGroup(12, newPinArray(12));
        //CH9103M
        PinRef CH9103M_ALT_PIN_MAP[] = new PinRef[]{
                new PinRef(1, 3),
                new PinRef(1, 2),
                new PinRef(2, 6),
                new PinRef(2, 0),
                new PinRef(1, 0),
                new PinRef(1, 6),
                new PinRef(2, 3),
                new PinRef(2, 5),
                new PinRef(3, 0),
                new PinRef(2, 2),
                new PinRef(1, 5),
                new PinRef(2, 4)
        };
        // Kept outside PIN_MAP so that the default layout stays in slot 14 until a status read
        // asks for this one.
        CH9103M_PIN_MAP = new PinGroup(12, CH9103M_ALT_PIN_MAP);
    }

    /**
     * CH9101U, CH9101H and CH9101UH share slot 10, and each CH346C mode has its own slot. Any type
     * not listed returns -1. Callers index PIN_MAP with the result directly, so such a type throws
     * ArrayIndexOutOfBoundsException on the mapped path.
     */
    private static int getPinIndex(final ChipType2 chipType) {
        switch (chipType) {
            case CHIP_CH342F: {
                return 0;
            }
            case CHIP_CH342K: {
                return 1;
            }
            case CHIP_CH343GP: {
                return 2;
            }
            case CHIP_CH343G_AUTOBAUD: {
                return 3;
            }
            case CHIP_CH343K: {
                return 4;
            }
            case CHIP_CH343J: {
                return 5;
            }
            case CHIP_CH344L: {
                return 6;
            }
            case CHIP_CH344Q: {
                return 8;
            }
            case CHIP_CH347TF: {
                return 9;
            }
            case CHIP_CH9101U:
            case CHIP_CH9101H:
            case CHIP_CH9101UH: {
                return 10;
            }
            case CHIP_CH9101RY: {
                return 11;
            }
            case CHIP_CH9102F: {
                return 12;
            }
            case CHIP_CH9102X: {
                return 13;
            }
            case CHIP_CH9103M: {
                return 14;
            }
            case CHIP_CH9104L: {
                return 15;
            }
            case CHIP_CH339W: {
                return 17;
            }
            case CHIP_CH9111L_MODE0: {
                return 18;
            }
            case CHIP_CH9111L_MODE1: {
                return 19;
            }
            case CHIP_CH9114L: {
                return 20;
            }
            case CHIP_CH9114W: {
                return 21;
            }
            case CHIP_CH9114F: {
                return 22;
            }
            case CHIP_CH346C_M0:
                return 23;
            case CHIP_CH346C_M1:
                return 24;
            case CHIP_CH346C_M2:
                return 25;
        }

        return -1;
    }

    /**
     * Reads enable, direction and value registers into five-byte arrays indexed by group, with
     * slot 0 left unused. It then packs them into three int bitmaps in which bit n is pin position
     * n. Every reply length is checked, and a short or failed read throws GPIOException before
     * anything is packed.
     */
    private static GPIO_All_Status readAllGpioStatus(UsbDeviceConnection connection, final ChipInfo chipInfo) throws GPIOException {
        int result;
        byte [] gpioResponse;
        byte[] enable = new byte[5];
        byte[] dir = new byte[5];
        byte[] value = new byte[5];
        int gpioEnable = 0;
        int GPIODir = 0;
        int GPIOVal = 0;
        ChipType2 chipType = chipInfo.getChipType();
        // The CH9103M status read comes first because it can change slot 14 of PIN_MAP, which the
        // mapped packing below reads. The swap persists for later calls on any connection.
        if (chipType == ChipType2.CHIP_CH9103M) {
            gpioResponse = new byte[8];
            // Eight bytes are offered, but exactly two must come back; any other count throws.
            result = UsbTransfer.controlInData(connection, CMD_GET_STATUS_A, 0xc0, 0, 0, gpioResponse);
            if (result != 2) {
                throw new GPIOException("queryAllGPIOStatus serial transfer control in error#1");
            } else if (gpioResponse[0] >= 'P') {
                PIN_MAP[getPinIndex(ChipType2.CHIP_CH9103M)] = CH9103M_PIN_MAP;
            }
        }

        // The isCH9104 chips are read page by page: four pages of six pins, with the page number 0
        // to 3 passed in each request.
        boolean isCH9104 = chipType == ChipType2.CHIP_CH9104L;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9114L || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2;
        if (isCH9104) {
            for (int index = 0; index < 4; index += 1) {
                gpioResponse = new byte[4];
                // Byte 1 of the reply is the page's enable byte and byte 3 its direction byte;
                // page p is stored in slot p + 1.
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("queryAllGPIOStatus serial transfer control in error#2");
                } else {
                    enable[index + 1] = gpioResponse[1];
                    dir[index + 1] = gpioResponse[3];
                }

                gpioResponse = new byte[4];
                // A second read of the same page gives its value byte at offset 3.
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("queryAllGPIOStatus serial transfer control in error#3");
                } else {
                    value[index + 1] = gpioResponse[3];
                }
            }
        } else {
            gpioResponse = new byte[4];
            result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, 0, 0, gpioResponse);
            // Only three bytes are needed, so a reply of three or four bytes is accepted. Bytes 0
            // to 2 are the enable bytes of groups 1 to 3.
            if (result < 3) {
                throw new GPIOException("queryAllGPIOStatus serial transfer control in error#4");
            } else {
                enable[1] = gpioResponse[0];
                enable[2] = gpioResponse[1];
                enable[3] = gpioResponse[2];
            }

            // The two-group chips get direction and values for groups 1 and 2 from one four-byte
            // reply.
            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("queryAllGPIOStatus serial transfer control in error#5");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    value[1] = gpioResponse[2];
                    value[2] = gpioResponse[3];
                }
            } else {
                gpioResponse = new byte[8];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                // Other chips need at least six bytes: directions of groups 1 to 3, followed by
                // their values.
                if (result < 6) {
                    throw new GPIOException("queryAllGPIOStatus serial transfer control in error#6");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    dir[3] = gpioResponse[2];

                    value[1] = gpioResponse[3];
                    value[2] = gpioResponse[4];
                    value[3] = gpioResponse[5];
                }
            }
        }

        // get all status
        if (isCH9104) {
            // The low six bits of page p go to bits 6p to 6p+5, giving 24 pins; for example,
            // enable[2] = 0x05 sets bits 6 and 8. The 0x3F mask also stops a negative byte from
            // spreading sign bits upward.
            gpioEnable = (enable[1] & 0x3F);
            gpioEnable |= ((enable[2] & 0x3F) << 6);
            gpioEnable |= ((enable[3] & 0x3F) << 12);
            gpioEnable |= ((enable[4] & 0x3F) << 18);

            GPIODir = (dir[1] & 0x3F);
            GPIODir |= ((dir[2] & 0x3F) << 6);
            GPIODir |= ((dir[3] & 0x3F) << 12);
            GPIODir |= ((dir[4] & 0x3F) << 18);

            GPIOVal = (value[1] & 0x3F);
            GPIOVal |= ((value[2] & 0x3F) << 6);
            GPIOVal |= ((value[3] & 0x3F) << 12);
            GPIOVal |= ((value[4] & 0x3F) << 18);
        } else {
            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                // Group 1 is the high byte and group 2 the low byte of a 16-bit map. The 0xFF mask
                // matters: (byte) 0x80 is -128, and shifting it unmasked would set every bit from
                // 15 up.
                gpioEnable |= (enable[1] & 0xFF) << 8;
                gpioEnable |= (enable[2] & 0xFF);

                GPIODir |= (dir[1] & 0xFF) << 8;
                GPIODir |= (dir[2] & 0xFF);

                GPIOVal |= (value[1] & 0xFF) << 8;
                GPIOVal |= (value[2] & 0xFF);
            } else {
                // Each pin looks up its group and bit in PIN_MAP and copies the three flags to
                // bitmap position mPin. For CH342F, position 6 reads group 2, bit 1 of each array
                // and becomes bit 6 of each bitmap.
                for (int iPin = 0; iPin < chipInfo.getChipType().getGpioCount(); iPin++) {
                    int mPin = iPin;
                    byte pinGroup = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].group;
                    byte pinBit = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].bit;

                    // CH9102X and CH9101UH each leave one bitmap position unused. For CH9102X,
                    // pins from 4 on shift up one, so pin 4 becomes bit 5; for CH9101UH, pin 5
                    // becomes bit 6. Every method that walks PIN_MAP repeats this skip, which
                    // keeps positions consistent between reads and writes.
                    if (chipType == ChipType2.CHIP_CH9102X) {
                        if (iPin > 3) {
                            mPin ++;
                        }
                    }

                    if (chipType == ChipType2.CHIP_CH9101UH) {
                        if (iPin > 4) {
                            mPin ++;
                        }
                    }

                    if ((enable[pinGroup] & bitMask(pinBit)) != 0) {
                        gpioEnable |= bitMask(mPin);
                    }

                    if ((dir[pinGroup] & bitMask(pinBit)) != 0) {
                        GPIODir |= bitMask(mPin);
                    }

                    if ((value[pinGroup] & bitMask(pinBit)) != 0) {
                        GPIOVal |= bitMask(mPin);
                    }
                }
            }
        }

        return new GPIO_All_Status(gpioEnable, GPIODir, GPIOVal);
    }


    /**
     * Turns the three bitmaps into one GPIO_Status per pin, in order. Each entry carries its
     * bitmap position mPin as its number, so for CH9102X the entries after the fourth are numbered
     * one higher than their place in the list.
     */
    public static List<GPIO_Status> queryAllGpioStatus(UsbDeviceConnection connection, final ChipInfo chipInfo) throws GPIOException {
        GPIO_All_Status status = readAllGpioStatus(connection, chipInfo);
        ChipType2 chipType = chipInfo.getChipType();
        int gpioEnable = status.getGPIOEnable();
        int GPIODir = status.getGPIODir();
        int GPIOVal = status.getGPIOVal();

        List<GPIO_Status> queryStatus = new ArrayList<GPIO_Status>();
        boolean isEnabled;
        GPIO_DIR gpiodir;
        GPIO_VALUE gpioval;

        int realPinNum = chipType.getGpioCount();
        // CH9114F always lists 24 pins, whatever getGpioCount returns.
        if (chipType == ChipType2.CHIP_CH9114F) {
            realPinNum = 24;
        }


        for (int iPin = 0; iPin < realPinNum; iPin++) {

            int mPin = iPin;
            // The same skip as in readAllGpioStatus, written here with >=: iPin 4 for CH9102X and
            // iPin 5 for CH9101UH are the first positions shifted.
            if (chipType == ChipType2.CHIP_CH9102X) {
                if (iPin >= 4) {
                    mPin ++;
                }
            }
            if (chipType == ChipType2.CHIP_CH9101UH) {
                if (iPin >= 5) {
                    mPin ++;
                }
            }

            // A set bit means enabled, output or high; a clear bit means disabled, input or low.
            if ((gpioEnable & bitMask(mPin)) != 0) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }

            if ((GPIODir & bitMask(mPin)) != 0) {
                gpiodir = GPIO_DIR.OUT;
            } else {
                gpiodir = GPIO_DIR.IN;
            }

            if ((GPIOVal & bitMask(mPin)) != 0) {
                gpioval = GPIO_VALUE.HIGH;
            } else {
                gpioval = GPIO_VALUE.LOW;
            }

            queryStatus.add(new GPIO_Status(mPin, isEnabled, gpiodir, gpioval));
        }

        return queryStatus;
    }

    /**
     * Reads the full state and tests one bit, so indexGpio is a bitmap position (after any CH9102X
     * or CH9101UH skip), not a list index. There is no range check, and because only the low five
     * bits of the shift count are used, indexGpio 33 reports bit 1.
     */
    public static GPIO_Status queryGpioStatus(UsbDeviceConnection connection, final ChipInfo chipInfo, int indexGpio) throws GPIOException {
        GPIO_All_Status status = readAllGpioStatus(connection, chipInfo);
        int gpioEnable = status.getGPIOEnable();
        int GPIODir = status.getGPIODir();
        int GPIOVal = status.getGPIOVal();

        int mPin = bitMask(indexGpio);

        boolean isEnabled;
        // The int result is widened to double for the comparison with 0d; the outcome is the same
        // as comparing with 0.
        if ((gpioEnable & mPin) != 0d) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        GPIO_DIR gpiodir;
        if ((GPIODir & mPin) != 0d) {
            gpiodir = GPIO_DIR.OUT;
        } else {
            gpiodir = GPIO_DIR.IN;
        }

        GPIO_VALUE gpioval;
        if ((GPIOVal & mPin) != 0d) {
            gpioval = GPIO_VALUE.HIGH;
        } else {
            gpioval = GPIO_VALUE.LOW;
        }

        return new GPIO_Status(indexGpio, isEnabled, gpiodir, gpioval);
    }

    /**
     * Writes a full enable and direction bitmap. It reads the registers as readAllGpioStatus does,
     * overwrites the bits of each pin in range with the requested flags, and sends the resulting
     * bytes back. Outside CH346C_M0, a pin whose requested enable bit is clear keeps its old
     * direction bit. It returns false only for CH342F, after that chip's single write succeeds;
     * failed reads or writes throw GPIOException.
     */
    private static boolean applyGpioEnable(UsbDeviceConnection connection, final ChipInfo chipInfo, int GPIOEnable, int GPIODir) throws GPIOException {
        int result;
        byte [] gpioResponse;
        byte[] enable = new byte[5];
        byte[] dir = new byte[5];
        byte[] val = new byte[5];
        ChipType2 chipType = chipInfo.getChipType();

        if (chipType == ChipType2.CHIP_CH9103M) {
            gpioResponse = new byte[2];
            // Repeated here because this method walks PIN_MAP without going through
            // readAllGpioStatus; the reply must be exactly two bytes.
            result = UsbTransfer.controlInData(connection, CMD_GET_STATUS_A, 0xC0, 0, 0, gpioResponse);
            if (result != 2) {
                throw new GPIOException("GPIOEnable serial transfer control in error#1");
            } else if (gpioResponse[0] >= 'P') {
                PIN_MAP[getPinIndex(ChipType2.CHIP_CH9103M)] = CH9103M_PIN_MAP;
            }
        }

        // read all enable and dir and put to a array that is easy operate
        boolean isCH9104 = chipType == ChipType2.CHIP_CH9104L;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9114L || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2;
        if (isCH9104) {
            for (int index = 0; index < 4; index += 1) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("GPIOEnable serial transfer control in error#2");
                } else {
                    enable[index + 1] = gpioResponse[1];
                    dir[index + 1] = gpioResponse[3];
                }

                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("GPIOEnable serial transfer control in error#3");
                } else {
                    val[index + 1] = gpioResponse[3];
                }
            }
        } else {
            gpioResponse = new byte[4];
            result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, 0, 0, gpioResponse);
            if (result < 3) {
                throw new GPIOException("GPIOEnable serial transfer control in error#4");
            } else {
                enable[1] = gpioResponse[0];
                enable[2] = gpioResponse[1];
                enable[3] = gpioResponse[2];
            }

            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("GPIOEnable serial transfer control in error#5");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    val[1] = gpioResponse[2];
                    val[2] = gpioResponse[3];
                }
            } else {
                gpioResponse = new byte[8];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result < 6) {
                    throw new GPIOException("GPIOEnable serial transfer control in error#6");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    dir[3] = gpioResponse[2];

                    // Group 3 values are kept so that the CMD_WRITE_GPIO_HIGH write below can send
                    // them back unchanged, together with the new enable and direction bytes.
                    val[1] = gpioResponse[3];
                    val[2] = gpioResponse[4];
                    val[3] = gpioResponse[5];
                }
            }
        }

        // set dir and enable
        if (isCH9104) {
            // CH9114F walks 24 pins whatever getGpioCount returns, as the list and read methods
            // do.
            int realPinNum = chipInfo.getChipType().getGpioCount();
            if (chipType == ChipType2.CHIP_CH9114F) {
                realPinNum = 24;
            }

            // Pin iPin maps to page iPin / 6 + 1 and bit iPin % 6; pin 13, for example, is page 3,
            // bit 1. Register bits for pins beyond the count keep the state just read.
            for (int iPin = 0; iPin < realPinNum; iPin++) {
                int pinGroup;
                // CH346C_M0 takes its flags from bitmap bits 6 onward and builds them in slot 0.
                // The reads above never fill slot 0, so the word sent holds only what this loop
                // sets.
                if (chipType == ChipType2.CHIP_CH346C_M0) {
                    pinGroup = 0;
                    if ((GPIOEnable & bitMask(iPin + 6)) != 0) {
                        enable[pinGroup] |= bitMask(iPin % 6);
                        if ((GPIODir & bitMask(iPin + 6)) != 0) {
                            dir[pinGroup] |= bitMask(iPin % 6);
                        } else {
                            dir[pinGroup] &= ~(bitMask(iPin % 6));
                        }
                    }
                } else {
                    pinGroup = iPin / 6 + 1;
                    if ((GPIOEnable & bitMask(iPin)) != 0) {
                        enable[pinGroup] |= bitMask(iPin % 6);
                        if ((GPIODir & bitMask(iPin)) != 0) {
                            dir[pinGroup] |= bitMask(iPin % 6);
                        } else {
                            dir[pinGroup] &= ~(bitMask(iPin % 6));
                        }

                        // CH9114F: bits 3 and 4 of a group are cleared when set as output
                        if (chipType == ChipType2.CHIP_CH9114F) {
                            // The test looks at the group's whole direction byte, so a bit 3 or 4
                            // already set as output on the chip triggers the clear, not only the
                            // pin handled in this pass.
                            if ((dir[pinGroup] & (bitMask(3) | bitMask(4))) != 0) {
                                enable[pinGroup] &= ~(bitMask(3) | bitMask(4));
                                dir[pinGroup] &= ~(bitMask(3) | bitMask(4));
                            }
                        }
                    } else {
                        enable[pinGroup] &= ~(bitMask(iPin % 6));
                    }
                }
            }

            // write to chip
            short index;
            // enable[0] only ever receives bits 0 to 5, so it needs no 0xFF mask before the OR.
            if (chipType == ChipType2.CHIP_CH346C_M0) {
                index = 0x0010;
                short value = (short) (enable[0] | (dir[0] << 8));
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("GPIOEnable serial transfer control out error#1");
                }
            } else {
                // One write per page, with index 0x00, 0x10, 0x20 or 0x30 and a value holding
                // enable in the low byte and direction in the high byte. The short cast drops the
                // sign bits that a negative direction byte brings into the shift.
                for (int iPage = 0; iPage < 4; iPage++) {
                    index = (short) (iPage << 4);
                    short value = (short) (enable[iPage + 1] & 0xff | (dir[iPage + 1] << 8));
                    result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO, 0x40, index, value, 2000);
                    if (result < 0) {
                        throw new GPIOException("GPIOEnable serial transfer control out error#1");
                    }
                }
            }
        } else {
            // Bitmap bits 0 to 7 go to group 2 and bits 8 to 15 to group 1, matching
            // readAllGpioStatus, where group 1 is the high byte.
            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                for (int iPin = 0; iPin < chipInfo.getChipType().getGpioCount(); iPin++) {
                    if ((GPIOEnable & bitMask(iPin)) != 0d) {
                        enable[2] |= bitMask(iPin);

                        if ((GPIODir & bitMask(iPin)) != 0d) {
                            dir[2] |= bitMask(iPin);
                        } else {
                            dir[2] &= ~bitMask(iPin);
                        }
                    } else {
                        enable[2] &= ~bitMask(iPin);
                    }
                    if ((GPIOEnable & bitMask(iPin + 8)) != 0d) {
                        enable[1] |= bitMask(iPin);

                        if ((GPIODir & bitMask(iPin + 8)) != 0d) {
                            dir[1] |= bitMask(iPin);
                        } else {
                            dir[1] &= ~bitMask(iPin);
                        }
                    } else {
                        enable[1] &= ~bitMask(iPin);
                    }
                }

                // write to chip
                short index;
                // Both groups go out in one transfer: group 1's enable and direction word as the
                // index, and group 2's as the value.
                index = (short) (enable[1] & 0xFF | (dir[1] << 8));
                short value;
                value = (short) (enable[2] & 0xFF | (dir[2] << 8));
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("GPIOEnable serial transfer control out error#2");
                }
            } else {
                // Mapped chips: each pin's flag moves from bitmap position mPin to its register
                // group and bit, using the same skip as the reads.
                for (int iPin = 0; iPin < chipInfo.getChipType().getGpioCount(); iPin++) {
                    int mPin = iPin;
                    byte pinGroup;
                    byte pinBit;
                    pinGroup = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].group;
                    pinBit = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].bit;

                    if (chipType == ChipType2.CHIP_CH9102X) {
                        if (iPin > 3) {
                            mPin ++;
                        }
                    }

                    if (chipType == ChipType2.CHIP_CH9101UH) {
                        if (iPin > 4) {
                            mPin ++;
                        }
                    }

                    if ((GPIOEnable & bitMask(mPin)) != 0d) {
                        enable[pinGroup] |= bitMask(pinBit);

                        if ((GPIODir & bitMask(mPin)) != 0d) {
                            dir[pinGroup] |= bitMask(pinBit);
                        } else {
                            dir[pinGroup] &= ~bitMask(pinBit);
                        }
                    } else {
                        enable[pinGroup] &= ~bitMask(pinBit);
                    }

                }

                // write to chip
                short index;
                // Groups 1 and 2 go out together with CMD_WRITE_GPIO, group 1 as the index and
                // group 2 as the value. Each word has enable in the low byte and direction in the
                // high byte.
                index = (short) (enable[1] & 0xFF | (dir[1] << 8));
                short value;
                value = (short) (enable[2] & 0xFF | (dir[2] << 8));
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("GPIOEnable serial transfer control out error#3");
                }

                // CH342F stops after groups 1 and 2, the only groups its map uses, and returns
                // false once that write has succeeded.
                if (chipType == ChipType2.CHIP_CH342F) {
                    return false;
                }

                // Group 3 uses CMD_WRITE_GPIO_HIGH with a different layout: the index has
                // direction in the low byte and the current values in the high byte, and the value
                // is the enable byte.
                index = (short) (val[3] << 8 | dir[3] & 0xff);
                value = (short) enable[3];
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_HIGH, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("GPIOEnable serial transfer control out error#4");
                }
            }
        }

        return true;
    }

    /**
     * Reads the current bitmaps, sets or clears one pin's enable and direction bits, and passes
     * both full bitmaps to applyGpioEnable, so every other pin is rewritten with the state just
     * read. It returns applyGpioEnable's result, which is false for CH342F even on success. Any
     * direction other than OUT, including null, clears the direction bit.
     */
    public static boolean configureGpio(UsbDeviceConnection connection, final ChipInfo chipInfo, int indexGpio, boolean toBeEnable, GPIO_DIR gpiodir)
            throws GPIOException {
        GPIO_All_Status status = readAllGpioStatus(connection, chipInfo);
        int gpioEnable = status.getGPIOEnable();
        int GPIODir = status.getGPIODir();
        if (toBeEnable) {
            gpioEnable |= bitMask(indexGpio);
        } else {
            gpioEnable &= ~bitMask(indexGpio);
        }

        if (gpiodir == GPIO_DIR.OUT) {
            GPIODir |= bitMask(indexGpio);
        } else {
            GPIODir &= ~bitMask(indexGpio);
        }

        return applyGpioEnable(connection, chipInfo, gpioEnable, GPIODir);
    }

    /**
     * Changes output levels. It builds a per-group write mask from the pins selected in mask that
     * are both enabled and set as outputs, stores the wanted level for each in the value bytes,
     * and sends each group as (value << 8) + write mask. Selected pins that are not enabled
     * outputs are left out of the mask without an error. It returns false only for CH342F; failed
     * transfers throw GPIOException.
     */
    private static boolean setGpioBits(UsbDeviceConnection connection, final ChipInfo chipInfo, int mask, int GPIOVal) throws GPIOException {
        int result;
        byte [] gpioResponse;
        byte[] enable = new byte[5];
        byte[] dir = new byte[5];
        byte[] val = new byte[5];
        byte[] write_mask = new byte[5];
        ChipType2 chipType = chipInfo.getChipType();

        if (chipType == ChipType2.CHIP_CH9103M) {
            gpioResponse = new byte[2];
            result = UsbTransfer.controlInData(connection, CMD_GET_STATUS_A, 0xC0, 0, 0, gpioResponse);
            if (result != 2) {
                throw new GPIOException("setGPIOValue serial transfer control in error#1");
            } else if (gpioResponse[0] >= 'P') {
                PIN_MAP[getPinIndex(ChipType2.CHIP_CH9103M)] = CH9103M_PIN_MAP;
            }
        }


        boolean isCH9104 = chipType == ChipType2.CHIP_CH9104L;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9114L || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2;
        if (isCH9104) {
            for (int index = 0; index < 4; index += 1) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("setGPIOValue serial transfer control in error#2");
                } else {
                    enable[index + 1] = gpioResponse[1];
                    dir[index + 1] = gpioResponse[3];
                }

                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, index, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("setGPIOValue serial transfer control in error#3");
                } else {
                    val[index + 1] = gpioResponse[3];
                }
            }
        } else {
            gpioResponse = new byte[4];
            result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, 0, 0, gpioResponse);
            if (result < 3) {
                throw new GPIOException("setGPIOValue serial transfer control in error#4");
            } else {
                enable[1] = gpioResponse[0];
                enable[2] = gpioResponse[1];
                enable[3] = gpioResponse[2];
            }

            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("setGPIOValue serial transfer control in error#5");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    val[1] = gpioResponse[2];
                    val[2] = gpioResponse[3];
                }
            } else {
                gpioResponse = new byte[8];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result < 6) {
                    throw new GPIOException("setGPIOValue serial transfer control in error#6");
                } else {
                    dir[1] = gpioResponse[0];
                    dir[2] = gpioResponse[1];
                    dir[3] = gpioResponse[2];

                    val[1] = gpioResponse[3];
                    val[2] = gpioResponse[4];
                    val[3] = gpioResponse[5];
                }
            }
        }

        // A group whose write mask stays zero is still sent, with no bits marked for writing.
        write_mask[1] = write_mask[2] = write_mask[3] = write_mask[4] = 0x00;

        // set values
        if (isCH9104) {
            short index;
            short value;

            int realPinNum = chipInfo.getChipType().getGpioCount();
            if (chipType == ChipType2.CHIP_CH9114F) {
                realPinNum = 24;
            }

            int pinGroup;
            int iPin;
            for (iPin = 0; iPin < realPinNum; iPin++) {
                if (chipType == ChipType2.CHIP_CH346C_M0) {
                    pinGroup = 2;

                    gpioResponse = new byte[4];
                    result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_ALT, 0xC0, 1, 0, gpioResponse);
                    if (result != 4) {
                        throw new GPIOException("setGPIOValue serial transfer control in error#6");
                    } else {
                        enable[iPin] = gpioResponse[1];
                        dir[iPin] = gpioResponse[3];
                    }

                    // For CH346C_M0, the selection comes from mask bits 6 and up, shifted down six
                    // places into group 2's write mask, and bitmap bit iPin + 6 gives the level.
                    if ((mask & 0xC0) != 0 && (enable[iPin] & 0x03) != 0 && (dir[iPin] & 0x03) != 0) {
                        write_mask[pinGroup] |= mask >> 6;
                        if ((GPIOVal & bitMask(iPin + 6)) != 0) {
                            val[pinGroup] |= bitMask(iPin);
                        } else {
                            val[pinGroup] &= ~(bitMask(iPin));
                        }
                    }
                } else {
                    // Pin iPin maps to page iPin / 6 + 1 and bit iPin % 6. For example, pin 8 with
                    // mask 0x100 and bit 8 set in GPIOVal marks bit 2 of page 2 and sets that
                    // value bit, provided page 2 shows that bit as enabled and output.
                    pinGroup = (iPin / 6 + 1);
                    if ((bitMask(iPin) & mask) != 0) {
                        if (((enable[pinGroup] & bitMask(iPin % 6)) != 0) && ((dir[pinGroup] & bitMask(iPin % 6)) != 0)) {
                            write_mask[pinGroup] |= bitMask(iPin % 6);
                            if ((GPIOVal & bitMask(iPin)) != 0) {
                                val[pinGroup] |= bitMask(iPin % 6);
                            } else {
                                val[pinGroup] &= ~(bitMask(iPin % 6));
                            }
                        }
                    }
                }
            }

            // CH346C_M0 sends only group 2, to index 0x0010.
            if (chipType == ChipType2.CHIP_CH346C_M0) {
                index = 0x0010;
                value = (short) ((val[2] << 8) + write_mask[2]);
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_VALUE, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("setGPIOValue serial transfer control out error#1");
                }
            } else {
                // Each page is sent with index page << 4 and value (levels << 8) + write mask; for
                // page 2 with val 0x05 and mask 0x01, the value is 0x0501. The write mask uses
                // only bits 0 to 5, so adding it gives the same result as OR-ing it.
                for (int iPage = 0; iPage < 4; iPage++) {
                    index = (short) (iPage << 4);
                    value = (short) ((val[iPage + 1] << 8) + write_mask[iPage + 1]);
                    result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_VALUE, 0x40, index, value, 2000);
                    if (result < 0) {
                        throw new GPIOException("setGPIOValue serial transfer control out error#1");
                    }
                }
            }

        } else {
            // Two-group chips: bit iPin of mask and GPIOVal selects group 2, bit iPin, and bit
            // iPin + 8 selects group 1, bit iPin, the same layout used for enable.
            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                int pinGroup;
                for (int iPin = 0; iPin < 8; iPin++) {
                    pinGroup = 2;
                    if ((bitMask(iPin) & mask) != 0) {
                        if (((enable[pinGroup] & bitMask(iPin)) != 0) && ((dir[pinGroup] & bitMask(iPin)) != 0)) {
                            write_mask[pinGroup] |= bitMask(iPin);
                            if ((GPIOVal & bitMask(iPin)) != 0) {
                                val[pinGroup] |= bitMask(iPin);
                            } else {
                                val[pinGroup] &= ~(bitMask(iPin));
                            }
                        }
                    }

                    pinGroup = 1;
                    if ((bitMask(iPin + 8) & mask) != 0) {
                        if (((enable[pinGroup] & bitMask(iPin)) != 0) && ((dir[pinGroup] & bitMask(iPin)) != 0)) {
                            write_mask[pinGroup] |= bitMask(iPin);
                            if ((GPIOVal & bitMask(iPin + 8)) != 0) {
                                val[pinGroup] |= bitMask(iPin);
                            } else {
                                val[pinGroup] &= ~(bitMask(iPin));
                            }
                        }
                    }
                }

                // write to chip
                short index;
                // Group 1's level and mask word is the index and group 2's is the value, both sent
                // in one transfer. The 0xFF mask keeps a negative mask byte from subtracting from
                // the level byte when the two are added.
                index = (short) (((short) val[1] << 8) + (write_mask[1] & 0xFF));
                pinGroup = 2;
                short value;
                value = (short) (((short) val[pinGroup] << 8) + (write_mask[pinGroup] & 0xFF));
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_VALUE, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("setGPIOValue serial transfer control out error#2");
                }
            } else {
                for (int iPin = 0; iPin < chipInfo.getChipType().getGpioCount(); iPin++) {
                    int mPin = iPin;
                    byte pinGroup;
                    byte pinBit;
                    pinGroup = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].group;
                    pinBit = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].bit;

                    if (chipType == ChipType2.CHIP_CH9102X) {
                        if (iPin > 3) {
                            mPin ++;
                        }
                    }

                    if (chipType == ChipType2.CHIP_CH9101UH) {
                        if (iPin > 4) {
                            mPin ++;
                        }
                    }

                    if ((bitMask(mPin) & mask) != 0) {
                        if (((enable[pinGroup] & bitMask(pinBit)) != 0) && ((dir[pinGroup] & bitMask(pinBit)) != 0)) {
                            write_mask[pinGroup] |= bitMask(pinBit);
                            if ((GPIOVal & bitMask(mPin)) != 0) {
                                val[pinGroup] |= bitMask(pinBit);
                            } else {
                                val[pinGroup] &= ~(bitMask(pinBit));
                            }
                        }
                    }
                }

                // write to chip
                short index;
                // The same two-group packing for mapped chips, with the groups filled through
                // PIN_MAP.
                index = (short) (((short) val[1] << 8) + (write_mask[1] & 0xFF));
                short value;
                value = (short) (((short) val[2] << 8) + (write_mask[2] & 0xFF));
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_VALUE, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("setGPIOValue serial transfer control out error#3");
                }

                // CH342F returns false here, as in applyGpioEnable.
                if (chipType == ChipType2.CHIP_CH342F) {
                    return false;
                }

                // Group 3 has no write mask. It is sent with CMD_WRITE_GPIO_HIGH, with levels and
                // directions in the index and enable as the value, so the whole group 3 level byte
                // is sent, not only the selected pins.
                index = (short) ((val[3] << 8) + (dir[3] & 0xFF));
                value = (short) (enable[3]);
                result = UsbTransfer.controlOut(connection, CMD_WRITE_GPIO_HIGH, 0x40, index, value, 2000);
                if (result < 0) {
                    throw new GPIOException("setGPIOValue serial transfer control out error#4");
                }
            }

        }

        return true;
    }

    /**
     * Reads only the value registers and packs them into a bitmap laid out like
     * readAllGpioStatus's value map, so bit n is bitmap position n for readGpioValue.
     */
    private static int readGpioBits(UsbDeviceConnection connection, final ChipInfo chipInfo) throws GPIOException {
        int result;
        byte [] gpioResponse;
        byte[] values = new byte[5];

        ChipType2 chipType = chipInfo.getChipType();
        // The CH9103M map swap happens here as well, because the mapped packing below reads
        // PIN_MAP slot 14.
        if (chipType == ChipType2.CHIP_CH9103M) {
            gpioResponse = new byte[2];
            result = UsbTransfer.controlInData(connection, CMD_GET_STATUS_A, 0xc0, 0, 0, gpioResponse);
            if (result != 2) {
                throw new GPIOException("getGPIOValue serial transfer control in error#1");
            } else if (gpioResponse[0] >= 'P') {
                PIN_MAP[getPinIndex(ChipType2.CHIP_CH9103M)] = CH9103M_PIN_MAP;
            }
        }

        int values24;
        boolean isCH9104 = chipType == ChipType2.CHIP_CH9104L;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9114L || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1;
        isCH9104 = isCH9104 || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2;
        if (isCH9104) {
            // CH346C_M0 reads page 1 only; its six bits are logical pins 6 to 11, as in
            // readAllGpioStatus.
            if (chipType == ChipType2.CHIP_CH346C_M0) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 1, 0, gpioResponse);
                if ( result != 4) {
                    throw new GPIOException("getGPIOValue serial transfer control in error#2");
                } else {
                    values[1] = gpioResponse[3];
                    values24 = (values[1] & 0x3F) << 6;
                }
            } else {
                // Each page's value byte is at offset 3 of its reply and is packed six bits per
                // page, as in readAllGpioStatus.
                for (int index = 0; index < 4; index += 1) {
                    gpioResponse = new byte[4];
                    result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, index, 0, gpioResponse);
                    if ( result != 4) {
                        throw new GPIOException("getGPIOValue serial transfer control in error#2");
                    } else {
                        values[index + 1] = gpioResponse[3];
                    }
                }

                values24 = values[1] & 0x3F;
                values24 |= ((values[2] & 0x3F) << 6);
                values24 |= ((values[3] & 0x3F) << 12);
                values24 |= ((values[4] & 0x3F) << 18);
            }
        } else {
            // Two-group chips take their values from bytes 2 and 3; mapped chips take them from
            // bytes 3 to 5 of the six or more bytes required.
            if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
                gpioResponse = new byte[4];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result != 4) {
                    throw new GPIOException("getGPIOValue serial transfer control in error#3");
                } else {
                    values[1] = gpioResponse[2];
                    values[2] = gpioResponse[3];
                }
            } else {
                gpioResponse = new byte[8];
                result = UsbTransfer.controlInData(connection, CMD_READ_GPIO_192, 0xC0, 0, 0, gpioResponse);
                if (result < 6) {
                    throw new GPIOException("getGPIOValue serial transfer control in error#4");
                } else {
                    values[1] = gpioResponse[3];
                    values[2] = gpioResponse[4];
                    values[3] = gpioResponse[5];
                }
            }

            // Starts empty; the packing below ORs in each set bit.
            values24 = 0;
        }


        if (chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q || chipType == ChipType2.CHIP_CH347TF) {
            // Group 1 becomes the high byte and group 2 the low byte, matching readAllGpioStatus.
            values24 |= (values[1] & 0xFF) << 8;
            values24 |= (values[2] & 0xFF);
        } else {
            int readPinNum = chipInfo.getChipType().getGpioCount();
            if (chipType == ChipType2.CHIP_CH9114F) {
                readPinNum = 24;
            }

            // For the isCH9104 chips this loop adds nothing: their map entries are group 0, bit 0,
            // and values[0] is never filled, so the bits packed above stay as they are. Mapped
            // chips get their bits here, with the usual skip.
            for (int iPin = 0; iPin < readPinNum; iPin++) {
                int mPin = iPin;
                byte pinGroup = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].group;
                byte pinBit = (byte) PIN_MAP[getPinIndex(chipType)].pins[iPin].bit;

                if (chipType == ChipType2.CHIP_CH9102X) {
                    if (iPin > 3) {
                        mPin ++;
                    }
                }
                if (chipType == ChipType2.CHIP_CH9101UH) {
                    if (iPin > 4) {
                        mPin ++;
                    }
                }

                if ((values[pinGroup] & bitMask(pinBit)) != 0) {
                    values24 |= bitMask(mPin);
                }
            }
        }

        return values24;
    }

    /**
     * Taken from the chip type alone; no transfer is made.
     */
    public static int getPinCount(final ChipInfo chipInfo) {
        return chipInfo.getChipType().getGpioCount();
    }

    /**
     * Reads fresh values on each call and tests bit indexGpio of the packed map, so the index is a
     * bitmap position. Enable and direction are not checked, so a disabled or input pin reports
     * whatever its value bit holds.
     */
    public static GPIO_VALUE readGpioValue(UsbDeviceConnection connection, final ChipInfo chipInfo, int indexGpio) throws Exception {
        int gpioValues = readGpioBits(connection, chipInfo);
        if ((gpioValues & bitMask(indexGpio)) != 0) {
            return GPIO_VALUE.HIGH;
        } else {
            return GPIO_VALUE.LOW;
        }
    }


    /**
     * Reads the full state, rejects a pin that is not enabled or not an output, then asks
     * setGpioBits to change only that pin through a one-bit mask. For index 3 and HIGH, the mask
     * is 0x08 and bit 3 of the value map is set; the other bits of GPIOValue are ignored because
     * they are outside the mask.
     */
    public static boolean writeGpioValue(UsbDeviceConnection connection, final ChipInfo chipInfo, int indexGpio, GPIO_VALUE gpio_value_high_low)
            throws GPIOException {
        GPIO_All_Status status = readAllGpioStatus(connection, chipInfo);
        int GPIOEnable = status.getGPIOEnable();
        int GPIODir = status.getGPIODir();
        int GPIOValue = status.getGPIOVal();

        // check pin mode first
        if ( (GPIOEnable & bitMask(indexGpio)) == 0) {
            throw new GPIOException("this gpio isn't enabled");
        }

        if ( (GPIODir & bitMask(indexGpio)) == 0) {
            throw new GPIOException("this gpio's dir isn't out");
        }

        if (gpio_value_high_low == GPIO_VALUE.HIGH) {
            GPIOValue |= bitMask(indexGpio);
        } else {
            GPIOValue &= ~bitMask(indexGpio);
        }

        // setGpioBits reads the registers again and checks enable and direction itself. If the pin
        // changed between the two reads, it is left out of the write mask instead of being
        // written.
        return setGpioBits(connection, chipInfo, 1 << indexGpio, GPIOValue);
    }

    /**
     * Reads the chip type's supportGPIO flag; no transfer is made.
     */
    public static boolean supportsGpio(final ChipInfo chipInfo) {
        return chipInfo.getChipType().supportGPIO;
    }
}
