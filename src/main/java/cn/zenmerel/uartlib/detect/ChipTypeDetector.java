/*
 * Identifies which USB serial chip model a device is, trying three sources in order: a fixed
 * vendor/product ID table, a process-wide cache of earlier probe results, and finally live vendor
 * reads over the connection. detectChipType drives this chain. probeChipType sends the first
 * vendor read and classifies the reply by its length and byte values. It hands off to
 * typeFromProbeByte, which may send a second read, or to typeFromVersionBytes, which decodes bit
 * patterns. Only non-null probe results are cached, so a device that could not be identified is
 * probed again on the next call.
 */
package cn.zenmerel.uartlib.detect;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.cache.ChipTypeMap;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 芯片类型检测器
 * <p>
 * 职责：通过 USB 通信识别芯片型号
 * <p>
 * 检测流程:
 * 1. 根据 VID/PID 查找已知型号 (ChipTypeMap)
 * 2. 检查之前探测的缓存结果
 * 3. 发送 USB 探测请求识别芯片
 */
public class ChipTypeDetector {

    /**
     * Request code of the first vendor read, sent by probeChipType; the length and bytes of its
     * reply drive all classification below.
     */
    private static final int PROBE_REQUEST_FIRST = 0x5F;   // 第一个探测请求码
    /**
     * Request code of the follow-up vendor read, sent only by typeFromProbeByte when the single
     * probe byte is 0x08 or 0x09 and cannot tell the models apart by itself.
     */
    private static final byte PROBE_REQUEST_SECOND = (byte) 0xA9; // 第二个探测请求码

    /**
     * Static, so one map is shared by all callers and threads, keyed by the UsbDevice object; it
     * holds only non-null probe results, and an entry stays until removeCachedType drops it.
     */
    private static ConcurrentHashMap<UsbDevice, ChipType2> chipTypeCache = new ConcurrentHashMap<>();

    /**
     * 从版本字节快速判定芯片型号
     *
     * @param version1 第一个版本字节
     * @param version2 第二个版本字节
     * @param version3 第三个版本字节
     * @return 芯片类型，无法判定返回 null
     */
    static ChipType2 typeFromVersionBytes(byte version1, byte version2, byte version3) {
        // The top five bits of the third byte select the family and the low two bits (masked with
        // 3) select the variant; bit 2 is ignored. Example: 0x2A & 0xF8 = 0x28 and 0x2A & 3 = 2,
        // which gives CH343J.
        int v3 = version3 & 0xF8;
        ChipType2 type = null;

        // Family 0x08, like any family not listed, leaves the result null.
        if (v3 == 0x08) {
            type = null;
        } else if (v3 == 0x10) {
            type = ((version3 & 3) == 0) ? ChipType2.CHIP_CH344L : ChipType2.CHIP_CH344Q;
        } else if (v3 == 0x18) {
            type = ((version3 & 3) == 2) ? ChipType2.CHIP_CH339W : ChipType2.CHIP_CH347TF;
        } else if (v3 == 0x20) {
            int v3Low = version3 & 3;
            // Low bits 0 and 1 pick F and GJ; both 2 and 3 fall through to K.
            type = (v3Low == 0) ? ChipType2.CHIP_CH342F : (v3Low == 1) ? ChipType2.CHIP_CH342GJ : ChipType2.CHIP_CH342K;
        } else if (v3 == 0x28) {
            int v3Low = version3 & 3;
            // All four low-bit values map here, with 3 meaning the auto-baud CH343G variant.
            type = (v3Low == 0) ? ChipType2.CHIP_CH343GP : (v3Low == 1) ? ChipType2.CHIP_CH343K : (v3Low == 2) ? ChipType2.CHIP_CH343J : ChipType2.CHIP_CH343G_AUTOBAUD;
        } else if (v3 == 0x30) {
            int v3Low = version3 & 3;
            // Low bits 0 or 1 give CH9101UH; 2 or 3 give CH9101RY.
            type = (v3Low == 0 || v3Low == 1) ? ChipType2.CHIP_CH9101UH : ChipType2.CHIP_CH9101RY;
        } else if (v3 == 0x38) {
            int v3Low = version3 & 3;
            // Only low bits 0 and 1 are mapped; 2 or 3 leave the result null.
            if (v3Low == 0) type = ChipType2.CHIP_CH9102F;
            else if (v3Low == 1) type = ChipType2.CHIP_CH9102X;
        } else if (v3 == 0x40) {
            // Families 0x40 and 0x48 both yield CH9103M only when the low bits are 3, and null
            // otherwise.
            type = ((version3 & 3) == 3) ? ChipType2.CHIP_CH9103M : null;
        } else if (v3 == 0x48) {
            type = ((version3 & 3) == 3) ? ChipType2.CHIP_CH9103M : null;
        }

        return type;
    }

    /**
     * 从探测字节(单字节)判定芯片型号
     *
     * @param connection USB 连接
     * @param probeByte  探测字节
     * @return 芯片类型，无法判定返回 null
     */
    static ChipType2 typeFromProbeByte(UsbDeviceConnection connection, byte probeByte) {
        // Widened to an unsigned 0..255 value before comparing.
        int probeVal = probeByte & 0xff;
        ChipType2 type = null;

        // Most probe values map straight to one model; only 0x08 and 0x09 need a second vendor
        // read to split models that share the value, and unlisted values return null.
        if (probeVal == 0x01) {
            type = ChipType2.CHIP_CH343K;
        } else if (probeVal == 0x02) {
            type = ChipType2.CHIP_CH343J;
        } else if (probeVal == 0x08) {
            // Second read with the same 8-byte buffer and timeout argument 200 as the first probe;
            // the returned count decides how many bytes are logged and whether the signatures are
            // checked.
            byte[] buffer = new byte[8];
            int ret = UsbTransfer.vendorReadTimeout(connection, PROBE_REQUEST_SECOND, 0, 0, buffer, 200);
            // A negative count is not logged and, being under 3, leaves the type null.
            if (ret >= 0) {
                Logger.log("try get chip type #2:" + HexUtil.toHex(buffer, ret));
            }
            // At least three reply bytes are needed because the signatures compare buffer[0..2];
            // CH343GP matches on the first two bytes alone.
            if (ret >= 3) {
                if ((buffer[0] & 0xff) == 0xa0 && (buffer[1] & 0xff) == 0xc0) {
                    type = ChipType2.CHIP_CH343GP;
                } else if ((buffer[0] & 0xff) == 0xe0 && (buffer[1] & 0xff) == 0xb7 && (buffer[2] & 0xff) == 0x40) {
                    type = ChipType2.CHIP_CH9102F;
                } else if (((buffer[0] & 0xff) == 0x6c && (buffer[1] & 0xff) == 0x88 && (buffer[2] & 0xff) == 0x0c) ||
                        ((buffer[0] & 0xff) == 0x0c && (buffer[1] & 0xff) == 0xe7 && (buffer[2] & 0xff) == 0x40)) {
                    type = ChipType2.CHIP_CH9101UH;
                }
            }
        } else if (probeVal == 0x09) {
            byte[] buffer = new byte[8];
            int ret = UsbTransfer.vendorReadTimeout(connection, PROBE_REQUEST_SECOND, 0, 0, buffer, 200);
            if (ret >= 0) {
                Logger.log("try get chip type #2:" + HexUtil.toHex(buffer, ret));
            }
            if (ret >= 3) {
                if ((buffer[0] & 0xff) == 0xe0 && (buffer[1] & 0xff) == 0x6b && (buffer[2] & 0xff) == 0x48) {
                    type = ChipType2.CHIP_CH9102X;
                } else if ((buffer[0] & 0xff) == 0x48 && (buffer[1] & 0xff) == (0x80 | 20) && (buffer[2] & 0xff) == 0x0c) {
                    type = ChipType2.CHIP_CH9101N;
                }
            }
        } else if (probeVal == 0x0a) {
            type = ChipType2.CHIP_CH9101RY;
        } else if (probeVal == 0x18) {
            type = ChipType2.CHIP_CH343G_AUTOBAUD;
        } else if (probeVal == 0x41) {
            type = ChipType2.CHIP_CH342K;
        } else if (probeVal == 0x48) {
            type = ChipType2.CHIP_CH342F;
        } else if (probeVal == 0x4b) {
            type = ChipType2.CHIP_CH9103M;
        }

        return type;
    }

    /**
     * 检测芯片类型
     *
     * @param connection USB 连接
     * @param usbDevice  USB 设备
     * @return 芯片类型，失败返回 null
     */
    public static ChipType2 detectChipType(UsbDeviceConnection connection, UsbDevice usbDevice) {
        // 1. 先检查已知型号
        ChipType2 knownType = lookupKnownType(usbDevice);
        // A table hit returns at once, without touching the cache or sending any USB transfer.
        if (knownType != null) {
            return knownType;
        }

        // 2. 检查缓存
        ChipType2 cachedType = chipTypeCache.get(usbDevice);
        // A cache hit also skips USB traffic; entries exist only for earlier successful probes.
        if (cachedType != null) {
            return cachedType;
        }

        // 3. 探测芯片型号
        ChipType2 detectedType = probeChipType(connection, usbDevice);

        // Null results are not cached, so the next call for the same device probes it again.
        if (detectedType != null) {
            // 缓存探测结果
            chipTypeCache.put(usbDevice, detectedType);
        }

        return detectedType;
    }

    /**
     * 移除缓存的芯片类型
     *
     * @param usbDevice USB 设备
     */
    public static void removeCachedType(UsbDevice usbDevice) {
        // After removal, the next detectChipType call for this device probes again unless the ID
        // table knows it.
        chipTypeCache.remove(usbDevice);
    }

    /**
     * Answers without any USB transfer: a table match first, then an earlier probe result; a
     * device that is not in the table and was never probed successfully yields null.
     */
    public static ChipType2 getCachedType(UsbDevice usbDevice) {
        ChipType2 knownType = lookupKnownType(usbDevice);
        if (knownType != null) {
            return knownType;
        }
        return chipTypeCache.get(usbDevice);
    }

    /**
     * 通过 USB 探测请求识别芯片型号
     */
    public static ChipType2 probeChipType(UsbDeviceConnection connection, UsbDevice usbDevice) {
        // This VID/PID pair is classed as CH9143 before any transfer, so it never reaches the
        // vendor read.
        if (usbDevice.getVendorId() == 0x1A86 && usbDevice.getProductId() == 0x55D6) {
            return ChipType2.CHIP_CH9143;
        }

        byte[] buffer;
        buffer = new byte[8];
        // Reads up to 8 bytes; the returned count, not the buffer size, picks the branches below.
        int ret = UsbTransfer.vendorReadTimeout(connection, PROBE_REQUEST_FIRST, 0, 0, buffer, 200);

        // A count of zero or one, or a negative count, is too short to classify, so null is
        // returned and nothing is cached.
        if (ret <= 1) {
            return null;
        }

        byte[] versionBuffer = buffer;
        Logger.log("try get chip type #1:" + HexUtil.toHex(versionBuffer, ret));

        byte version1 = versionBuffer[0];
        byte version2 = versionBuffer[1];
        // The third byte is read even when only two arrived; the 8-byte buffer keeps the index in
        // range, and the ret == 2 branch never uses it.
        byte version3 = versionBuffer[2];

        ChipType2 type = null;

        // A first byte below 0x40 is taken as CH341, whatever the reply length.
        if ((version1 & 0xff) < 0x40) {
            type = ChipType2.CHIP_CH341;
        } else if (ret == 2) {
            if (version2 == 0) {
                type = ChipType2.CHIP_CH341;
            } else if ((version2 & 0xff) == 0xc0) {
                type = ChipType2.CHIP_CH344L;
            } else if ((version2 & 0xff) == 0xc1) {
                type = ChipType2.CHIP_CH344Q;
            } else {
                type = typeFromProbeByte(connection, version2);
            }
        } else {
            // Replies of three or more bytes: five-byte replies are tested against specific
            // patterns first, and everything else falls back to typeFromVersionBytes.
            int v3 = version3 & 0xF8;

            // Order matters: a five-byte reply with family 0x40 or 0x30 becomes CH9104L or CH344L
            // before the 0xc1 test, while other lengths send those families to
            // typeFromVersionBytes, where 0x40 may give CH9103M.
            if (v3 == 0x40 && ret == 5) {
                type = ChipType2.CHIP_CH9104L;
            } else if (v3 == 0x30 && ret == 5) {
                type = ChipType2.CHIP_CH344L;
            } else if ((version2 & 0xff) == 0xc1 && ret == 5) {
                if (version3 == 0x48) {
                    type = ChipType2.CHIP_CH9114L;
                } else if (version3 == 0x49) {
                    type = ChipType2.CHIP_CH9114W;
                } else if (version3 == 0x4a) {
                    type = ChipType2.CHIP_CH9114F;
                } else if (version3 == 0x50) {
                    // Version byte 0x50 splits into two modes by product ID; any other product ID
                    // leaves null.
                    if (usbDevice.getProductId() == 0x55E9) {
                        type = ChipType2.CHIP_CH9111L_MODE0;
                    } else if (usbDevice.getProductId() == 0x55EA) {
                        type = ChipType2.CHIP_CH9111L_MODE1;
                    }
                } else if (version3 == 0x58) {
                    // The fifth byte, present because ret == 5, selects the CH346C mode by its low
                    // two bits; the value 3 stays unmapped.
                    int v5 = versionBuffer[4] & 0xff;
                    if ((v5 & 3) == 0) {
                        type = ChipType2.CHIP_CH346C_M0;
                    } else if ((v5 & 3) == 1) {
                        type = ChipType2.CHIP_CH346C_M1;
                    } else if ((v5 & 3) == 2) {
                        type = ChipType2.CHIP_CH346C_M2;
                    }
                }
            } else {
                type = typeFromVersionBytes(version1, version2, version3);
            }
        }

        return type;
    }

    /**
     * 根据 VID/PID 查找已知的芯片型号 (使用 ChipTypeMap)
     */
    private static ChipType2 lookupKnownType(UsbDevice usbDevice) {
        // A null result here is what lets detectChipType go on to the cache and then the probe.
        return ChipTypeMap.get(usbDevice.getVendorId(), usbDevice.getProductId());
    }
}
