/* Stand-in for the magnetic stripe reader of the POS terminal's device service (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.reader.mag.MagCardInfoEntity;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.OnSearchMagCardListener;

import java.util.ArrayDeque;

/** Reads the cards swiped through it, in order, and checks each track's LRC unless told not to. */
public class SimMagReader implements MagCardReader {

    /** One swipe: the three tracks (null when absent) and whether their LRCs read correctly. */
    private static class Swipe {
        final String[] tracks;
        final boolean lrcOk;

        Swipe(String[] tracks, boolean lrcOk) {
            this.tracks = tracks;
            this.lrcOk = lrcOk;
        }
    }

    private final DeviceEngine engine;
    private final ArrayDeque<Swipe> swipes = new ArrayDeque<>();
    private volatile Object search;
    private boolean checkLrc = true;
    public Bundle lastSearchParams;

    SimMagReader(DeviceEngine engine) {
        this.engine = engine;
    }

    public void swipe(String tk1, String tk2, String tk3, boolean lrcOk) {
        synchronized (engine) {
            swipes.add(new Swipe(new String[] {tk1, tk2, tk3}, lrcOk));
        }
        engine.changed();
    }

    /** Takes the next swipe for its track 2 (the card number reader), or null when none waits. */
    String takeTrack2() {
        synchronized (engine) {
            return swipes.isEmpty() ? null : swipes.poll().tracks[1];
        }
    }

    @Override
    public void searchCard(OnSearchMagCardListener listener, int timeoutMs) {
        Object token = new Object();
        search = token;
        DeviceEngine.later(() -> {
            boolean found = engine.await(() -> !swipes.isEmpty(), timeoutMs, () -> search == token);
            Swipe s;
            synchronized (engine) {
                if (search != token) {
                    return;
                }
                search = null;
                s = found ? swipes.poll() : null;
            }
            MagCardInfoEntity info = new MagCardInfoEntity();
            if (s != null) {
                int lrc = !checkLrc ? 2 : s.lrcOk ? 0 : 1;
                info.setTk1(s.tracks[0]);
                info.setTk2(s.tracks[1]);
                info.setTk3(s.tracks[2]);
                info.setTk1ValidResult(lrc);
                info.setTk2ValidResult(lrc);
                info.setTk3ValidResult(lrc);
            }
            try {
                listener.onSearchResult(s != null ? 0 : 1, info);
            } catch (RemoteException e) {
                engine.trace("swipe listener gone");
            }
        });
    }

    /** The encrypted-track search: the service keeps the random, order number and key index. */
    @Override
    public void searchCardEx(OnSearchMagCardListener listener, int timeoutMs, Bundle param) {
        lastSearchParams = param;
        searchCard(listener, timeoutMs);
    }

    @Override
    public void stopSearch() {
        search = null;
        engine.changed();
    }

    @Override
    public void setIsCheckLrc(boolean check) {
        checkLrc = check;
    }
}
