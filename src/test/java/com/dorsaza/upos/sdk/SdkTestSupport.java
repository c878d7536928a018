/*
 * Helpers shared by the SDK tests: they log in to the device service, read a card so its reader
 * becomes current, build command APDUs from hex and draw QR codes. Callbacks from the SDK store
 * their value in a one-element array. waitFor is given a supplier that yields null until that slot
 * is filled.
 */
package com.dorsaza.upos.sdk;

import static org.junit.Assert.assertEquals;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;

import android.app.Application;

import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.cardslot.CardInfoEntity;
import com.dorsaza.upos.sdk.cardslot.CardSlotManager;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;
import java.util.EnumSet;

import org.robolectric.RuntimeEnvironment;

/** Logs the SDK in to the stand-in device service and waits for callbacks, as an app would. */
public final class SdkTestSupport {

    public static final String STATION = "20240001";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private SdkTestSupport() {
    }

    /** Binds the stand-in service, logs in with STATION and waits until the SDK reports it. */
    public static DeviceEngine login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceEngine engine = DeviceEngine.install(app, "SN0001", STATION);
        // -1 marks that no answer has come yet. Any status of 0 or more ends the wait, and only 0
        // passes the assert.
        int[] status = {-1};
        BaseSystemManager.getInstance().deviceServiceLogin(app, null, STATION, s -> status[0] = s);
        assertEquals(0, (int) waitFor(() -> status[0] >= 0 ? status[0] : null));
        return engine;
    }

    /** Reads the card in the slot through the card slot manager, which makes its reader current. */
    public static CardInfoEntity readCard(CardSlotTypeEnum slot, CardTypeEnum type) throws Exception {
        CardInfoEntity[] card = new CardInfoEntity[1];
        // Reads one slot and one card type with a 2000 timeout. The listener keeps only the card
        // info and ignores ret.
        new CardSlotManager().readCard(Collections.singleton(slot), EnumSet.of(type), 2000, (ret, info) -> card[0] = info, null);
        return waitFor(() -> card[0]);
    }

    /** A command APDU: CLA INS P1 P2 (hex), its data (hex) and Le. */
    public static Apdu apdu(String header, String data, int le) {
        Apdu apdu = new Apdu();
        // Each header byte is two hex digits: for "00A40400", CLA is 0x00, INS 0xA4, P1 0x04 and
        // P2 0x00. Values above 0x7F, such as "A0", parse to 160 and wrap to a negative byte.
        apdu.setCla((byte) Integer.parseInt(header.substring(0, 2), 16));
        apdu.setIns((byte) Integer.parseInt(header.substring(2, 4), 16));
        apdu.setP1((byte) Integer.parseInt(header.substring(4, 6), 16));
        apdu.setP2((byte) Integer.parseInt(header.substring(6, 8), 16));
        // Two hex digits make each data byte, so "A000000333010101" gives 8 bytes and Lc 8. An
        // empty string gives an empty array and Lc 0, and an odd trailing digit is ignored.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        apdu.setDataIn(bytes);
        apdu.setLc(bytes.length);
        apdu.setLe(le);
        return apdu;
    }

    /** The QR code of text, size by size modules-and-margin pixels (true is dark). */
    public static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }
}
