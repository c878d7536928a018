/*
 * Checks that both framed chip drivers strip a two-byte little-endian length from each received
 * packet and trim the payload to that length. payload() first gives the chip a ChipInfo with one
 * serial entry whose IN endpoint is a 32-byte bulk endpoint, and only then calls wrapBuffer. It
 * feeds the same crafted packet twice, once too short and once long enough.
 */
package cn.zenmerel.uartlib.ch344;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chipinfo.ChipInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CH339W and CH347TF put a two-byte little-endian length before each packet's payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FramedChipTest {

    private static String payload(SerialChip chip) {
        ChipInfo.EndpointHolder holder = new ChipInfo.EndpointHolder(0);
        holder.setInEndpoint(new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0));
        ArrayList<ChipInfo.EndpointHolder> holders = new ArrayList<>();
        holders.add(holder);
        ChipInfo chipInfo = new ChipInfo();
        chipInfo.setSerialEntries(holders);
        chip.setChipInfo(chipInfo);

        // The header is bytes 0 and 1, holding 3 then 0, so the declared length is 3 while six
        // payload bytes follow from offset 2. A 4-byte read therefore carries only 2 of the 3
        // payload bytes.
        byte[] packet = new byte[32];
        packet[0] = 3;
        System.arraycopy("abcdef".getBytes(StandardCharsets.US_ASCII), 0, packet, 2, 6);
        assertNull(chip.wrapBuffer(packet, 4)); // shorter than its header says
        // With 8 bytes received the 3-byte payload fits, so the buffer comes back positioned past
        // the header with 3 remaining. The "def" beyond the declared length is dropped, and the
        // result is "abc".
        ByteBuffer data = chip.wrapBuffer(packet, 8);
        return new String(data.array(), data.position(), data.remaining(), StandardCharsets.US_ASCII);
    }

    @Test
    public void receivedPacketsLoseTheirLengthHeader() {
        assertEquals("abc", payload(new Ch339Chip()));
        assertEquals("abc", payload(new Ch347Driver()));
    }
}
