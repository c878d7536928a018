/*
 * init stores the configuration and runs the appId check on a new thread. The check makes a TCP
 * connect through ReaderHolder and sends one frame with the appId and envIdCode, and a reply
 * starting with "000000" means success. The outcome goes into ReaderConfig.statusCode and
 * initialized and to the init listener. startReadIdCard checks that state, the tag and its IsoDep
 * support, then connects the tag through NfcManager. It passes ReadCardManager a transceive
 * function over the shared IsoDep, and every early failure ends through TravelReaderBase.finish.
 */
package com.veltefen.idocr.core;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import java.io.IOException;

/**
 * The SDK's init (the appId check with the vendor server, the SDK's licence gate), the listener
 * of the call in progress, and the start of an ID card read from an NFC tag.
 */
public abstract class VelteFenSdkBase extends VelteFenSE {
    /**
     * Set to the last object that called init.
     */
    public static VelteFenSdkBase baseInstance;
    /** The listener of the read or eID call in progress. */
    public static OnGetResultListener resultListener;

    /**
     * Sets the config and asks the vendor server, on a worker thread, whether it knows the appId
     * in this environment. Reads are possible only once it has said yes.
     */
    public void init(Context context, String appId, String ip, int port, String envIdCode, OnEidInitListener listener) {
        baseInstance = this;
        // Only the application context is kept, so a passed Activity is not held by this static
        // field.
        ReaderConfig.context = context == null ? null : context.getApplicationContext();
        // Cleared first, so reads started before the check answers fail with the current
        // statusCode.
        ReaderConfig.initialized = false;
        ReaderConfig.released = false;
        ReaderConfig.appId = appId;
        ReaderConfig.cid = appId;
        ReaderConfig.envIdCode = envIdCode == null ? "" : envIdCode;
        ReaderConfig.serverIp = ip;
        ReaderConfig.serverPort = port;
        ReaderConfig.hostName = ip;
        ReaderConfig.hostAddress = null;
        // The check does network I/O, so it runs off the calling thread; the init listener is
        // called on that worker thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAppId(listener);
            }
        }).start();
    }

    private void checkAppId(OnEidInitListener listener) {
        ReaderHolder holder = ReaderHolder.getInstance();
        // A non-zero code from tcpInit skips the exchange and is reported as it stands.
        int code = holder.tcpInit();
        if (code == 0) {
            try {
                // The frame is 01, the hex of the appId, FF, then the hex of envIdCode.
                String frame = "01" + CodecUtils.stringToHex(ReaderConfig.appId) + "FF" + CodecUtils.stringToHex(ReaderConfig.envIdCode);
                String reply = holder.tcpExchange(CodecUtils.hexToBytes(frame));
                // Any reply starting with 000000 counts as accepted; otherwise "F13001" gives
                // -13001, and text that is not a number gives -1.
                code = reply.startsWith("000000") ? 0 : HttpClient.toCode(reply);
            } catch (IOException e) {
                // An I/O failure during the exchange is reported as -1 (unknown error).
                code = -1;
            }
            // Closed after the exchange, whether it succeeded or not.
            holder.closeTcpSocket();
        }
        ReaderConfig.statusCode = code;
        // Reads fail with statusCode until this is true.
        ReaderConfig.initialized = code == 0;
        Logger.log("init result " + code, Logger.LEVEL_IMPORTANT);
        if (listener != null) {
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onFailed(code, ErrorMessages.getMessage(code));
            }
        }
    }

    public static void setListener(OnGetResultListener listener) {
        resultListener = listener;
    }

    /** Tells the stored listener, if any, of a failed setting or eID call. */
    public static void reportError(int code) {
        OnGetResultListener listener = resultListener;
        if (listener != null) {
            // Unlike reportCode, this does not end a read: reading, completed and the connections
            // stay as they are, and the request id is always "".
            listener.onFailed(code, ErrorMessages.getMessage(code), "");
        }
    }

    /** Ends the read in progress with this code. */
    public static void reportCode(int code) {
        TravelReaderBase.finish(code, null);
    }

    public void startReadIdCard(int type, Tag tag, OnGetResultListener listener, Intent intent) {
        if (tag == null && intent != null) {
            // Used only when no tag was passed; when both are given, the argument wins.
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        startReadIdCard(type, tag, listener);
    }

    /**
     * Connects the tag and hands it to the ID card protocol, which talks to the vendor server and
     * answers the listener.
     */
    public void startReadIdCard(int type, Tag tag, OnGetResultListener listener) {
        // A second call during a read returns without telling its listener anything.
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        // A null listener returns before any state changes, so the call has no effect.
        if (listener == null) return;
        // reading is set and the listener stored before any check, so every early failure below
        // goes through finish, which clears reading and tells this listener.
        ReaderConfig.reading = true;
        setListener(listener);
        // Reset so finish accepts this read's result; it still holds true from the previous read.
        ReaderConfig.completed = false;
        ReaderConfig.lastResult = null;
        ReaderConfig.startTime = System.currentTimeMillis();
        if (!ReaderConfig.isInitialized()) {
            // statusCode is -13001 until an init check has run, and that check's code afterwards.
            reportCode(ReaderConfig.statusCode);
            return;
        }
        if (tag == null) {
            // -13008: empty parameter.
            reportCode(-13008);
            return;
        }
        if (!NfcManager.getInstance().isSupported(tag)) {
            // -93002: the tag does not list IsoDep.
            reportCode(-93002);
            return;
        }
        try {
            NfcManager.getInstance().connect(ConnectionType.NFC_ISO_DEP, tag);
        } catch (IOException e) {
            Logger.logError(e);
            // -53001: the card link failed while connecting.
            reportCode(-53001);
            return;
        }
        // The lambda reads the static isoDep on each call. After finish releases it, a transceive
        // hits null and, like any card error, is logged and returns null.
        ReadCardManager.getInstance().readCard(type, apdu -> {
            try {
                return NfcManager.isoDep.transceive(apdu);
            } catch (Exception e) {
                Logger.logError(e);
                return null;
            }
        });
    }
}
