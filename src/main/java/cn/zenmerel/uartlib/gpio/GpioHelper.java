/*
 * Reads and changes GPIO pin state on USB serial chips through vendor control transfers, chosen by
 * the chip type in ChipInfo. Callers work with logical pin bitmaps where bit n is GPIOn. For most
 * chip types the code translates between those bitmaps and the per-port register bytes A, B and C;
 * the CH344L and CH344Q types are handed to ChipGpioControl instead. Read paths issue a status
 * read for enable bytes and an info read for direction and level bytes, then map physical bits to
 * logical ones. Write paths read a logical snapshot to validate or build the new bitmap, then
 * re-read the raw port bytes, patch only the mapped bits and send them back in two vendor writes.
 */
package cn.zenmerel.uartlib.gpio;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.gpio.GPIO_All_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GPIO功能
 */
public class GpioHelper {

    private static int unusedCmd = 0x5F;

    /**
     * Command for the first write in applyGpioValue, which carries the port A and B write-mask
     * bytes together with their new level bytes.
     */
    private static int writeCmdBits = 0xAB;
    /**
     * Command for the info read. Bytes 0 to 2 of its reply are taken as direction bytes for ports
     * A, B and C, and bytes 3 to 5 as level bytes for the same ports.
     */
    private static int infoReadCmd = 0xA9;

    /**
     * Command for the status read. Bytes 0 to 2 of its reply are taken as the enable bytes for
     * ports A, B and C.
     */
    private static int statusReadCmd = 0xAD;
    /**
     * Command for the first write in applyGpioState, which carries the enable and direction bytes
     * of ports A and B.
     */
    private static int writeCmdAB = 0xAA;
    /**
     * Command for the second write in both applyGpioState and applyGpioValue, which carries the
     * port C direction, level and enable bytes.
     */
    private static int writeCmdC = 0xAC;

    /**
     * Per-device map; in this class the only operation on it is removal in removeDevice.
     */
    private static ConcurrentHashMap<UsbDevice, ChipModel> chipModels = new ConcurrentHashMap<>();

    /**
     * Builds a one-bit mask used both for logical GPIO numbers and for physical port bits. For
     * example, index 3 gives 8. Index 15 gives 0x8000, which is negative as a short but still
     * nonzero under &. Any index of 16 or more shifts past the short, so the cast yields 0.
     */
    public static short bitMask(int index) {
        return (short) (1 << index);
    }

    /**
     * 获取引脚的电平值
     */
    public static short readPinMask(UsbDeviceConnection connection, ChipInfo chipInfo) throws GPIOException {
        // Returns the current levels as a logical bitmap. Bit n is set when GPIOn reads high; pins
        // that have no port bit on the chip stay 0.
        ChipType2 detailed = chipInfo.getChipType();
        // A missing chip type is reported as an exception rather than as a zero mask. Unlike the
        // writers, this method does not check supportGPIO.
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        } else {
            Logger.log("success to get chip detailed type: " + detailed.toString());
        }
        // The two CH344 variants skip the port-byte mapping entirely, and ChipGpioControl supplies
        // the mask.
        if (detailed == ChipType2.CHIP_CH344L || detailed == ChipType2.CHIP_CH344Q) {
            return ChipGpioControl.readChipInfo(connection);
        } else {
            // value starts at zero, so a chip type that matches none of the branches below returns
            // 0 once the read succeeds.
            byte[] buffer = new byte[8];
            short value = 0;
            // Only the info read is needed here, because levels sit in bytes 3 to 5 of its reply.
            // A negative return from vendorRead is treated as failure.
            int read = UsbTransfer.vendorRead(connection, infoReadCmd, 0, 0, buffer);
            if (read < 0) {
                throw new GPIOException("failed to obtain chip GPIO information");
            }
            // Level bytes for ports A, B and C, taken from the same reply offsets that
            // readAllStatus and the two apply methods use.
            byte valA = buffer[3];
            byte valB = buffer[4];
            byte valC = buffer[5];

            // CH9102X maps six logical pins across ports B and C. GPIO4 has no source bit, so bit
            // 4 of the result is never set for this type.
            if (detailed == ChipType2.CHIP_CH9102X) {
                //GPIO0 B.3
                if ((valB & (bitMask(3))) != 0) {
                    // Each test copies one physical bit into one logical bit. Here port B bit 3
                    // becomes bit 0; for example, valB = 0x08 yields value = 0x0001.
                    value |= bitMask(0);
                }
                //GPIO1 B.5
                if ((valB & (bitMask(5))) != 0) {
                    value |= bitMask(1);
                }
                //GPIO2 B.1
                if ((valB & (bitMask(1))) != 0) {
                    value |= bitMask(2);
                }
                //GPIO3 B.7
                if ((valB & (bitMask(7))) != 0) {
                    // When bit 7 is set, valB is a negative byte such as -128. Widening to int
                    // keeps bit 7 set, so & 0x80 is still nonzero and the test works without
                    // masking.
                    value |= bitMask(3);
                }
                //GPIO5 C.0
                if ((valC & (bitMask(0))) != 0) {
                    // GPIO5 is the only CH9102X pin on port C, so it is the only test here that
                    // reads valC.
                    value |= bitMask(5);
                }
                //GPIO6 B.2
                if ((valB & (bitMask(2))) != 0) {
                    value |= bitMask(6);
                }
                //GPIO4 N/A
            } else if (detailed == ChipType2.CHIP_CH9102F) {
                //GPIO0 B.1
                if ((valB & (bitMask(1))) != 0) {
                    // CH9102F uses port B only, for GPIO0 to GPIO4. For example, valB = 0x82 (bits
                    // 7 and 1) sets GPIO1 and GPIO0, giving value = 0x0003.
                    value |= bitMask(0);
                }
                //GPIO1 B.7
                if ((valB & (bitMask(7))) != 0) {
                    value |= bitMask(1);
                }
                //GPIO2 B.4
                if ((valB & (bitMask(4))) != 0) {
                    value |= bitMask(2);
                }
                //GPIO3 B.6
                if ((valB & (bitMask(6))) != 0) {
                    value |= bitMask(3);
                }
                //GPIO4 B.3
                if ((valB & (bitMask(3))) != 0) {
                    value |= bitMask(4);
                }
            } else if (detailed == ChipType2.CHIP_CH9103M) {
                //GPIO0 A.3
                if ((valA & (bitMask(3))) != 0) {
                    // CH9103M spreads twelve logical pins over all three ports, so the result can
                    // use bits 0 through 11.
                    value |= bitMask(0);
                }
                //GPIO1 A.2
                if ((valA & (bitMask(2))) != 0) {
                    value |= bitMask(1);
                }
                //GPIO2 C.2
                if ((valC & (bitMask(2))) != 0) {
                    value |= bitMask(2);
                }
                //GPIO3 B.6
                if ((valB & (bitMask(6))) != 0) {
                    value |= bitMask(3);
                }
                //GPIO4 A.0
                if ((valA & (bitMask(0))) != 0) {
                    value |= bitMask(4);
                }
                //GPIO5 A.6
                if ((valA & (bitMask(6))) != 0) {
                    value |= bitMask(5);
                }
                //GPIO6 B.3
                if ((valB & (bitMask(3))) != 0) {
                    value |= bitMask(6);
                }
                //GPIO7 B.5
                if ((valB & (bitMask(5))) != 0) {
                    value |= bitMask(7);
                }
                //GPIO8 C.0
                if ((valC & (bitMask(0))) != 0) {
                    // GPIO8 reads port C bit 0, the same physical bit that CH9102X uses for GPIO5.
                    value |= bitMask(8);
                }
                //GPIO9 B.2
                if ((valB & (bitMask(2))) != 0) {
                    value |= bitMask(9);
                }
                //GPIO10 A.5
                if ((valA & (bitMask(5))) != 0) {
                    value |= bitMask(10);
                }
                //GPIO11 B.4
                if ((valB & (bitMask(4))) != 0) {
                    value |= bitMask(11);
                }
            } else if (detailed == ChipType2.CHIP_CH9101UH || detailed == ChipType2.CHIP_CH9101U || detailed == ChipType2.CHIP_CH9101H) {
                //GPIO0 C.2
                if ((valC & (bitMask(2))) != 0) {
                    // The CH9101UH, CH9101U and CH9101H types share one mapping. GPIO5 has no
                    // source bit, so result bit 5 stays 0 while bit 6 can still be set.
                    value |= bitMask(0);
                }
                //GPIO1 C.3
                if ((valC & (bitMask(3))) != 0) {
                    value |= bitMask(1);
                }
                //GPIO2 A.3
                if ((valA & (bitMask(3))) != 0) {
                    value |= bitMask(2);
                }
                //GPIO3 A.2
                if ((valA & (bitMask(2))) != 0) {
                    value |= bitMask(3);
                }
                //GPIO4 A.5
                if ((valA & (bitMask(5))) != 0) {
                    value |= bitMask(4);
                }
                //GPIO6 B.4
                if ((valB & (bitMask(4))) != 0) {
                    value |= bitMask(6);
                }
            } else if (detailed == ChipType2.CHIP_CH9101RY) {
                //GPIO0 A.3
                if ((valA & (bitMask(3))) != 0) {
                    // CH9101RY exposes four logical pins, so only bits 0 to 3 of the result can be
                    // set.
                    value |= bitMask(0);
                }
                //GPIO1 C.3
                if ((valC & (bitMask(3))) != 0) {
                    value |= bitMask(1);
                }
                //GPIO2 C.2
                if ((valC & (bitMask(2))) != 0) {
                    value |= bitMask(2);
                }
                //GPIO3 B.4
                if ((valB & (bitMask(4))) != 0) {
                    value |= bitMask(3);
                }
            }
            // The non-CH344 result holds only the bits that the matching branch set; the CH344
            // path returned earlier.
            return value;
        }
    }

    /**
     * Takes the count from the chip type and performs no device transfer. Callers use it as the
     * exclusive upper bound for pin indexes.
     */
    public static int getGpioCount(UsbDeviceConnection connection, ChipInfo chipInfo) throws GPIOException {
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        // Unsupported chips throw here instead of returning a count, so a caller never gets a
        // count for a chip this class cannot drive.
        if (!detailed.supportGPIO) {
            throw new GPIOException("the library doesn't support gpio of the chip");
        }
        return detailed.getGpioCount();
    }

    /**
     * Discards the per-device entry for a detached or closed device.
     */
    public static void removeDevice(UsbDevice device) {
        // ConcurrentHashMap rejects null keys with a NullPointerException, so a null device
        // returns early instead.
        if (device == null) {
            return;
        }
        // Removing a device that has no entry leaves the map unchanged.
        chipModels.remove(device);
    }

    /**
     * Like the other entry points, this checks for a null chip type before reading
     * supportGPIO.
     */
    public static boolean isGpioSupported(UsbDeviceConnection connection, ChipInfo chipInfo) throws GPIOException {
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        // Returns the flag without any device transfer. Unsupported chips give false here, whereas
        // the other entry points throw for them.
        return detailed.supportGPIO;
    }
    /**
     * 设置GPIO的值
     */
    public static boolean writePinValue(UsbDeviceConnection connection, ChipInfo chipInfo, int pinIndex, GPIO_VALUE status) throws GPIOException {
        // Drives one output pin high or low. After validation, it reads the logical snapshot,
        // checks that the pin is enabled and set to output, computes the new level bitmap and
        // hands only that pin to applyGpioValue.
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        if (!detailed.supportGPIO) {
            throw new GPIOException("the library doesn't support gpio of the chip");
        }
        // The valid range is 0 to getGpioCount() - 1. For example, a count of 5 allows indexes 0
        // through 4.
        if (pinIndex < 0 || pinIndex >= detailed.getGpioCount())  {
            throw  new GPIOException("the gpio index is invalid");
        }
        // The CH344 variants do not use the snapshot checks below; the call and its result go
        // straight to ChipGpioControl.
        if (detailed == ChipType2.CHIP_CH344L || detailed == ChipType2.CHIP_CH344Q) {
            return ChipGpioControl.writePinValue(connection, pinIndex, status);
        } else {
            // The snapshot holds logical bitmaps built from two fresh reads. If either read fails,
            // the exception propagates and nothing is written.
            GPIO_All_Status gpioAllStatus = readAllStatus(connection, chipInfo);
            short gpioEnable = (short) gpioAllStatus.getGPIOEnable();   // 使能状态
            short gpioDir = (short) gpioAllStatus.getGPIODir();         // 方向状态
            short gpioVal = (short) gpioAllStatus.getGPIOVal();         // 电平状态

            // Writing a level to a pin that is not enabled is refused with an exception instead of
            // being ignored.
            if ((gpioEnable & bitMask(pinIndex)) == 0) {
                throw  new GPIOException("this gpio isn't enabled");
            }
            // A set direction bit means output: enablePin sets it for GPIO_DIR.OUT, and
            // readPinStatus maps it back to OUT.
            if ((gpioDir & bitMask(pinIndex)) == 0) {
                throw  new GPIOException("this gpio's dir isn't out");
            }
            // Changes only the target bit. For example, pinIndex 2 with gpioVal 0b0001 and HIGH
            // gives 0b0101; LOW on the same input gives 0b0001.
            if (status == GPIO_VALUE.HIGH) {
                gpioVal |= bitMask(pinIndex);
            } else {
                gpioVal &= ~(bitMask(pinIndex));
            }
            // pinBit holds only the target pin, so applyGpioValue ignores the other bits of
            // gpioVal and leaves those pins at the levels it reads from the device.
            return applyGpioValue(connection, detailed, (short) (1 << pinIndex), gpioVal);
        }
    }

    // 调试日志，当前不输出
    private static void log(String content) {
    }
    /**
     * 使能指定的引脚，并设置其方向
     */
    public static boolean enablePin(UsbDeviceConnection connection, ChipInfo chipInfo, int index, boolean enable, GPIO_DIR direction) throws GPIOException {
        // Enables or disables one pin and sets its direction. It modifies one bit in the enable
        // and direction bitmaps from a fresh snapshot, then writes both full bitmaps through
        // applyGpioState.
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        if (!detailed.supportGPIO) {
            throw new GPIOException("the library doesn't support gpio of the chip");
        }
        // Same index bound as writePinValue: from 0 up to, but not including, the chip's GPIO
        // count.
        if (index < 0 || index >= detailed.getGpioCount()) {
            throw  new GPIOException("the gpio index is invalid");
        }
        // The CH344 variants pass enable and direction straight through, without reading a
        // snapshot first.
        if (detailed == ChipType2.CHIP_CH344L || detailed == ChipType2.CHIP_CH344Q) {
            return ChipGpioControl.enablePin(connection, index, enable, direction);
        } else {
            // The snapshot gives the current logical enable and direction bits of every pin, so
            // the one-bit change below keeps all other pins as they were.
            GPIO_All_Status gpioAllStatus = readAllStatus(connection, chipInfo);

            short gpioEnable = (short) gpioAllStatus.getGPIOEnable();   // 使能状态
            short gpioDir = (short) gpioAllStatus.getGPIODir();         // 方向状态
            short gpioVal = (short) gpioAllStatus.getGPIOVal();         // 电平状态
            log("#1 Enable->" + toBinary(gpioEnable));
            log("#1 gpioDir->" + toBinary(gpioDir));
            log("#1 gpioVal->" + toBinary(gpioVal));
            // Sets or clears only the target enable bit. For example, gpioEnable 0b0011 with index
            // 2 becomes 0b0111 when enabling and stays 0b0011 when disabling.
            short enableBits = enable ? (short) (gpioEnable | bitMask(index)) : (short) (gpioEnable & ~(bitMask(index)));
            // Direction follows the same pattern: OUT sets the bit, and any other GPIO_DIR value
            // clears it.
            short dirBits = (direction == GPIO_DIR.OUT) ? (short) (gpioDir | bitMask(index)) : (short) (gpioDir & ~(bitMask(index)));

            log("#2 Enable->" + toBinary(enableBits));
            log("#2 gpioDir->" + toBinary(dirBits));
            log("#2 gpioVal->" + toBinary(gpioVal));
            // Whole bitmaps are passed, so applyGpioState rewrites the enable bit of every mapped
            // pin, and the direction bit of each enabled one, from them, not just the target pin.
            return applyGpioState(connection, detailed, enableBits, dirBits);
        }
    }

    /**
     * 将gpio的使能信息及其方向信息设置进去
     */
    private static boolean applyGpioState(UsbDeviceConnection connection, ChipType2 detailed, short enableBit, short dirBit) throws GPIOException {
        // Turns logical enable and direction bitmaps into port register bytes. It re-reads the raw
        // enable, direction and level bytes, patches only the bits mapped to GPIO numbers for this
        // chip type, and writes them back. A failed read or write returns false instead of
        // throwing.
        byte[] buffer = new byte[8];
        // Raw bytes are read again, so physical bits that map to no GPIO keep their current device
        // values in the write-back.
        int read = UsbTransfer.vendorRead(connection, statusReadCmd, 0, 0, buffer);
        if (read < 0) {
            return false;
        }
        // Enable bytes must be copied out before the next read, which reuses and overwrites the
        // same buffer.
        byte enableANow = buffer[0];
        byte enableBNow = buffer[1];
        byte enableCNow = buffer[2];

        // The info reply supplies the current direction bytes that get patched, plus the port C
        // level byte that the second write sends back.
        read = UsbTransfer.vendorRead(connection, infoReadCmd, 0, 0, buffer);
        if (read < 0) {
            return false;
        }
        byte dirA = buffer[0];
        byte dirB = buffer[1];
        byte dirC = buffer[2];
        byte valA = buffer[3];
        byte valB = buffer[4];
        byte valC = buffer[5];


        log("#4 enableA->" + toBinary(enableANow));
        log("#4 enableB->" + toBinary(enableBNow));
        log("#4 enableC->" + toBinary(enableCNow));
        log("#4 dirA->" + toBinary(dirA));
        log("#4 dirB->" + toBinary(dirB));
        log("#4 dirC->" + toBinary(dirC));
        log("#4 valA->" + toBinary(valA));
        log("#4 valB->" + toBinary(valB));
        log("#4 valC->" + toBinary(valC));

        // For each logical pin, its physical enable bit is set or cleared. The direction bit is
        // written only while the pin is being enabled; disabling leaves the direction bit as read.
        if (detailed == ChipType2.CHIP_CH9102X) {
            // Example: enableBit 0x0001 with dirBit 0x0001 sets bit 3 in both enableBNow and dirB;
            // enableBit 0x0000 clears bit 3 of enableBNow and leaves dirB alone.
            if ((enableBit & bitMask(0)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(3)));
                if ((dirBit & bitMask(0)) != 0) {
                    dirB = (byte)(dirB | (bitMask(3)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(3)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(1)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(5)));
                if ((dirBit & bitMask(1)) != 0) {
                    dirB = (byte)(dirB | (bitMask(5)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(5)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(5)));
            }
            if ((enableBit & bitMask(2)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(1)));
                if ((dirBit & bitMask(2)) != 0) {
                    dirB = (byte)(dirB | (bitMask(1)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(1)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(1)));
            }
            if ((enableBit & bitMask(3)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(7)));
                if ((dirBit & bitMask(3)) != 0) {
                    dirB = (byte)(dirB | (bitMask(7)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(7)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(7)));
            }
            // GPIO5 is the one CH9102X pin whose enable and direction live in the port C bytes, so
            // they travel in the second write.
            if ((enableBit & bitMask(5)) !=0) {
                //GPIO5
                enableCNow = (byte)(enableCNow | (bitMask(0)));
                if ((dirBit & bitMask(5)) != 0) {
                    dirC = (byte)(dirC | (bitMask(0)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(0)));
                }
            } else {
                //GPIO5
                enableCNow = (byte)(enableCNow & ~(bitMask(0)));
            }
            if ((enableBit & bitMask(6)) !=0) {
                //GPIO6
                enableBNow = (byte)(enableBNow | (bitMask(2)));
                if ((dirBit & bitMask(6)) != 0) {
                    dirB = (byte)(dirB | (bitMask(2)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(2)));
                }
            } else {
                //GPIO6
                enableBNow = (byte)(enableBNow & ~(bitMask(2)));
            }
        } else if (detailed == ChipType2.CHIP_CH9102F) {
            // CH9102F touches only port B bytes, so its A and C bytes are written back exactly as
            // read.
            if ((enableBit & bitMask(0)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(1)));
                if ((dirBit & bitMask(0)) != 0) {
                    dirB = (byte)(dirB | (bitMask(1)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(1)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(1)));
            }
            if ((enableBit & bitMask(1)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(7)));
                if ((dirBit & bitMask(1)) != 0) {
                    dirB = (byte)(dirB | (bitMask(7)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(7)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(7)));
            }
            if ((enableBit & bitMask(2)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(4)));
                if ((dirBit & bitMask(2)) != 0) {
                    dirB = (byte)(dirB | (bitMask(4)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(4)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(4)));
            }
            if ((enableBit & bitMask(3)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(6)));
                if ((dirBit & bitMask(3)) != 0) {
                    dirB = (byte)(dirB | (bitMask(6)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(6)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(6)));
            }
            if ((enableBit & bitMask(4)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(3)));
                if ((dirBit & bitMask(4)) != 0) {
                    dirB = (byte)(dirB | (bitMask(3)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(3)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(3)));
            }
        } else if (detailed == ChipType2.CHIP_CH9103M) {
            // CH9103M patches all three ports; logical bits 2 and 8 land in port C, bits 0, 1, 4,
            // 5 and 10 in port A, and the rest in port B.
            if ((enableBit & bitMask(0)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(3)));
                if ((dirBit & bitMask(0)) != 0) {
                    dirA = (byte)(dirA | (bitMask(3)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(3)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(1)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(2)));
                if ((dirBit & bitMask(1)) != 0) {
                    dirA = (byte)(dirA | (bitMask(2)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(2)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(2)) !=0) {
                enableCNow = (byte)(enableCNow | (bitMask(2)));
                if ((dirBit & bitMask(2)) != 0) {
                    dirC = (byte)(dirC | (bitMask(2)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(2)));
                }
            } else {
                enableCNow = (byte)(enableCNow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(3)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(6)));
                if ((dirBit & bitMask(3)) != 0) {
                    dirB = (byte)(dirB | (bitMask(6)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(6)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(6)));
            }
            if ((enableBit & bitMask(4)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(0)));
                if ((dirBit & bitMask(4)) != 0) {
                    dirA = (byte)(dirA | (bitMask(0)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(0)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(0)));
            }
            if ((enableBit & bitMask(5)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(6)));
                if ((dirBit & bitMask(5)) != 0) {
                    dirA = (byte)(dirA | (bitMask(6)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(6)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(6)));
            }
            if ((enableBit & bitMask(6)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(3)));
                if ((dirBit & bitMask(6)) != 0) {
                    dirB = (byte)(dirB | (bitMask(3)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(3)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(7)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(5)));
                if ((dirBit & bitMask(7)) != 0) {
                    dirB = (byte)(dirB | (bitMask(5)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(5)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(5)));
            }
            if ((enableBit & bitMask(8)) !=0) {
                enableCNow = (byte)(enableCNow | (bitMask(0)));
                if ((dirBit & bitMask(8)) != 0) {
                    dirC = (byte)(dirC | (bitMask(0)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(0)));
                }
            } else {
                enableCNow = (byte)(enableCNow & ~(bitMask(0)));
            }
            if ((enableBit & bitMask(9)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(2)));
                if ((dirBit & bitMask(9)) != 0) {
                    dirB = (byte)(dirB | (bitMask(2)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(2)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(10)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(5)));
                if ((dirBit & bitMask(10)) != 0) {
                    dirA = (byte)(dirA | (bitMask(5)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(5)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(5)));
            }
            if ((enableBit & bitMask(11)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(4)));
                if ((dirBit & bitMask(11)) != 0) {
                    dirB = (byte)(dirB | (bitMask(4)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(4)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(4)));
            }
        } else if (detailed == ChipType2.CHIP_CH9101UH || detailed == ChipType2.CHIP_CH9101U || detailed == ChipType2.CHIP_CH9101H) {
            // The three CH9101 variants share this mapping. Logical bit 5 is not mapped, so
            // enableBit bit 5 has no effect for them.
            if ((enableBit & bitMask(0)) !=0) {
                enableCNow = (byte)(enableCNow | (bitMask(2)));
                if ((dirBit & bitMask(0)) != 0) {
                    dirC = (byte)(dirC | (bitMask(2)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(2)));
                }
            } else {
                enableCNow = (byte)(enableCNow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(1)) !=0) {
                enableCNow = (byte)(enableCNow | (bitMask(3)));
                if ((dirBit & bitMask(1)) != 0) {
                    dirC = (byte)(dirC | (bitMask(3)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(3)));
                }
            } else {
                enableCNow = (byte)(enableCNow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(2)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(3)));
                if ((dirBit & bitMask(2)) != 0) {
                    dirA = (byte)(dirA | (bitMask(3)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(3)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(3)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(2)));
                if ((dirBit & bitMask(3)) != 0) {
                    dirA = (byte)(dirA | (bitMask(2)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(2)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(4)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(5)));
                if ((dirBit & bitMask(4)) != 0) {
                    dirA = (byte)(dirA | (bitMask(5)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(5)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(5)));
            }
            if ((enableBit & bitMask(6)) !=0) {
                enableBNow = (byte)(enableBNow | (bitMask(4)));
                if ((dirBit & bitMask(6)) != 0) {
                    dirB = (byte)(dirB | (bitMask(4)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(4)));
                }
            } else {
                enableBNow = (byte)(enableBNow & ~(bitMask(4)));
            }
        } else if (detailed == ChipType2.CHIP_CH9101RY) {
            // CH9101RY maps logical bits 0 to 3 only; higher bits in enableBit and dirBit are
            // ignored.
            if ((enableBit & bitMask(0)) !=0) {
                enableANow = (byte)(enableANow | (bitMask(3)));
                if ((dirBit & bitMask(0)) != 0) {
                    dirA = (byte)(dirA | (bitMask(3)));
                } else {
                    dirA = (byte)(dirA & ~(bitMask(3)));
                }
            } else {
                enableANow = (byte)(enableANow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(1)) !=0) {
                //GPIO1
                enableCNow = (byte)(enableCNow | (bitMask(3)));
                if ((dirBit & bitMask(1)) != 0) {
                    dirC = (byte)(dirC | (bitMask(3)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(3)));
                }
            } else {
                //GPIO1
                enableCNow = (byte)(enableCNow & ~(bitMask(3)));
            }
            if ((enableBit & bitMask(2)) !=0) {
                //GPIO2
                enableCNow = (byte)(enableCNow | (bitMask(2)));
                if ((dirBit & bitMask(2)) != 0) {
                    dirC = (byte)(dirC | (bitMask(2)));
                } else {
                    dirC = (byte)(dirC & ~(bitMask(2)));
                }
            } else {
                //GPIO2
                enableCNow = (byte)(enableCNow & ~(bitMask(2)));
            }
            if ((enableBit & bitMask(3)) !=0) {
                //GPIO3
                enableBNow = (byte)(enableBNow | (bitMask(4)));
                if ((dirBit & bitMask(3)) != 0) {
                    dirB = (byte)(dirB | (bitMask(4)));
                } else {
                    dirB = (byte)(dirB & ~(bitMask(4)));
                }
            } else {
                //GPIO3
                enableBNow = (byte)(enableBNow & ~(bitMask(4)));
            }
        }
        log("#5 enableA->" + toBinary(enableANow));
        log("#5 enableB->" + toBinary(enableBNow));
        log("#5 enableC->" + toBinary(enableCNow));
        log("#5 dirA->" + toBinary(dirA));
        log("#5 dirB->" + toBinary(dirB));
        log("#5 dirC->" + toBinary(dirC));
        log("#5 valA->" + toBinary(valA));
        log("#5 valB->" + toBinary(valB));
        log("#5 valC->" + toBinary(valC));

        // Bytes are masked with 0x00FF before shifting because Java widens a negative byte with
        // leading ones. For example, enableA 0x09 and dirA 0x88 pack to 0x8809, not 0xFFFFFF89. A
        // chip type with no branch above writes back the bytes exactly as read.
        int response = UsbTransfer.vendorWriteTimeout(connection, writeCmdAB, (0x00FF & enableANow) | ((0x00FF & dirA) << 8), (0x00FF & enableBNow) | ((0x00FF & dirB) << 8), 2 * 1000);
        // Returning here skips the port C write. If the first write succeeded, its port A and B
        // changes stay on the device.
        if (response < 0) {
            return false;
        }

        // Packs dirC into the low byte and the read-back valC into the high byte, with enableCNow
        // as the second value. Port C levels are sent back unchanged while its enable and
        // direction take the patched values.
        response = UsbTransfer.vendorWriteTimeout(connection, writeCmdC, (0x00FF & dirC) | ((0x00FF & valC) << 8), 0x00FF & enableCNow, 2 * 1000);
        if (response < 0) {
            return false;
        } else {
            // true means both transfers returned non-negative values; the device state is not
            // re-read to confirm it.
            return true;
        }
    }

    /**
     * 设置已使能且方向为输出的gpio的电平
     */
    private static boolean applyGpioValue(UsbDeviceConnection connection, ChipType2 detailed, short pinBit, short valueBit) throws GPIOException {
        // Sets levels for the pins in pinBit using the matching bits of valueBit. A pin is changed
        // only if the raw registers show it enabled and set to output; skipped pins cause no
        // error, so true can return with nothing changed.
        byte[] buffer = new byte[8];
        // Enable and direction are re-checked from fresh raw bytes instead of trusting the
        // caller's snapshot, which may be older than this read.
        int read = UsbTransfer.vendorRead(connection, statusReadCmd, 0, 0, buffer);
        if (read < 0) {
            return false;
        }
        byte enableANow = buffer[0];
        byte enableBNow = buffer[1];
        byte enableCNow = buffer[2];

        // The second read overwrites the buffer, so the enable bytes above had to be copied out
        // first.
        read = UsbTransfer.vendorRead(connection, infoReadCmd, 0, 0, buffer);
        if (read < 0) {
            return false;
        }
        byte dirA = buffer[0];
        byte dirB = buffer[1];
        byte dirC = buffer[2];
        byte valA = buffer[3];
        byte valB = buffer[4];
        byte valC = buffer[5];

        log("#6 enableA->" + toBinary(enableANow));
        log("#6 enableB->" + toBinary(enableBNow));
        log("#6 enableC->" + toBinary(enableCNow));
        log("#6 dirA->" + toBinary(dirA));
        log("#6 dirB->" + toBinary(dirB));
        log("#6 dirC->" + toBinary(dirC));
        log("#6 valA->" + toBinary(valA));
        log("#6 valB->" + toBinary(valB));
        log("#6 valC->" + toBinary(valC));

        // 需要写入的引脚位
        byte bitA = 0;
        // bitA and bitB mark which port A and B bits this write changes, and they are sent next to
        // the new level bytes. Port C has no mask byte here, so port C pins change only through
        // valC.
        byte bitB = 0;
        if (detailed == ChipType2.CHIP_CH9102X) {
            // Each pin needs three conditions: it is requested in pinBit, its enable bit is set
            // and its direction bit is set. If any one fails, that pin is skipped without changing
            // any byte.
            if ((pinBit & bitMask(0)) != 0 && (enableBNow & bitMask(3)) != 0 && (dirB & bitMask(3)) != 0) {
                // Example: pinBit 0x0001, valueBit 0x0001 and bit 3 set in both enableBNow and
                // dirB give bitB = 0x08 with bit 3 of valB set.
                bitB = (byte)(bitB | (bitMask(3)));
                if ((valueBit & bitMask(0)) != 0) {
                    valB = (byte)(valB | (bitMask(3)));
                } else {
                    valB = (byte)(valB & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(1)) != 0 && (enableBNow & bitMask(5)) != 0 && (dirB & bitMask(5)) != 0) {
                bitB = (byte)(bitB | (bitMask(5)));
                if ((valueBit & bitMask(1)) != 0) {
                    valB = (byte)(valB | (bitMask(5)));
                } else {
                    valB = (byte)(valB & ~(bitMask(5)));
                }
            }
            if ((pinBit & bitMask(2)) != 0 && (enableBNow & bitMask(1)) != 0 && (dirB & bitMask(1)) != 0) {
                bitB = (byte)(bitB | (bitMask(1)));
                if ((valueBit & bitMask(2)) != 0) {
                    valB = (byte)(valB | (bitMask(1)));
                } else {
                    valB = (byte)(valB & ~(bitMask(1)));
                }
            }
            if ((pinBit & bitMask(3)) != 0 && (enableBNow & bitMask(7)) != 0 && (dirB & bitMask(7)) != 0) {
                bitB = (byte)(bitB | (bitMask(7)));
                if ((valueBit & bitMask(3)) != 0) {
                    valB = (byte)(valB | (bitMask(7)));
                } else {
                    valB = (byte)(valB & ~(bitMask(7)));
                }
            }
            // A port C pin updates valC only and adds nothing to bitA or bitB, so its level
            // reaches the device through the second write.
            if ((pinBit & bitMask(5)) != 0 && (enableCNow & bitMask(0)) != 0 && (dirC & bitMask(0)) != 0) {
                //GPIO5
                if ((valueBit & bitMask(5)) != 0) {
                    valC = (byte)(valC | (bitMask(0)));
                } else {
                    valC = (byte)(valC & ~(bitMask(0)));
                }
            }
            if ((pinBit & bitMask(6)) != 0 && (enableBNow & bitMask(2)) != 0 && (dirB & bitMask(2)) != 0) {
                //GPIO6
                bitB = (byte)(bitB | (bitMask(2)));
                if ((valueBit & bitMask(6)) != 0) {
                    valB = (byte)(valB | (bitMask(2)));
                } else {
                    valB = (byte)(valB & ~(bitMask(2)));
                }
            }
        } else if (detailed == ChipType2.CHIP_CH9102F) {
            // CH9102F pins are all on port B, so bitA stays 0 and valA is sent as read.
            if ((pinBit & bitMask(0)) != 0 && (enableBNow & bitMask(1)) != 0 && (dirB & bitMask(1)) != 0) {
                bitB = (byte)(bitB | (bitMask(1)));
                if ((valueBit & bitMask(0)) != 0) {
                    valB = (byte)(valB | (bitMask(1)));
                } else {
                    valB = (byte)(valB & ~(bitMask(1)));
                }
            }
            if ((pinBit & bitMask(1)) != 0 && (enableBNow & bitMask(7)) != 0 && (dirB & bitMask(7)) != 0) {
                bitB = (byte)(bitB | (bitMask(7)));
                if ((valueBit & bitMask(1)) != 0) {
                    valB = (byte)(valB | (bitMask(7)));
                } else {
                    valB = (byte)(valB & ~(bitMask(7)));
                }
            }
            if ((pinBit & bitMask(2)) != 0 && (enableBNow & bitMask(4)) != 0 && (dirB & bitMask(4)) != 0) {
                bitB = (byte)(bitB | (bitMask(4)));
                if ((valueBit & bitMask(2)) != 0) {
                    valB = (byte)(valB | (bitMask(4)));
                } else {
                    valB = (byte)(valB & ~(bitMask(4)));
                }
            }
            if ((pinBit & bitMask(3)) != 0 && (enableBNow & bitMask(6)) != 0 && (dirB & bitMask(6)) != 0) {
                bitB = (byte)(bitB | (bitMask(6)));
                if ((valueBit & bitMask(3)) != 0) {
                    valB = (byte)(valB | (bitMask(6)));
                } else {
                    valB = (byte)(valB & ~(bitMask(6)));
                }
            }
            if ((pinBit & bitMask(4)) != 0 && (enableBNow & bitMask(3)) != 0 && (dirB & bitMask(3)) != 0) {
                bitB = (byte)(bitB | (bitMask(3)));
                if ((valueBit & bitMask(4)) != 0) {
                    valB = (byte)(valB | (bitMask(3)));
                } else {
                    valB = (byte)(valB & ~(bitMask(3)));
                }
            }
        } else if (detailed == ChipType2.CHIP_CH9103M) {
            // CH9103M may set bits in bitA, bitB and valC within one call, but writePinValue
            // passes a single pin, so in practice one of them changes.
            if ((pinBit & bitMask(0)) != 0 && (enableANow & bitMask(3)) != 0 && (dirA & bitMask(3)) != 0) {
                bitA = (byte)(bitA | (bitMask(3)));
                if ((valueBit & bitMask(0)) != 0) {
                    valA = (byte)(valA | (bitMask(3)));
                } else {
                    valA = (byte)(valA & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(1)) != 0 && (enableANow & bitMask(2)) != 0 && (dirA & bitMask(2)) != 0) {
                bitA = (byte)(bitA | (bitMask(2)));
                if ((valueBit & bitMask(1)) != 0) {
                    valA = (byte)(valA | (bitMask(2)));
                } else {
                    valA = (byte)(valA & ~(bitMask(2)));
                }
            }
            // GPIO2 on CH9103M sits on port C bit 2, so only valC is patched, with no mask bit.
            if ((pinBit & bitMask(2)) != 0 && (enableCNow & bitMask(2)) != 0 && (dirC & bitMask(2)) != 0) {
                if ((valueBit & bitMask(2)) != 0) {
                    valC = (byte)(valC | (bitMask(2)));
                } else {
                    valC = (byte)(valC & ~(bitMask(2)));
                }
            }
            if ((pinBit & bitMask(3)) != 0 && (enableBNow & bitMask(6)) != 0 && (dirB & bitMask(6)) != 0) {
                bitB = (byte)(bitB | (bitMask(6)));
                if ((valueBit & bitMask(3)) != 0) {
                    valB = (byte)(valB | (bitMask(6)));
                } else {
                    valB = (byte)(valB & ~(bitMask(6)));
                }
            }
            if ((pinBit & bitMask(4)) != 0 && (enableANow & bitMask(0)) != 0 && (dirA & bitMask(0)) != 0) {
                bitA = (byte)(bitA | (bitMask(0)));
                if ((valueBit & bitMask(4)) != 0) {
                    valA = (byte)(valA | (bitMask(0)));
                } else {
                    valA = (byte)(valA & ~(bitMask(0)));
                }
            }
            if ((pinBit & bitMask(5)) != 0 && (enableANow & bitMask(6)) != 0 && (dirA & bitMask(6)) != 0) {
                bitA = (byte)(bitA | (bitMask(6)));
                if ((valueBit & bitMask(5)) != 0) {
                    valA = (byte)(valA | (bitMask(6)));
                } else {
                    valA = (byte)(valA & ~(bitMask(6)));
                }
            }
            if ((pinBit & bitMask(6)) != 0 && (enableBNow & bitMask(3)) != 0 && (dirB & bitMask(3)) != 0) {
                bitB = (byte)(bitB | (bitMask(3)));
                if ((valueBit & bitMask(6)) != 0) {
                    valB = (byte)(valB | (bitMask(3)));
                } else {
                    valB = (byte)(valB & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(7)) != 0 && (enableBNow & bitMask(5)) != 0 && (dirB & bitMask(5)) != 0) {
                bitB = (byte)(bitB | (bitMask(5)));
                if ((valueBit & bitMask(7)) != 0) {
                    valB = (byte)(valB | (bitMask(5)));
                } else {
                    valB = (byte)(valB & ~(bitMask(5)));
                }
            }
            if ((pinBit & bitMask(8)) != 0 && (enableCNow & bitMask(0)) != 0 && (dirC & bitMask(0)) != 0) {
                if ((valueBit & bitMask(8)) != 0) {
                    valC = (byte)(valC | (bitMask(0)));
                } else {
                    valC = (byte)(valC & ~(bitMask(0)));
                }
            }
            if ((pinBit & bitMask(9)) != 0 && (enableBNow & bitMask(2)) != 0 && (dirB & bitMask(2)) != 0) {
                bitB = (byte)(bitB | (bitMask(2)));
                if ((valueBit & bitMask(9)) != 0) {
                    valB = (byte)(valB | (bitMask(2)));
                } else {
                    valB = (byte)(valB & ~(bitMask(2)));
                }
            }
            if ((pinBit & bitMask(10)) != 0 && (enableANow & bitMask(5)) != 0 && (dirA & bitMask(5)) != 0) {
                bitA = (byte)(bitA | (bitMask(5)));
                if ((valueBit & bitMask(10)) != 0) {
                    valA = (byte)(valA | (bitMask(5)));
                } else {
                    valA = (byte)(valA & ~(bitMask(5)));
                }
            }
            if ((pinBit & bitMask(11)) != 0 && (enableBNow & bitMask(4)) != 0 && (dirB & bitMask(4)) != 0) {
                bitB = (byte)(bitB | (bitMask(4)));
                if ((valueBit & bitMask(11)) != 0) {
                    valB = (byte)(valB | (bitMask(4)));
                } else {
                    valB = (byte)(valB & ~(bitMask(4)));
                }
            }
        } else if (detailed == ChipType2.CHIP_CH9101UH || detailed == ChipType2.CHIP_CH9101U || detailed == ChipType2.CHIP_CH9101H) {
            // For the CH9101 variants, GPIO0 and GPIO1 are port C pins and update only valC; GPIO2
            // to GPIO4 use port A and GPIO6 uses port B.
            if ((pinBit & bitMask(0)) != 0 && (enableCNow & bitMask(2)) != 0 && (dirC & bitMask(2)) != 0) {
                if ((valueBit & bitMask(0)) != 0) {
                    valC = (byte)(valC | (bitMask(2)));
                } else {
                    valC = (byte)(valC & ~(bitMask(2)));
                }
            }
            if ((pinBit & bitMask(1)) != 0 && (enableCNow & bitMask(3)) != 0 && (dirC & bitMask(3)) != 0) {
                if ((valueBit & bitMask(1)) != 0) {
                    valC = (byte)(valC | (bitMask(3)));
                } else {
                    valC = (byte)(valC & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(2)) != 0 && (enableANow & bitMask(3)) != 0 && (dirA & bitMask(3)) != 0) {
                bitA = (byte)(bitA | (bitMask(3)));
                if ((valueBit & bitMask(2)) != 0) {
                    valA = (byte)(valA | (bitMask(3)));
                } else {
                    valA = (byte)(valA & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(3)) != 0 && (enableANow & bitMask(2)) != 0 && (dirA & bitMask(2)) != 0) {
                bitA = (byte)(bitA | (bitMask(2)));
                if ((valueBit & bitMask(3)) != 0) {
                    valA = (byte)(valA | (bitMask(2)));
                } else {
                    valA = (byte)(valA & ~(bitMask(2)));
                }
            }
            if ((pinBit & bitMask(4)) != 0 && (enableANow & bitMask(5)) != 0 && (dirA & bitMask(5)) != 0) {
                bitA = (byte)(bitA | (bitMask(5)));
                if ((valueBit & bitMask(4)) != 0) {
                    valA = (byte)(valA | (bitMask(5)));
                } else {
                    valA = (byte)(valA & ~(bitMask(5)));
                }
            }
            if ((pinBit & bitMask(6)) != 0 && (enableBNow & bitMask(4)) != 0 && (dirB & bitMask(4)) != 0) {
                bitB = (byte)(bitB | (bitMask(4)));
                if ((valueBit & bitMask(6)) != 0) {
                    valB = (byte)(valB | (bitMask(4)));
                } else {
                    valB = (byte)(valB & ~(bitMask(4)));
                }
            }
        } else if (detailed == ChipType2.CHIP_CH9101RY) {
            // CH9101RY splits its four pins over ports A, C, C and B, in logical order 0 to 3.
            if ((pinBit & bitMask(0)) != 0 && (enableANow & bitMask(3)) != 0 && (dirA & bitMask(3)) != 0) {
                bitA = (byte)(bitA | (bitMask(3)));
                if ((valueBit & bitMask(0)) != 0) {
                    valA = (byte)(valA | (bitMask(3)));
                } else {
                    valA = (byte)(valA & ~(bitMask(3)));
                }
            }
            // Port C pins again change valC only; the mask bytes stay untouched.
            if ((pinBit & bitMask(1)) != 0 && (enableCNow & bitMask(3)) != 0 && (dirC & bitMask(3)) != 0) {
                if ((valueBit & bitMask(1)) != 0) {
                    valC = (byte)(valC | (bitMask(3)));
                } else {
                    valC = (byte)(valC & ~(bitMask(3)));
                }
            }
            if ((pinBit & bitMask(2)) != 0 && (enableCNow & bitMask(2)) != 0 && (dirC & bitMask(2)) != 0) {
                if ((valueBit & bitMask(2)) != 0) {
                    valC = (byte)(valC | (bitMask(2)));
                } else {
                    valC = (byte)(valC & ~(bitMask(2)));
                }
            }
            if ((pinBit & bitMask(3)) != 0 && (enableBNow & bitMask(4)) != 0 && (dirB & bitMask(4)) != 0) {
                bitB = (byte)(bitB | (bitMask(4)));
                if ((valueBit & bitMask(3)) != 0) {
                    valB = (byte)(valB | (bitMask(4)));
                } else {
                    valB = (byte)(valB & ~(bitMask(4)));
                }
            }
        }
        log("#7 bitA->" + toBinary(bitA));
        log("#7 bitB->" + toBinary(bitB));
        log("#7 bitC->" + toBinary(dirC));
        log("#7 valA->" + toBinary(valA));
        log("#7 valB->" + toBinary(valB));
        log("#7 valC->" + toBinary(valC));

        // Sends the port A mask and level packed as mask | level << 8, and the port B pair the
        // same way. For example, bitB 0x10 with valB 0x90 packs to 0x9010.
        int response = UsbTransfer.vendorWriteTimeout(connection, writeCmdBits, (0x00FF & bitA) | ((0x00FF & valA) << 8), (0x00FF & bitB) | ((0x00FF & valB) << 8), 2 * 1000);
        if (response < 0) {
            return false;
        }

        // Port C goes in a separate write that repeats the direction and enable bytes as read, so
        // only valC differs from the device's current port C state.
        response = UsbTransfer.vendorWriteTimeout(connection, writeCmdC, (0x00FF & dirC) | ((0x00FF & valC) << 8), 0x00FF & enableCNow, 2 * 1000);
        if (response < 0) {
            return false;
        } else {
            // As in applyGpioState, success means only that both transfers returned non-negative
            // values.
            return true;
        }
    }

    /**
     * Formats a byte as exactly eight characters, most significant bit first.
     */
    public static String toBinary(byte bt) {
        StringBuilder binary = new StringBuilder();
        // Masking removes sign extension so the loop sees only the eight data bits. For example,
        // -96 becomes 0xA0 and prints 10100000.
        int value = bt & 0x00FF;
        int tag = 0x80;
        // tag starts at 0x80 and halves on each pass, testing bit 7 down to bit 0 in order.
        for (int i = 0; i < 8; i++) {
            if ((value & tag) == 0) {
                binary.append("0");
            } else {
                binary.append("1");
            }
            tag = tag >> 1;
        }
        return binary.toString();
    }
    /**
     * Formats a short as exactly sixteen characters, most significant bit first. For example,
     * 0x0809 prints 0000100000001001.
     */
    public static String toBinary(short bt) {
        StringBuilder binary = new StringBuilder();
        // Masking to 16 bits keeps a negative short, such as bitMask(15), from carrying sign bits
        // into the test.
        int value = bt & 0x0000FFFF;
        int tag = 0x8000;
        for (int i = 0; i < 16; i++) {
            if ((value & tag) == 0) {
                binary.append("0");
            } else {
                binary.append("1");
            }
            tag = tag >> 1;
        }
        return binary.toString();
    }

    /**
     * 内部方法，获取GPIO是否使能、方向等状态
     */
    private static GPIO_All_Status readAllStatus(UsbDeviceConnection connection, ChipInfo chipInfo) throws GPIOException {
        // Builds the logical enable, direction and level bitmaps from the two raw reads. In this
        // class, the public callers reject a null chip type before calling it; readAllStatus
        // itself does not check for null.
        ChipType2 detailed = chipInfo.getChipType();
        // The CH344 variants get their full status from ChipGpioControl instead of from port
        // bytes.
        if (detailed == ChipType2.CHIP_CH344L || detailed == ChipType2.CHIP_CH344Q) {
            return ChipGpioControl.readAllStatus(connection);
        } else {
            byte[] buffer = new byte[8];
            // A failed status read throws, so the write paths that call this method stop before
            // sending anything.
            int read = UsbTransfer.vendorRead(connection, statusReadCmd, 0, 0, buffer);
            if (read < 0) {
                throw new GPIOException("failed to obtain chip GPIO enable status");
            }
            byte enableA = buffer[0];
            byte enableB = buffer[1];
            byte enableC = buffer[2];
            // The buffer is reused here, which is why the enable bytes were copied out first.
            read = UsbTransfer.vendorRead(connection, infoReadCmd, 0, 0, buffer);
            if (read < 0) {
                throw new GPIOException("failed to obtain chip GPIO information");
            }
            byte dirA = buffer[0];
            byte dirB = buffer[1];
            byte dirC = buffer[2];

            byte valA = buffer[3];
            byte valB = buffer[4];
            byte valC = buffer[5];
            // All three bitmaps start at zero, so a chip type with no branch below reports every
            // pin as disabled, input and low.
            short enableBits = 0;
            short gpioDir = 0;
            short gpioVal = 0;
            // This physical-to-logical table matches readPinMask, applyGpioState and
            // applyGpioValue for every chip type. Changing one pin's port bit means editing all
            // four places, or reads and writes will disagree.
            if (detailed == ChipType2.CHIP_CH9102X) {
                //GPIO0 B.3
                if ((enableB & (bitMask(3))) != 0) {
                    // Each bitmap is filled by the same sequence of tests, once for the enable
                    // bytes, then for direction, then for levels.
                    enableBits |= bitMask(0);
                }
                //GPIO1 B.5
                if ((enableB & (bitMask(5))) != 0) {
                    enableBits |= bitMask(1);
                }
                //GPIO2 B.1
                if ((enableB & (bitMask(1))) != 0) {
                    enableBits |= bitMask(2);
                }
                //GPIO3 B.7
                if ((enableB & (bitMask(7))) != 0) {
                    enableBits |= bitMask(3);
                }
                //GPIO5 C.0
                if ((enableC & (bitMask(0))) != 0) {
                    enableBits |= bitMask(5);
                }
                //GPIO6 B.2
                if ((enableB & (bitMask(2))) != 0) {
                    enableBits |= bitMask(6);
                }
                //GPIO4 N/A

                //GPIO0 B.3
                if ((dirB & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(0);
                }
                //GPIO1 B.5
                if ((dirB & (bitMask(5))) != 0) {
                    gpioDir |= bitMask(1);
                }
                //GPIO2 B.1
                if ((dirB & (bitMask(1))) != 0) {
                    gpioDir |= bitMask(2);
                }
                //GPIO3 B.7
                if ((dirB & (bitMask(7))) != 0) {
                    gpioDir |= bitMask(3);
                }
                //GPIO5 C.0
                if ((dirC & (bitMask(0))) != 0) {
                    gpioDir |= bitMask(5);
                }
                //GPIO6 B.2
                if ((dirB & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(6);
                }
                //GPIO4 N/A

                //GPIO0 B.3
                if ((valB & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(0);
                }
                //GPIO1 B.5
                if ((valB & (bitMask(5))) != 0) {
                    gpioVal |= bitMask(1);
                }
                //GPIO2 B.1
                if ((valB & (bitMask(1))) != 0) {
                    gpioVal |= bitMask(2);
                }
                //GPIO3 B.7
                if ((valB & (bitMask(7))) != 0) {
                    gpioVal |= bitMask(3);
                }
                //GPIO5 C.0
                if ((valC & (bitMask(0))) != 0) {
                    gpioVal |= bitMask(5);
                }
                //GPIO6 B.2
                if ((valB & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(6);
                }
            } else if (detailed == ChipType2.CHIP_CH9102F) {
                //GPIO0 B.1
                if ((enableB & (bitMask(1))) != 0) {
                    // CH9102F reads only the port B bytes, so enableA, enableC, dirA, dirC, valA
                    // and valC do not affect its result.
                    enableBits |= bitMask(0);
                }
                //GPIO1 B.7
                if ((enableB & (bitMask(7))) != 0) {
                    enableBits |= bitMask(1);
                }
                //GPIO2 B.4
                if ((enableB & (bitMask(4))) != 0) {
                    enableBits |= bitMask(2);
                }
                //GPIO3 B.6
                if ((enableB & (bitMask(6))) != 0) {
                    enableBits |= bitMask(3);
                }
                //GPIO4 B.3
                if ((enableB & (bitMask(3))) != 0) {
                    enableBits |= bitMask(4);
                }


                //GPIO0 B.1
                if ((dirB & (bitMask(1))) != 0) {
                    gpioDir |= bitMask(0);
                }
                //GPIO1 B.7
                if ((dirB & (bitMask(7))) != 0) {
                    gpioDir |= bitMask(1);
                }
                //GPIO2 B.4
                if ((dirB & (bitMask(4))) != 0) {
                    gpioDir |= bitMask(2);
                }
                //GPIO3 B.6
                if ((dirB & (bitMask(6))) != 0) {
                    gpioDir |= bitMask(3);
                }
                //GPIO4 B.3
                if ((dirB & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(4);
                }

                //GPIO0 B.1
                if ((valB & (bitMask(1))) != 0) {
                   gpioVal |= bitMask(0);
                }
                //GPIO1 B.7
                if ((valB & (bitMask(7))) != 0) {
                    gpioVal |= bitMask(1);
                }
                //GPIO2 B.4
                if ((valB & (bitMask(4))) != 0) {
                    gpioVal |= bitMask(2);
                }
                //GPIO3 B.6
                if ((valB & (bitMask(6))) != 0) {
                    gpioVal |= bitMask(3);
                }
                //GPIO4 B.3
                if ((valB & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(4);
                }
            } else if (detailed == ChipType2.CHIP_CH9103M) {
                //GPIO0 A.3
                if ((enableA & (bitMask(3))) != 0) {
                    // CH9103M fills bits 0 to 11 in each of the three bitmaps from the twelve
                    // mapped port bits.
                    enableBits |= bitMask(0);
                }
                //GPIO1 A.2
                if ((enableA & (bitMask(2))) != 0) {
                    enableBits |= bitMask(1);
                }
                //GPIO2 C.2
                if ((enableC & (bitMask(2))) != 0) {
                    enableBits |= bitMask(2);
                }
                //GPIO3 B.6
                if ((enableB & (bitMask(6))) != 0) {
                    enableBits |= bitMask(3);
                }
                //GPIO4 A.0
                if ((enableA & (bitMask(0))) != 0) {
                    enableBits |= bitMask(4);
                }
                //GPIO5 A.6
                if ((enableA & (bitMask(6))) != 0) {
                    enableBits |= bitMask(5);
                }
                //GPIO6 B.3
                if ((enableB & (bitMask(3))) != 0) {
                    enableBits |= bitMask(6);
                }
                //GPIO7 B.5
                if ((enableB & (bitMask(5))) != 0) {
                    enableBits |= bitMask(7);
                }
                //GPIO8 C.0
                if ((enableC & (bitMask(0))) != 0) {
                    enableBits |= bitMask(8);
                }
                //GPIO9 B.2
                if ((enableB & (bitMask(2))) != 0) {
                    enableBits |= bitMask(9);
                }
                //GPIO10 A.5
                if ((enableA & (bitMask(5))) != 0) {
                    enableBits |= bitMask(10);
                }
                //GPIO11 B.4
                if ((enableB & (bitMask(4))) != 0) {
                    enableBits |= bitMask(11);
                }

                //GPIO0 A.3
                if ((dirA & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(0);
                }
                //GPIO1 A.2
                if ((dirA & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(1);
                }
                //GPIO2 C.2
                if ((dirC & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(2);
                }
                //GPIO3 B.6
                if ((dirB & (bitMask(6))) != 0) {
                    gpioDir |= bitMask(3);
                }
                //GPIO4 A.0
                if ((dirA & (bitMask(0))) != 0) {
                    gpioDir |= bitMask(4);
                }
                //GPIO5 A.6
                if ((dirA & (bitMask(6))) != 0) {
                    gpioDir |= bitMask(5);
                }
                //GPIO6 B.3
                if ((dirB & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(6);
                }
                //GPIO7 B.5
                if ((dirB & (bitMask(5))) != 0) {
                    gpioDir |= bitMask(7);
                }
                //GPIO8 C.0
                if ((dirC & (bitMask(0))) != 0) {
                    gpioDir |= bitMask(8);
                }
                //GPIO9 B.2
                if ((dirB & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(9);
                }
                //GPIO10 A.5
                if ((dirA & (bitMask(5))) != 0) {
                    gpioDir |= bitMask(10);
                }
                //GPIO11 B.4
                if ((dirB & (bitMask(4))) != 0) {
                    gpioDir |= bitMask(11);
                }

                //GPIO0 A.3
                if ((valA & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(0);
                }
                //GPIO1 A.2
                if ((valA & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(1);
                }
                //GPIO2 C.2
                if ((valC & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(2);
                }
                //GPIO3 B.6
                if ((valB & (bitMask(6))) != 0) {
                    gpioVal |= bitMask(3);
                }
                //GPIO4 A.0
                if ((valA & (bitMask(0))) != 0) {
                    gpioVal |= bitMask(4);
                }
                //GPIO5 A.6
                if ((valA & (bitMask(6))) != 0) {
                    gpioVal |= bitMask(5);
                }
                //GPIO6 B.3
                if ((valB & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(6);
                }
                //GPIO7 B.5
                if ((valB & (bitMask(5))) != 0) {
                    gpioVal |= bitMask(7);
                }
                //GPIO8 C.0
                if ((valC & (bitMask(0))) != 0) {
                    gpioVal |= bitMask(8);
                }
                //GPIO9 B.2
                if ((valB & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(9);
                }
                //GPIO10 A.5
                if ((valA & (bitMask(5))) != 0) {
                    gpioVal |= bitMask(10);
                }
                //GPIO11 B.4
                if ((valB & (bitMask(4))) != 0) {
                    gpioVal |= bitMask(11);
                }
            } else if (detailed == ChipType2.CHIP_CH9101UH || detailed == ChipType2.CHIP_CH9101U || detailed == ChipType2.CHIP_CH9101H) {
                //GPIO0 C.2
                if ((enableC & (bitMask(2))) != 0) {
                    // For the three CH9101 variants, bit 5 stays 0 in every bitmap because no port
                    // bit is mapped to GPIO5.
                    enableBits |= bitMask(0);
                }
                //GPIO1 C.3
                if ((enableC & (bitMask(3))) != 0) {
                    enableBits |= bitMask(1);
                }
                //GPIO2 A.3
                if ((enableA & (bitMask(3))) != 0) {
                    enableBits |= bitMask(2);
                }
                //GPIO3 A.2
                if ((enableA & (bitMask(2))) != 0) {
                    enableBits |= bitMask(3);
                }
                //GPIO4 A.5
                if ((enableA & (bitMask(5))) != 0) {
                    enableBits |= bitMask(4);
                }
                //GPIO6 B.4
                if ((enableB & (bitMask(4))) != 0) {
                    enableBits |= bitMask(6);
                }

                //GPIO0 C.2
                if ((dirC & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(0);
                }
                //GPIO1 C.3
                if ((dirC & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(1);
                }
                //GPIO2 A.3
                if ((dirA & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(2);
                }
                //GPIO3 A.2
                if ((dirA & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(3);
                }
                //GPIO4 A.5
                if ((dirA & (bitMask(5))) != 0) {
                    gpioDir |= bitMask(4);
                }
                //GPIO6 B.4
                if ((dirB & (bitMask(4))) != 0) {
                    gpioDir |= bitMask(6);
                }

                //GPIO0 C.2
                if ((valC & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(0);
                }
                //GPIO1 C.3
                if ((valC & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(1);
                }
                //GPIO2 A.3
                if ((valA & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(2);
                }
                //GPIO3 A.2
                if ((valA & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(3);
                }
                //GPIO4 A.5
                if ((valA & (bitMask(5))) != 0) {
                    gpioVal |= bitMask(4);
                }
                //GPIO6 B.4
                if ((valB & (bitMask(4))) != 0) {
                    gpioVal |= bitMask(6);
                }
            } else if (detailed == ChipType2.CHIP_CH9101RY) {
                //GPIO0 A.3
                if ((enableA & (bitMask(3))) != 0) {
                    // CH9101RY fills only bits 0 to 3 of each bitmap.
                    enableBits |= bitMask(0);
                }
                //GPIO1 C.3
                if ((enableC & (bitMask(3))) != 0) {
                    enableBits |= bitMask(1);
                }
                //GPIO2 C.2
                if ((enableC & (bitMask(2))) != 0) {
                    enableBits |= bitMask(2);
                }
                //GPIO3 B.4
                if ((enableB & (bitMask(4))) != 0) {
                    enableBits |= bitMask(3);
                }

                //GPIO0 A.3
                if ((dirA & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(0);
                }
                //GPIO1 C.3
                if ((dirC & (bitMask(3))) != 0) {
                    gpioDir |= bitMask(1);
                }
                //GPIO2 C.2
                if ((dirC & (bitMask(2))) != 0) {
                    gpioDir |= bitMask(2);
                }
                //GPIO3 B.4
                if ((dirB & (bitMask(4))) != 0) {
                    gpioDir |= bitMask(3);
                }

                //GPIO0 A.3
                if ((valA & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(0);
                }
                //GPIO1 C.3
                if ((valC & (bitMask(3))) != 0) {
                    gpioVal |= bitMask(1);
                }
                //GPIO2 C.2
                if ((valC & (bitMask(2))) != 0) {
                    gpioVal |= bitMask(2);
                }
                //GPIO3 B.4
                if ((valB & (bitMask(4))) != 0) {
                    gpioVal |= bitMask(3);
                }
            }
            // The three bitmaps are wrapped in one object that the callers cast back to short.
            return new GPIO_All_Status(enableBits, gpioDir, gpioVal);
        }
    }

    /**
     * 读取引脚的状态，用于查询当前引脚是否已使能，引脚方向以及电平状态
     */
    public static GPIO_Status readPinStatus(UsbDeviceConnection connection, ChipInfo chipInfo, int index) throws GPIOException {
        // Reports one pin's enable flag, direction and level, taken from a single snapshot so the
        // three values are read together.
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        if (!detailed.supportGPIO) {
            throw new GPIOException("the library doesn't support gpio of the chip");
        }
        if (index < 0 || index >= detailed.getGpioCount())  {
            throw  new GPIOException("the gpio index is invalid");
        }
        // 目标引脚的使能状态、方向状态、引脚电平状态
        GPIO_Status config;

        // readAllStatus handles the CH344 variants as well, so this method has no branch of its
        // own for them.
        GPIO_All_Status gpio_all_status = readAllStatus(connection, chipInfo);
        short gpioEnable = (short) gpio_all_status.getGPIOEnable();   // 使能状态
        short gpioDir = (short) gpio_all_status.getGPIODir();         // 方向状态
        short gpioVal = (short) gpio_all_status.getGPIOVal();         // 电平状态

        // Each field tests the same logical bit. For example, index 2 with gpioEnable 0b0100 gives
        // enable true.
        boolean enable      = (gpioEnable & bitMask(index)) != 0;
        // A set direction bit reads as OUT and a clear bit as IN, matching how enablePin writes
        // it.
        GPIO_DIR direction  = ((gpioDir & bitMask(index)) != 0) ? GPIO_DIR.OUT : GPIO_DIR.IN;
        GPIO_VALUE status      = ((gpioVal & bitMask(index)) != 0) ? GPIO_VALUE.HIGH : GPIO_VALUE.LOW;

        // The returned status carries the index the caller passed, next to the decoded values.
        config = new GPIO_Status(index, enable, direction, status);
        return config;
    }

    /**
     * 批量读取引脚的状态信息，引脚的使能状态，引脚方向状态，引脚电平状态
     */
    public static List<GPIO_Status> readAllPins(UsbDeviceConnection connection, ChipInfo chipInfo, int gpioCount) throws GPIOException {
        // Decodes one snapshot into a status per pin for indexes 0 to gpioCount - 1, so all
        // entries reflect the same pair of reads.
        ChipType2 detailed = chipInfo.getChipType();
        if (detailed == null) {
            throw  new GPIOException("failed to obtain chip detailed type");
        }
        if (!detailed.supportGPIO) {
            throw new GPIOException("the library doesn't support gpio of the chip");
        }
        // One snapshot serves every pin, so the whole list costs one pair of device reads instead
        // of a pair per pin.
        GPIO_All_Status gpio_all_status = readAllStatus(connection, chipInfo);
        short gpioEnable = (short)gpio_all_status.getGPIOEnable();
        short gpioDir = (short)gpio_all_status.getGPIODir();
        short gpioVal = (short)gpio_all_status.getGPIOVal();
        log("#3 Enable->" + toBinary(gpioEnable));
        log("#3 gpioDir->" + toBinary(gpioDir));
        log("#3 gpioVal->" + toBinary(gpioVal));
        List<GPIO_Status> statusList = new ArrayList<>();
        GPIO_Status config;
        // gpioCount comes from the caller and is not compared with the chip's own count. Indexes
        // of 16 or more give a zero mask, so those entries report disabled, IN and LOW.
        for (int i = 0; i < gpioCount; i++) {
            boolean enable      = (gpioEnable & bitMask(i)) != 0;
            GPIO_DIR direction  = ((gpioDir & bitMask(i)) != 0) ? GPIO_DIR.OUT : GPIO_DIR.IN;
            GPIO_VALUE status      = ((gpioVal & bitMask(i)) != 0) ? GPIO_VALUE.HIGH : GPIO_VALUE.LOW;
            config = new GPIO_Status(i, enable, direction, status);
            // Entries are added in index order, so list position i holds GPIOi.
            statusList.add(config);
        }
        // A gpioCount of zero or less returns an empty list after the snapshot read.
        return statusList;
    }
}
