/*
 * Covers CardSlotManager.readCard across chip, swipe and contactless slots. Each readCard returns
 * at once with the set of slots it will search. The result arrives later through the listener,
 * which stores the return code and card info in the shared result array that waitFor polls. The
 * tests also cover IC card presence, per-slot config checks and the failure path when no card
 * turns up before the timeout.
 */
package com.dorsaza.upos.sdk.cardslot;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardSlotManagerTest {

    private final CardSlotManager slots = new CardSlotManager();
    /**
     * Index 0 holds the listener's return code and index 1 its CardInfoEntity. The tests wait on
     * index 1, so it must be cleared before a second read.
     */
    private final Object[] result = new Object[2];

    private OnCardInfoListener listener() {
        return (ret, info) -> {
            result[0] = ret;
            result[1] = info;
        };
    }

    @Test
    public void readsTheInsertedChipCardAndReturnsTheSearchedSlots() throws Exception {
        DeviceEngine engine = login();
        // Reader 3 is removed, and ICC3 is then missing from the set readCard returns, although it
        // was requested.
        engine.readers.remove(3);
        engine.readers.get(1).insert(new SimCard.IsoCard("CPUCARD", "6222020000000003", "3B6800000073C84013009000"));
        // Presence reads false while the card sits in reader 1 but before any readCard has run.
        assertFalse(slots.checkIcCardExist());
        assertEquals(EnumSet.of(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF),
                slots.readCard(EnumSet.of(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.ICC3, CardSlotTypeEnum.RF),
                        EnumSet.of(CardTypeEnum.CPUCARD, CardTypeEnum.M1CARD), 2000, listener(), null));
        // waitFor hands back index 1 once the listener has filled it; the cast relies on that
        // index holding a CardInfoEntity.
        CardInfoEntity card = (CardInfoEntity) waitFor(() -> result[1]);
        assertEquals(0, result[0]);
        assertEquals(CardTypeEnum.CPUCARD, card.getActuralEnterType());
        assertEquals("6222020000000003", card.getCardNo());
        assertEquals(CardSlotTypeEnum.ICC1, card.getmSlotType());
        // After the read the card counts as present, and taking it out of reader 1 turns that back
        // to false.
        assertTrue(slots.checkIcCardExist());
        engine.readers.get(1).remove();
        assertFalse(slots.checkIcCardExist());
        slots.stopRead();
    }

    @Test
    public void swipedTracksCarryTheirLrcCheck() throws Exception {
        DeviceEngine engine = login();
        // Only SWIPE comes back although ICC1 was requested too, with no card types given.
        assertEquals(Collections.singleton(CardSlotTypeEnum.SWIPE),
                slots.readCard(EnumSet.of(CardSlotTypeEnum.SWIPE, CardSlotTypeEnum.ICC1), null, 2000, listener(), null));
        engine.magReader.swipe("%B6222^CARD^25?", "6222020000000004=2512", null, false);
        CardInfoEntity card = (CardInfoEntity) waitFor(() -> result[1]);
        assertEquals("6222020000000004=2512", card.getTk2());
        // The swipe made before any config reports NOT_PASS for track 2.
        assertEquals(LrcEnum.NOT_PASS, card.getTk2ValidResult());

        Bundle noLrc = new Bundle();
        noLrc.putBoolean(SwipeSlotOptions.LRC_CHECK, false);
        Bundle ic = new Bundle();
        ic.putInt(IcSlotOptions.VOLMODE, 3);
        Map<CardSlotTypeEnum, Bundle> config = new HashMap<>();
        config.put(CardSlotTypeEnum.SWIPE, noLrc);
        config.put(CardSlotTypeEnum.ICC1, ic);
        // Volume mode 3 on ICC1 is accepted together with LRC checking turned off for the swipe
        // slot.
        assertTrue(slots.setConfig(config));
        // The map holds this same Bundle object, so the edit reaches it; with mode 7 the config is
        // refused.
        ic.putInt(IcSlotOptions.VOLMODE, 7);
        assertFalse(slots.setConfig(config));

        // Cleared so that waitFor waits for this swipe instead of returning the previous card.
        result[1] = null;
        Map<String, String> options = new HashMap<>();
        options.put("rnd_Val", "0102");
        options.put("order_no", "A1");
        options.put("mkey_idx", "2");
        slots.readCard(EnumSet.of(CardSlotTypeEnum.SWIPE), EnumSet.of(CardTypeEnum.MAG_CARD), 2000, listener(), options);
        engine.magReader.swipe(null, "6222020000000005=2512", null, true);
        // With LRC checking turned off by the accepted config, track 2 reports NOT_VERIFY.
        assertEquals(LrcEnum.NOT_VERIFY, ((CardInfoEntity) waitFor(() -> result[1])).getTk2ValidResult());
        // The mkey_idx option given as the string "2" reaches the reader's search params as the
        // int 2.
        assertEquals(2, engine.magReader.lastSearchParams.getInt("mkey_idx"));
    }

    @Test
    public void noCardEndsTheSearchWithFailure() throws Exception {
        login();
        // No card is inserted, so the 100 ms search ends through the listener rather than with an
        // exception.
        slots.readCard(EnumSet.of(CardSlotTypeEnum.RF), EnumSet.of(CardTypeEnum.M1CARD), 100, listener(), null);
        CardInfoEntity card = (CardInfoEntity) waitFor(() -> result[1]);
        // Failure still delivers a CardInfoEntity, only with no card number.
        assertEquals(OnCardInfoListener.FAILED, result[0]);
        assertNull(card.getCardNo());
        // Asking the ICC1 slot for a magnetic card is rejected at once with SdkException.
        assertThrows(SdkException.class, () -> slots.readCard(EnumSet.of(CardSlotTypeEnum.ICC1),
                EnumSet.of(CardTypeEnum.MAG_CARD), 100, listener(), null));
    }
}
