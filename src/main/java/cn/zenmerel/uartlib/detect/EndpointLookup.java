/*
 * Maps a USB endpoint back to the serial port it belongs to by comparing endpoint number and
 * direction against the per-port endpoint holders in a ChipInfo. Both methods scan the holders in
 * list order and stop at the first match.
 */
package cn.zenmerel.uartlib.detect;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chipinfo.ChipInfo;

/**
 * 端点号查找器
 * <p>
 * 职责：提供统一的端点查找和匹配功能
 */
public class EndpointLookup {

    /**
     * 根据 ChipInfo 和 UsbEndpoint 查找端点所属端口的索引
     *
     * @param chipInfo 芯片信息
     * @param endpoint USB 端点
     * @return 端口索引，未找到返回 -1
     */
    public static int findEndpointIndex(ChipInfo chipInfo, UsbEndpoint endpoint) {
        // Only the endpoint number and direction are compared, not the endpoint object, so any
        // endpoint with the same number and direction matches.
        int number = endpoint.getEndpointNumber();
        int direction = endpoint.getDirection();

        for (ChipInfo.EndpointHolder endpointHolder : chipInfo.getSerialEntries()) {
            UsbEndpoint interrupt = endpointHolder.getInterruptEndpoint();
            UsbEndpoint bulkIn = endpointHolder.getInEndpoint();
            UsbEndpoint bulkOut = endpointHolder.getOutEndpoint();

            // An OUT endpoint matches the port's bulk OUT; an IN endpoint matches the interrupt
            // endpoint first, then the bulk IN. Example: an IN endpoint numbered 3 returns the
            // first port whose interrupt or bulk IN is number 3.
            if (direction == UsbConstants.USB_DIR_OUT &&
                    number == bulkOut.getEndpointNumber()) {
                // Returns the holder's serial id, not its position in the list.
                return endpointHolder.getSerialId();
            } else if (direction == UsbConstants.USB_DIR_IN &&
                    number == interrupt.getEndpointNumber()) {
                return endpointHolder.getSerialId();
            } else if (bulkIn != null &&
                    direction == UsbConstants.USB_DIR_IN &&
                    number == bulkIn.getEndpointNumber()) {
                return endpointHolder.getSerialId();
            }
        }
        // -1 when no holder matches, including when the list is empty.
        return -1;
    }

    /**
     * 检查芯片信息中是否存在指定的输入端点
     *
     * @param chipInfo 芯片信息
     * @param endpoint USB 端点
     * @return 是否存在
     */
    public static boolean hasInEndpoint(ChipInfo chipInfo, UsbEndpoint endpoint) {
        int number = endpoint.getEndpointNumber();
        int direction = endpoint.getDirection();

        // Unlike findEndpointIndex, only bulk IN endpoints count here; an interrupt endpoint gives
        // false.
        for (ChipInfo.EndpointHolder endpointHolder : chipInfo.getSerialEntries()) {
            UsbEndpoint bulkIn = endpointHolder.getInEndpoint();
            if (bulkIn != null &&
                    direction == UsbConstants.USB_DIR_IN &&
                    number == bulkIn.getEndpointNumber()) {
                return true;
            }
        }
        return false;
    }
}
