/*
 * Builds a ChipInfo that groups a device's USB interfaces and endpoints into one EndpointHolder
 * per serial port, holding an interrupt endpoint, a bulk IN, a bulk OUT and the interfaces that
 * own them. buildConfigForType picks a layout by model. CH341 reads everything from interface 0,
 * while CH347TF, CH339W and the default path pair interfaces by id, with even ids for interrupt,
 * odd ids for bulk and port = id / 2. The CH346C modes match fixed endpoint numbers. Every builder
 * checks hasAllEndpoints before returning and returns null when it fails, so a returned ChipInfo
 * always has its device and holder list set.
 */
package cn.zenmerel.uartlib.detect;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.util.Logger;

import java.util.ArrayList;

/**
 * 接口配置构建器
 * <p>
 * 职责：根据芯片类型为 USB 设备构建接口/端点配置
 */
public class InterfaceConfigBuilder {

    /**
     * 根据芯片类型构建对应的接口配置
     *
     * @param usbDevice USB 设备
     * @param type      芯片类型
     * @return ChipInfo 配置信息，失败返回 null
     */
    public static ChipInfo buildConfigForType(UsbDevice usbDevice, ChipType2 type) {
        // CH341, CH347TF/CH339W and the three CH346C modes use their own builders; every other
        // type takes the default id-paired layout below.
        if (type == ChipType2.CHIP_CH341) {
            return buildPairedConfig(usbDevice);
        } else if (type == ChipType2.CHIP_CH347TF || type == ChipType2.CHIP_CH339W) {
            return buildInterleavedConfig(usbDevice);
        } else if (type == ChipType2.CHIP_CH346C_M0 || type == ChipType2.CHIP_CH346C_M1) {
            // CH346C modes M0 and M1 are built as one port and M2 as two.
            return buildSingleInterfaceConfig(usbDevice);
        } else if (type == ChipType2.CHIP_CH346C_M2) {
            return buildDualPortConfig(usbDevice);
        } else {
            // 默认配置
            ArrayList<ChipInfo.EndpointHolder> holderList = new ArrayList<>();
            int count = usbDevice.getInterfaceCount();
            // The default layout needs interfaces in pairs, so an odd count returns null before
            // any holder is built. Example: 4 interfaces give 2 ports.
            if (count % 2 != 0) {
                Logger.log("interfaceCount % 2 !=0");
                return null;
            }
            Logger.log("interface count:" + count);

            // One holder per interface pair is created up front so the loop below can index
            // holders by interface id.
            for (int i = 0; i < count / 2; i++) {
                ChipInfo.EndpointHolder holder = new ChipInfo.EndpointHolder(i);
                holderList.add(holder);
            }

            for (int i = 0; i < count; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                int endpointCount = usbInterface.getEndpointCount();
                int interfaceId = usbInterface.getId();
                // Ids 0 and 1 feed port 0, ids 2 and 3 feed port 1, and so on; even ids are
                // scanned for interrupt endpoints and odd ids for bulk. Interface ids must lie in
                // 0..count-1, since holderIndex indexes the list directly.
                int holderIndex = interfaceId / 2;
                int type2 = interfaceId % 2;
                ChipInfo.EndpointHolder holder = holderList.get(holderIndex);

                if (type2 == 0) {
                    // Interrupt 接口
                    for (int j = 0; j < endpointCount; j++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                            // The interface is recorded whenever it has any interrupt endpoint,
                            // but only an IN one is kept as the interrupt endpoint.
                            holder.setSecondaryInterface(usbInterface);
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                holder.setInterruptEndpoint(endpoint);
                            }
                        }
                    }
                } else {
                    // Bulk 接口
                    for (int j = 0; j < endpointCount; j++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            // Both bulk directions come from the same odd-id interface; if several
                            // bulk endpoints share a direction, the last one scanned wins.
                            holder.setBulkInterface(usbInterface);
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                holder.setInEndpoint(endpoint);
                            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                holder.setOutEndpoint(endpoint);
                            }
                        }
                    }
                }
            }

            // One port missing any required endpoint fails the whole device, not just that port.
            for (ChipInfo.EndpointHolder holder : holderList) {
                if (!holder.hasAllEndpoints()) {
                    return null;
                }
            }

            // Reached only when every port is complete.
            ChipInfo chipInfo = new ChipInfo();
            chipInfo.setUsbDevice(usbDevice);
            chipInfo.setSerialEntries(holderList);
            return chipInfo;
        }
    }

    /**
     * CH341: 只使用接口 0，interrupt 和 bulk 端点都在该接口中
     */
    public static ChipInfo buildPairedConfig(UsbDevice usbDevice) {
        ArrayList<ChipInfo.EndpointHolder> holderList = new ArrayList<>();
        // Always exactly one port, with id 0.
        holderList.add(new ChipInfo.EndpointHolder(0));

        // The loop body runs once, for the interface at position 0, and every endpoint found there
        // goes to the single holder.
        for (int i = 0; i <= 0; i++) {
            // Interface 0
            UsbInterface usbInterface = usbDevice.getInterface(i);
            int count = usbInterface.getEndpointCount();
            int index = usbInterface.getId();
            ChipInfo.EndpointHolder endpointHolder = holderList.get(0);

            for (int j = 0; j < count; j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Endpoints are sorted by type within one interface, so the same interface is
                // recorded as both the secondary and the bulk interface.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    endpointHolder.setSecondaryInterface(usbInterface);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpointHolder.setInterruptEndpoint(endpoint);
                    }
                } else if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    endpointHolder.setBulkInterface(usbInterface);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpointHolder.setInEndpoint(endpoint);
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        endpointHolder.setOutEndpoint(endpoint);
                    }
                }
            }
        }

        // With one holder, this checks that interface 0 supplied an interrupt endpoint, a bulk IN
        // and a bulk OUT.
        for (ChipInfo.EndpointHolder endpointHolder : holderList) {
            if (!endpointHolder.hasAllEndpoints()) {
                return null;
            }
        }

        ChipInfo chipInfo = new ChipInfo();
        chipInfo.setUsbDevice(usbDevice);
        chipInfo.setSerialEntries(holderList);
        return chipInfo;
    }

    /**
     * CH347TF/CH339W: 每个端口有独立的 interrupt 和 bulk 接口
     * <p>
     * Port 0 interrupt -> Port 0 bulk (IN & OUT)
     * Port 1 interrupt -> Port 1 bulk (IN & OUT)
     */
    public static ChipInfo buildInterleavedConfig(UsbDevice usbDevice) {
        ArrayList<ChipInfo.EndpointHolder> holderList = new ArrayList<>();
        // Integer division drops an odd trailing interface: 5 interfaces give 2 ports, and only
        // positions 0..3 are scanned, whereas the default path rejects odd counts.
        int count = usbDevice.getInterfaceCount() / 2;

        for (int i = 0; i < count; i++) {
            ChipInfo.EndpointHolder holder = new ChipInfo.EndpointHolder(i);
            holderList.add(holder);
        }

        for (int i = 0; i < count * 2; i++) {
            // getInterface(i) is by position while the holder is chosen by getId(), so the pairing
            // follows ids even if positions differ.
            UsbInterface usbInterface = usbDevice.getInterface(i);
            int endpointCount = usbInterface.getEndpointCount();
            int interfaceId = usbInterface.getId();
            // Same pairing as the default layout: even id for interrupt, odd id for bulk, port =
            // id / 2.
            int holderIndex = interfaceId / 2;
            int type = interfaceId % 2;
            ChipInfo.EndpointHolder holder = holderList.get(holderIndex);

            if (type == 0) {
                // Interrupt 接口
                for (int j = 0; j < endpointCount; j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        holder.setSecondaryInterface(usbInterface);
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            holder.setInterruptEndpoint(endpoint);
                        }
                    }
                }
            } else {
                // Bulk 接口
                for (int j = 0; j < endpointCount; j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        holder.setBulkInterface(usbInterface);
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            holder.setInEndpoint(endpoint);
                        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            holder.setOutEndpoint(endpoint);
                        }
                    }
                }
            }
        }

        // Any incomplete port makes the whole build return null.
        for (ChipInfo.EndpointHolder holder : holderList) {
            if (!holder.hasAllEndpoints()) {
                return null;
            }
        }

        ChipInfo chipInfo = new ChipInfo();
        chipInfo.setUsbDevice(usbDevice);
        chipInfo.setSerialEntries(holderList);
        return chipInfo;
    }

    /**
     * CH346C M0/M1 单串口: 只有一个端口
     * <p>
     * Interrupt 端点号 1，Bulk 端点号 2
     */
    public static ChipInfo buildSingleInterfaceConfig(UsbDevice usbDevice) {
        ArrayList<ChipInfo.EndpointHolder> holderList = new ArrayList<>();
        int count = usbDevice.getInterfaceCount();
        ChipInfo.EndpointHolder endpointHolder = new ChipInfo.EndpointHolder(0);

        // Every interface is scanned and endpoints are matched by number rather than by interface
        // id, so it does not matter which interface carries them.
        for (int i = 0; i < count; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            int endpointCount = usbInterface.getEndpointCount();
            for (int j = 0; j < endpointCount; j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Interrupt endpoint number 1 is taken without a direction check, unlike the
                // id-paired builders.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                        endpoint.getEndpointNumber() == 1) {
                    endpointHolder.setSecondaryInterface(usbInterface);
                    endpointHolder.setInterruptEndpoint(endpoint);
                }
                // Bulk endpoint number 2 supplies both the IN and the OUT endpoint, told apart by
                // direction.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                        endpoint.getEndpointNumber() == 2) {
                    endpointHolder.setBulkInterface(usbInterface);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpointHolder.setInEndpoint(endpoint);
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        endpointHolder.setOutEndpoint(endpoint);
                    }
                }
            }
        }

        // The single holder is added only after the scan and checked before the ChipInfo is built.
        holderList.add(endpointHolder);
        for (ChipInfo.EndpointHolder holder : holderList) {
            if (!endpointHolder.hasAllEndpoints()) {
                return null;
            }
        }

        ChipInfo chipInfo = new ChipInfo();
        chipInfo.setUsbDevice(usbDevice);
        chipInfo.setSerialEntries(holderList);
        return chipInfo;
    }

    /**
     * CH346C M2 双串口: 两个端口
     * <p>
     * 端口 0: Interrupt 端点号 1，Bulk 端点号 2
     * 端口 1: Interrupt 端点号 3，Bulk 端点号 4
     */
    public static ChipInfo buildDualPortConfig(UsbDevice usbDevice) {
        ArrayList<ChipInfo.EndpointHolder> holderList = new ArrayList<>();
        int count = usbDevice.getInterfaceCount();
        ChipInfo.EndpointHolder endpointHolder1 = new ChipInfo.EndpointHolder(0);
        ChipInfo.EndpointHolder endpointHolder2 = new ChipInfo.EndpointHolder(1);

        // All interfaces and endpoints are scanned; endpoint numbers 1 and 2 go to port 0 and
        // numbers 3 and 4 go to port 1, whichever interfaces hold them.
        for (int i = 0; i < count; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            int endpointCount = usbInterface.getEndpointCount();

            for (int j = 0; j < endpointCount; j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);

                // Port 0: interrupt 端点 1
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                        endpoint.getEndpointNumber() == 1) {
                    // Each matching number overwrites an earlier one, so the last endpoint scanned
                    // with that number wins.
                    endpointHolder1.setSecondaryInterface(usbInterface);
                    endpointHolder1.setInterruptEndpoint(endpoint);
                }
                // Port 0: bulk 端点 2
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                        endpoint.getEndpointNumber() == 2) {
                    endpointHolder1.setBulkInterface(usbInterface);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpointHolder1.setInEndpoint(endpoint);
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        endpointHolder1.setOutEndpoint(endpoint);
                    }
                }
                // Port 1: interrupt 端点 3
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                        endpoint.getEndpointNumber() == 3) {
                    endpointHolder2.setSecondaryInterface(usbInterface);
                    endpointHolder2.setInterruptEndpoint(endpoint);
                }
                // Port 1: bulk 端点 4
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                        endpoint.getEndpointNumber() == 4) {
                    endpointHolder2.setBulkInterface(usbInterface);
                    // Port 1's bulk number 4 supplies both directions, told apart as for port 0.
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpointHolder2.setInEndpoint(endpoint);
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        endpointHolder2.setOutEndpoint(endpoint);
                    }
                }
            }
        }

        // Holders are added in port order, so list position matches serial ids 0 and 1.
        holderList.add(endpointHolder1);
        holderList.add(endpointHolder2);
        // Either port lacking an endpoint fails the whole device.
        for (ChipInfo.EndpointHolder holder : holderList) {
            if (!holder.hasAllEndpoints()) {
                return null;
            }
        }

        ChipInfo chipInfo = new ChipInfo();
        chipInfo.setUsbDevice(usbDevice);
        chipInfo.setSerialEntries(holderList);
        return chipInfo;
    }
}
