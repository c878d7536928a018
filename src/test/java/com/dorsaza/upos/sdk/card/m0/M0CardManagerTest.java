/*
 * Drives an Ultralight-type card through M0CardManager on the simulated device engine. After login
 * and an RF read of the card, it writes page 4 and adds to it into page 5, then reads both back.
 * It also checks that page 1 is refused and that page 0 carries the serial.
 */
package com.dorsaza.upos.sdk.card.m0;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.sdk.SdkTestSupport.readCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M0CardManagerTest {

    @Test
    public void pagesAreWrittenReadAndCounted() throws Exception {
        DeviceEngine engine = login();
        engine.readers.get(7).insert(new SimCard.Ultralight("04A1B2C3"));
        readCard(CardSlotTypeEnum.RF, CardTypeEnum.M0CARD);
        M0CardManager m0 = new M0CardManager();
        BlockEntity page = new BlockEntity();
        page.setBlkNo(4);
        page.setBlkData(new byte[] {10, 0, 0, 0});
        assertEquals(0, m0.writeBlock(page));
        // PLUS adds 5 to the little-endian value 10 held in page 4 and stores the sum, 15, in page
        // 5.
        assertEquals(0, m0.operateBlock(OperateTypeEnum.PLUS, 4, 5, new byte[] {5, 0, 0, 0}));
        BlockEntity read = new BlockEntity();
        read.setBlkNo(4);
        assertEquals(0, m0.readBlock(read));
        // A read of page 4 returns more than one page, so its first 8 bytes cover pages 4 and 5.
        assertArrayEquals(new byte[] {10, 0, 0, 0, 15, 0, 0, 0}, Arrays.copyOf(read.getBlkData(), 8));
        page.setBlkNo(1);
        // The same 4-byte data aimed at page 1 is refused, where page 4 accepted it.
        assertNotEquals(0, m0.writeBlock(page));
        read.setBlkNo(0);
        m0.readBlock(read);
        // Page 0 gives the serial back as ASCII text in its first 8 bytes, and the BlockEntity is
        // reused for the read.
        assertEquals("04A1B2C3", new String(read.getBlkData(), 0, 8, "US-ASCII"));
    }
}
