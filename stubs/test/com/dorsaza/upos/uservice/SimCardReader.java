/* Stand-in for one card slot of the POS terminal's device service (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.card.cpu.APDUCmd;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.card.industry.IndustryCardCmd;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;
import com.dorsaza.upos.uapi.card.m0.M0CardHandler;
import com.dorsaza.upos.uapi.card.m1.M1CardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener;

import java.util.Arrays;

/**
 * A card slot: searches for the card put in it, powers it and passes commands to it. The same
 * object is the slot's CPU, industry, M1 and M0 handler; the card decides what it answers.
 */
public class SimCardReader implements IccCardReader, CPUCardHandler, IndustryCardHandler, M1CardHandler, M0CardHandler {

    private final DeviceEngine engine;
    volatile SimCard card;
    private volatile Object search;
    private boolean powered;
    public final Bundle config = new Bundle();

    SimCardReader(DeviceEngine engine) {
        this.engine = engine;
    }

    public void insert(SimCard newCard) {
        card = newCard;
        engine.changed();
    }

    public void remove() {
        card = null;
        powered = false;
        engine.changed();
    }

    @Override
    public void searchCard(OnSearchIccCardListener listener, int timeoutMs, String[] cardTypes) {
        Object token = new Object();
        search = token;
        engine.trace("search card " + Arrays.toString(cardTypes));
        DeviceEngine.later(() -> {
            boolean found = engine.await(() -> card != null && Arrays.asList(cardTypes).contains(card.type),
                    timeoutMs, () -> search == token);
            if (search != token) {
                return;
            }
            search = null;
            try {
                listener.onSearchResult(found ? 0 : 1, found ? card.describe() : null);
            } catch (RemoteException e) {
                engine.trace("search listener gone");
            }
        });
    }

    @Override
    public void stopSearch() {
        search = null;
        engine.changed();
    }

    /** PowerMode 0 (cold) or 1 (warm); VolMode 1 (1.8 V), 3 (3 V) or 5 (5 V). */
    @Override
    public boolean setupReaderConfig(Bundle options) {
        int power = options.getInt("PowerMode", 0);
        int vol = options.getInt("VolMode", 5);
        if ((power != 0 && power != 1) || (vol != 1 && vol != 3 && vol != 5)) {
            return false;
        }
        config.putAll(options);
        return true;
    }

    @Override
    public boolean isCardExists() {
        return card != null;
    }

    @Override
    public boolean setPowerOn(byte[] atr) {
        if (!(card instanceof SimCard.IsoCard)) {
            return false;
        }
        byte[] own = ((SimCard.IsoCard) card).atr;
        System.arraycopy(own, 0, atr, 0, Math.min(own.length, atr.length));
        powered = true;
        return true;
    }

    @Override
    public boolean active() {
        powered = card instanceof SimCard.IsoCard;
        return powered;
    }

    @Override
    public void halt() {
        powered = false;
    }

    @Override
    public void setPowerOff() {
        powered = false;
    }

    @Override
    public int exchangeAPDUCmd(APDUCmd cmd) {
        if (!powered || !(card instanceof SimCard.IsoCard)) {
            return -1;
        }
        byte[] data = Arrays.copyOf(cmd.getDataIn() == null ? new byte[0] : cmd.getDataIn(), cmd.getLc());
        byte[] resp = ((SimCard.IsoCard) card).process(cmd.getCla(), cmd.getIns(), cmd.getP1(), cmd.getP2(), data, cmd.getLe());
        int n = resp.length - 2;
        cmd.setDataOut(Arrays.copyOf(resp, n));
        cmd.setDataOutLen(n);
        cmd.setSwa(resp[n]);
        cmd.setSwb(resp[n + 1]);
        engine.trace("apdu " + String.format("%02X%02X", cmd.getCla(), cmd.getIns()) + " -> "
                + String.format("%02X%02X", resp[n], resp[n + 1]));
        return 0;
    }

    @Override
    public int exchangeIndustryCardCmd(IndustryCardCmd cmd) {
        return exchangeAPDUCmd(cmd);
    }

    @Override
    public String getCardType() {
        return card == null ? null : card.type;
    }

    @Override
    public int authority(int keyType, int blkNo, byte[] pwd, byte[] serialNo) {
        return card instanceof SimCard.Classic ? ((SimCard.Classic) card).authority(keyType, blkNo, pwd, serialNo) : -1;
    }

    @Override
    public int readBlock(int blkNo, byte[] blkData) {
        return card instanceof SimCard.Memory ? ((SimCard.Memory) card).read(blkNo, blkData) : -1;
    }

    @Override
    public int writeBlock(int blkNo, byte[] blkData) {
        return card instanceof SimCard.Memory ? ((SimCard.Memory) card).write(blkNo, blkData) : -1;
    }

    @Override
    public int operateBlock(int operate, int srcBlkNo, byte[] data, int desBlkNo) {
        return card instanceof SimCard.Memory ? ((SimCard.Memory) card).operate(operate, srcBlkNo, data, desBlkNo) : -1;
    }
}
