/*
 * Creates a ScannerManager and initialises it with the given activity as soon as it is
 * constructed. The receiver field is not assigned here.
 */
package com.jalvelio.webproject.util.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.dorsaza.upos.sdk.scanner.ScannerManager;

/**
 * 系统通道扫码枪
 */
public final class ScannerHelper {

    public ScannerManager manager;

    private Activity activity;
    public BroadcastReceiver receiver;

    public ScannerHelper(Activity ac) {
        activity = ac;
        manager = new ScannerManager();
        manager.initContext(activity);
    }
}
