/*
 * Puts an industry card carrying one file into reader index 7, where file 3F00 holds bytes 1, 2
 * and 3. The test confirms that the RF slot read reports the card as INDUSTRYCARD, then selects
 * and reads that file through IndustryCardManager. After quit, exchange must throw SdkException.
 */
package com.dorsaza.upos.sdk.card.industry;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.sdk.SdkTestSupport.readCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndustryCardManagerTest {

    @Test
    public void industryCardIsFoundTypedAndExchanged() throws Exception {
        DeviceEngine engine = login();
        engine.readers.get(7).insert(new SimCard.IsoCard("INDUSTRYCARD", "IC000001", "3B0265").file("3F00", new byte[] {1, 2, 3}));
        assertEquals(CardTypeEnum.INDUSTRYCARD, readCard(CardSlotTypeEnum.RF, CardTypeEnum.INDUSTRYCARD).getActuralEnterType());
        IndustryCardManager industry = new IndustryCardManager();
        assertTrue(industry.init(new byte[4], CardSlotTypeEnum.RF));
        assertEquals("INDUSTRYCARD", industry.getCardType());
        // Only INS, data and Lc are set; the other header bytes keep their defaults.
        IndustryCardApdu select = new IndustryCardApdu();
        select.setIns((byte) 0xA4);
        select.setDataIn(new byte[] {0x3F, 0x00});
        select.setLc(2);
        assertEquals(0, industry.exchange(select));
        IndustryCardApdu read = new IndustryCardApdu();
        read.setIns((byte) 0xB0);
        // The read sets only INS, with no data, and returns the whole 3-byte file with a first
        // status byte of 0x90.
        industry.exchange(read);
        assertEquals(3, read.getDataOutLen());
        assertEquals((byte) 0x90, read.getSwa());
        industry.quit();
        // Reusing the earlier APDU shows that the failure comes from quit, not from the command.
        assertThrows(SdkException.class, () -> industry.exchange(read));
    }
}
