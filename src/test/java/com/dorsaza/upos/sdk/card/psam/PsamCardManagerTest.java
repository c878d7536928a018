/*
 * Powers a PSAM slot through PsamCardManager. Init fails until a card sits in the reader, and
 * after that it fills the caller's ATR buffer. The test then exchanges one scripted APDU and
 * confirms that exchange is refused after quit.
 */
package com.dorsaza.upos.sdk.card.psam;

import static com.dorsaza.upos.sdk.SdkTestSupport.apdu;
import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PsamCardManagerTest {

    @Test
    public void psamSlotIsPoweredExchangedAndReleased() throws Exception {
        DeviceEngine engine = login();
        PsamCardManager psam = new PsamCardManager();
        // Before any card is inserted, init returns false rather than throwing.
        assertFalse(psam.init(PsamSlotNoEnum.PSAM1, new byte[8]));
        engine.readers.get(4).insert(new SimCard.IsoCard("CPUCARD", "PSAM0001", "3B6A00000031")
                .script("80CA0000", "0102039000"));
        byte[] atr = new byte[8];
        assertTrue(psam.init(PsamSlotNoEnum.PSAM1, atr));
        // The second byte of the buffer matches the second byte of the ATR the card was given.
        assertEquals((byte) 0x6A, atr[1]);
        // Init on PSAM2 throws, unlike the false returned above for an empty PSAM1.
        assertThrows(SdkException.class, () -> psam.init(PsamSlotNoEnum.PSAM2, new byte[8]));
        Apdu get = apdu("80CA0000", "", 0);
        assertEquals(0, psam.exchange(get));
        // The five-byte scripted reply ends in the 9000 status word, which is stripped, leaving
        // the 3 data bytes 01 02 03.
        assertEquals(3, get.getDataOutLen());
        assertEquals(0x03, get.getDataOut()[2]);
        psam.quit();
        // After quit the same exchange throws.
        assertThrows(SdkException.class, () -> psam.exchange(apdu("80CA0000", "", 0)));
    }
}
