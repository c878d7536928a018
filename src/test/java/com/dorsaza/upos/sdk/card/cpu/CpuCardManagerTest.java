/*
 * Logs in, inserts an ISO card into reader index 1 and reads it through the ICC1 slot, then drives
 * CpuCardManager. exchange fails before init and after quit; between the two, each command APDU
 * gets the card's data and status words. sw() renders the two status bytes as four hex digits for
 * comparison.
 */
package com.dorsaza.upos.sdk.card.cpu;

import static com.dorsaza.upos.sdk.SdkTestSupport.apdu;
import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.sdk.SdkTestSupport.readCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CpuCardManagerTest {

    @Test
    public void exchangesApdusWithTheCardFoundInTheSlot() throws Exception {
        DeviceEngine engine = login();
        // The ATR string is 24 hex digits, or 12 bytes, which is why init is handed a 12-byte
        // buffer. The record is stored under the application id selected later.
        engine.readers.get(1).insert(new SimCard.IsoCard("CPUCARD", "6222020000000006", "3B6800000073C84013009000")
                .record("A000000333010101", new byte[] {0x70, 0x02, 0x5A, 0x00}));
        readCard(CardSlotTypeEnum.ICC1, CardTypeEnum.CPUCARD);
        CpuCardManager cpu = new CpuCardManager();
        // exchange before init throws even though the card has already been read.
        assertThrows(SdkException.class, () -> cpu.exchange(apdu("00A40400", "", 0)));
        byte[] atr = new byte[12];
        assertTrue(cpu.init(atr, CardSlotTypeEnum.ICC1));
        assertEquals((byte) 0x3B, atr[0]);

        Apdu select = apdu("00A40400", "A000000333010101", 0);
        // exchange returns 0 and puts the status in SWA and SWB, and the output data starts with
        // 0x6F.
        assertEquals(0, cpu.exchange(select));
        assertEquals("9000", sw(select));
        assertEquals(0x6F, select.getDataOut()[0]);
        Apdu record = apdu("00B2010C", "", 0);
        cpu.exchange(record);
        // getDataOut may be longer than the response, so only the first getDataOutLen bytes are
        // compared with the stored record.
        assertArrayEquals(new byte[] {0x70, 0x02, 0x5A, 0x00}, Arrays.copyOf(record.getDataOut(), record.getDataOutLen()));
        // An application id that was never stored gives 6A82, an unhandled instruction gives 6D00,
        // and Le 8 yields exactly 8 output bytes.
        Apdu missing = apdu("00A40400", "A000000999", 0);
        cpu.exchange(missing);
        assertEquals("6A82", sw(missing));
        Apdu challenge = apdu("00840000", "", 8);
        cpu.exchange(challenge);
        assertEquals(8, challenge.getDataOutLen());
        Apdu unknown = apdu("80CA9F36", "", 0);
        cpu.exchange(unknown);
        assertEquals("6D00", sw(unknown));

        cpu.quit();
        // After quit the same kind of exchange throws again.
        assertThrows(SdkException.class, () -> cpu.exchange(apdu("00840000", "", 8)));
    }

    static String sw(Apdu apdu) {
        return String.format("%02X%02X", apdu.getSwa(), apdu.getSwb());
    }
}
