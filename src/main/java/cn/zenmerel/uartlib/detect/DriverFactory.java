/*
 * Turns an opened USB device into a ChipInfo. ChipTypeDetector identifies the model,
 * createDriverFor maps the model to a new SerialChip driver, and that driver builds the ChipInfo,
 * which is then stamped with the detected type. An unknown model, a model with no driver, a driver
 * constructor that throws, or a null ChipInfo each end in a null return.
 */
package cn.zenmerel.uartlib.detect;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.ch344.Ch339Chip;
import cn.zenmerel.uartlib.ch344.Ch341Driver;
import cn.zenmerel.uartlib.ch344.Ch342Driver;
import cn.zenmerel.uartlib.ch344.Ch344LPort;
import cn.zenmerel.uartlib.ch344.Ch344Port;
import cn.zenmerel.uartlib.ch344.Ch346Driver;
import cn.zenmerel.uartlib.ch344.Ch347Driver;
import cn.zenmerel.uartlib.ch344.Ch9101Port;
import cn.zenmerel.uartlib.ch344.Ch9102Port;
import cn.zenmerel.uartlib.ch344.Ch9103Port;
import cn.zenmerel.uartlib.ch344.PinMappedChip;
import cn.zenmerel.uartlib.ch344.DirectChip;
import cn.zenmerel.uartlib.ch344.Ch9114Chip;
import cn.zenmerel.uartlib.ch344.Ch9143Chip;
import cn.zenmerel.uartlib.ch344.SerialChip;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.util.Logger;

/**
 * 驱动工厂
 * <p>
 * 职责：创建和管理芯片驱动实例
 * <p>
 * 型号检测逻辑在 ChipTypeDetector 中
 */
public class DriverFactory {

    /**
     * 检测芯片型号并创建对应的驱动实例
     *
     * @param connection USB 连接
     * @param usbDevice  USB 设备
     * @return ChipInfo 芯片信息，失败返回 null
     */
    public static ChipInfo openDevice(UsbDeviceConnection connection, UsbDevice usbDevice) {
        // 检测芯片型号
        ChipType2 type = ChipTypeDetector.detectChipType(connection, usbDevice);
        SerialChip chip = null;
        // Nothing is created when the model is unknown; the log line is the only trace of this
        // failure.
        if (type == null) {
            Logger.log("get chipType null!");
            return null;
        }
        Logger.log("get chipType:" + type.getDescription());

        // 创建对应的驱动实例
        try {
            // An exception from a driver constructor is printed and swallowed, leaving chip null.
            chip = createDriverFor(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers both a thrown constructor and a type that matched no branch in createDriverFor.
        if (chip == null) {
            return null;
        }

        // 构建接口配置并获取 ChipInfo
        ChipInfo chipInfo = chip.createChipInfo(usbDevice, type);
        // The detected type is set on the ChipInfo after the driver builds it, so the stored type
        // is the one detection found.
        if (chipInfo != null) {
            chipInfo.setChipType(type);
        }
        return chipInfo;
    }

    /**
     * 根据芯片类型创建对应的驱动实例
     *
     * @param type 芯片类型
     * @return SerialChip 实例
     */
    public static SerialChip createDriverFor(ChipType2 type) {
        // Several model variants share one driver class, and each call returns a new instance; the
        // branches are tested in order by reference equality on the ChipType2 constants.
        if (type == ChipType2.CHIP_CH342F ||
                type == ChipType2.CHIP_CH342GJ ||
                type == ChipType2.CHIP_CH342K) {
            return new Ch342Driver();
        } else if (type == ChipType2.CHIP_CH343J ||
                type == ChipType2.CHIP_CH343G_AUTOBAUD ||
                type == ChipType2.CHIP_CH343GP ||
                type == ChipType2.CHIP_CH343K) {
            // All four CH343 variants are served by Ch344LPort.
            return new Ch344LPort();
        } else if (type == ChipType2.CHIP_CH344L ||
                type == ChipType2.CHIP_CH344Q) {
            return new Ch344Port();
        } else if (type == ChipType2.CHIP_CH347TF) {
            return new Ch347Driver();
        } else if (type == ChipType2.CHIP_CH9101U ||
                type == ChipType2.CHIP_CH9101H ||
                type == ChipType2.CHIP_CH9101UH ||
                type == ChipType2.CHIP_CH9101RY ||
                type == ChipType2.CHIP_CH9101N) {
            return new Ch9101Port();
        } else if (type == ChipType2.CHIP_CH9102F ||
                type == ChipType2.CHIP_CH9102X) {
            return new Ch9102Port();
        } else if (type == ChipType2.CHIP_CH9103M) {
            return new Ch9103Port();
        } else if (type == ChipType2.CHIP_CH9104L) {
            return new PinMappedChip();
        } else if (type == ChipType2.CHIP_CH341) {
            return new Ch341Driver();
        } else if (type == ChipType2.CHIP_CH9143) {
            return new Ch9143Chip();
        } else if (type == ChipType2.CHIP_CH339W) {
            return new Ch339Chip();
        } else if (type == ChipType2.CHIP_CH9111L_MODE0 ||
                type == ChipType2.CHIP_CH9111L_MODE1) {
            // Both CH9111L modes use the same DirectChip class.
            return new DirectChip();
        } else if (type == ChipType2.CHIP_CH9114L ||
                type == ChipType2.CHIP_CH9114F ||
                type == ChipType2.CHIP_CH9114W) {
            return new Ch9114Chip();
        } else if (type == ChipType2.CHIP_CH346C_M0 ||
                type == ChipType2.CHIP_CH346C_M1 ||
                type == ChipType2.CHIP_CH346C_M2) {
            return new Ch346Driver();
        }

        // A type with no branch returns null, which openDevice treats as failure.
        return null;
    }
}
