/*
 * All state lives in plain static fields, read across the SDK. They are written by init, by the
 * appId check on its worker thread, and by each read. Only finish takes a lock, on this class,
 * when it sets completed and lastResult. A read runs from startReadIdCard, which sets reading and
 * resets completed, lastResult and startTime, to finish, which stores the outcome and clears
 * reading.
 */
package com.veltefen.idocr.core;

import android.content.Context;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import org.json.JSONObject;

/**
 * The SDK's shared state: what init set, the settings, and the state of the read in progress.
 */
public class ReaderConfig {
    /**
     * The application context from init, or null; DeviceInfoHelper uses it to reach
     * TelephonyManager.
     */
    public static Context context;
    /** Set by init; release clears it. */
    public static String appId = "";
    public static String envIdCode = "";
    /** The client id that prefixes every request id: the appId. */
    public static String cid = "";
    /** The vendor server, for TCP at serverIp:serverPort and for HTTP at hostAddress:httpReadTravelPort. */
    public static String serverIp;
    public static int serverPort;
    /**
     * init sets hostName to the same ip and resets hostAddress to null.
     */
    public static String hostName;
    public static String hostAddress;
    /**
     * Port of the HTTP travel read; post builds its URL from it and hostAddress.
     */
    public static int httpReadTravelPort = 80;
    /** True only once the vendor server accepted the appId (the licence gate). */
    public static boolean initialized;
    /** The init's answer: 0, or the code every read fails with while not initialized. */
    public static int statusCode = -13001;

    public static String deviceSn;
    public static int deviceType;
    public static boolean customSnEnabled;
    public static boolean unionpaySnSet;

    /** The key index of the native crypto, for the data and for the monitoring records. */
    public static int encryptKey = 26814;
    public static int cipherMode = 26814;
    /** Monitoring records are not sent while cipherMode equals this. */
    public static int skipCipherMode = -1;
    public static int protocolVersion = 8;

    public static boolean useHttp;
    public static boolean needAddress;
    public static String tagAddress;
    public static boolean readPicture;
    public static boolean dataFromSdk;
    public static boolean readType;
    public static int readCount = 3;
    public static int readLength;
    public static int retryCount;

    // the read in progress
    public static boolean reading;
    public static boolean released;
    public static boolean stopRequested;
    /**
     * Makes finish deliver only the first result of a read; startReadIdCard resets it. finish also
     * clears reading, and while reading is true a new startReadIdCard returns at once without
     * telling its listener.
     */
    public static boolean completed;
    public static boolean nfcMode;
    /**
     * The VeltefenResult of the finished read, or its code boxed as an Integer when it failed.
     */
    public static Object lastResult;
    /**
     * Passed to the listener on failure, or "" when null.
     */
    public static String reqId;
    public static String tcpReqId;
    /** At most 32 characters: random hex pads it to 32 in every request id. */
    public static String reqIdPrefix = "";
    /**
     * Set by startReadIdCard, in epoch milliseconds.
     */
    public static long startTime;
    public static VelteFenReadCardCallBack readCardCallBack;
    public static JSONObject dgFlags;

    // fields of the session frame (hex)
    public static String cardFlag = "0";
    public static String didTime = "00000000";
    public static String macAddress;
    public static boolean waitFullResponse;

    public static boolean isInitialized() {
        // Both must hold: a cleared or empty appId makes reads fail even after a successful init.
        return initialized && !TextUtils.isEmpty(appId);
    }

    /**
     * The last field of the session frame: the protocol version and the SDK's version code, as hex.
     */
    public static String getExtraInfo() {
        // Two bytes, each as two upper-case hex digits: with protocolVersion 8 this gives "0801".
        return String.format("%02X%02X", protocolVersion, 1);
    }
}
