/*
 * Packs and unpacks ISO 8583 messages with Iso8583Packer, using the 8583Tpl.xml template. A sale
 * request with a fixed 11-byte header is packed, its leading bytes are checked against the message
 * type, bitmap and first field, and it is unpacked back field by field. Other tests cover padding
 * of a short fixed numeric value and the refusal of a wrong-length value and of a missing
 * template.
 */
package com.dorsaza.upos.sdk.packet.iso8583;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import com.dorsaza.upos.sdk.packet.iso8583.exception.Iso8583Exception;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583Message;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Iso8583PackerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aSaleRequestPacksToTheTemplateAndUnpacksBack() throws Exception {
        Iso8583Packer packer = Iso8583Packer.getInstance(ctx, "8583Tpl.xml");
        // The header is copied unchanged into the first 11 bytes of the packed message.
        byte[] head = {0x60, 0, 3, 0, 0, 0x60, 0x31, 0, 0x31, 0, 0};
        byte[] reserved = new byte[16];
        Arrays.fill(reserved, (byte) 0xA5);
        Iso8583Message sale = new Iso8583Message(head, ctx, "8583Tpl.xml");
        sale.setMsgCode("0200");
        sale.setBitData(2, "6222020000000001");
        sale.setBitData(4, "000000000100");
        sale.setBitData(22, "051");
        sale.setBitData(35, "6222020000000001D2512");
        sale.setBitData(41, "20240001");
        sale.setBitData(47, reserved);
        sale.setBitData(64, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});

        byte[] packed = packer.pack(sale);
        assertArrayEquals(head, Arrays.copyOf(packed, 11));
        // Message type 0200 takes two bytes, followed by an 8-byte bitmap with one bit per field:
        // 0x50 sets bits 2 and 4, 0x04 in the third byte sets 22, 0x20 sets 35, 0x82 sets 41 and
        // 47, and 0x01 in the last byte sets 64.
        assertArrayEquals(new byte[] {0x02, 0x00, 0x50, 0, 0x04, 0x00, 0x20, (byte) 0x82, 0, 0x01},
                Arrays.copyOfRange(packed, 11, 21));
        // Field 2 starts with its length 16 in one byte, followed by its digits packed two per
        // byte, 62 then 22.
        assertArrayEquals(new byte[] {0x16, 0x62, 0x22}, Arrays.copyOfRange(packed, 21, 24));

        Iso8583Message back = packer.unpack(packed);
        assertEquals("0200", back.getMsgCode());
        assertEquals("6222020000000001", value(back, 2));
        assertEquals("051", value(back, 22));
        assertEquals("6222020000000001D2512", value(back, 35));
        assertEquals("20240001", value(back, 41));
        // Binary fields 47 and 64 come back byte for byte; field 3 was never set and unpacks with
        // a null value.
        assertArrayEquals(reserved, back.getIsoFields().get(47).getValue());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, back.getIsoFields().get(64).getValue());
        assertNull(back.getIsoFields().get(3).getValue());
    }

    @Test
    public void aFixedNumberOneDigitShortTakesItsWholeFieldLength() throws Exception {
        Iso8583Packer packer = Iso8583Packer.getInstance(ctx, "8583Tpl.xml");
        byte[] head = {0x60, 0, 3, 0, 0, 0x60, 0x31, 0, 0x31, 0, 0};
        Iso8583Message sale = new Iso8583Message(head, ctx, "8583Tpl.xml");
        sale.setMsgCode("0200");
        // Only two digits for field 22, which the first test packs as three.
        sale.setBitData(22, "51");
        sale.setBitData(41, "20240001");

        Iso8583Message back = packer.unpack(packer.pack(sale));
        // The value comes back left-padded with a zero, and field 41 after it still parses, so the
        // padding took the full field length.
        assertEquals("051", value(back, 22));
        assertEquals("20240001", value(back, 41));
    }

    private static String value(Iso8583Message m, int bit) {
        return new String(m.getIsoFields().get(bit).getValue());
    }

    @Test
    public void badValuesAndAMissingTemplateAreRefused() throws Exception {
        Iso8583Message msg = new Iso8583Message(ctx, "8583Tpl.xml");
        msg.setMsgCode("0800");
        // Seven characters for field 41, where the first test packs eight; unlike field 22 this is
        // not padded, and pack throws IllegalArgumentException.
        msg.setBitData(41, "2024001");
        assertThrows(IllegalArgumentException.class, () -> Iso8583Packer.getInstance(ctx).pack(msg));
        // A template name that cannot be loaded makes getInstance throw Iso8583Exception.
        assertThrows(Iso8583Exception.class, () -> Iso8583Packer.getInstance(ctx, "missing.xml"));
        // Loading the real template must still succeed after the failed load.
        Iso8583Packer.getInstance(ctx, "8583Tpl.xml");
    }
}
