/*
 * Runs one callback-mode read on the thread started by readTravelCard. It resets the shared result
 * state, then checks the callback, initialization and inputs. It fixes the request id, session key
 * and server address, then either calls readCard at once or first requests a token through
 * CallbackFirstListener.
 */
package com.veltefen.idocr.core;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.net.InetAddress;

/**
 * 读取任务
 */
public class CallbackReadTask implements Runnable {

    public final TravelReader reader;

    public final VelteFenReadCardCallBack callBack;
    public final String idNum;
    public final String birthDate;
    public final String expiryDate;
    public final boolean readPhoto;

    public CallbackReadTask(TravelReader reader, VelteFenReadCardCallBack callBack, String idNum, String birthDate, String expiryDate, boolean readPhoto) {
        this.reader = reader;
        this.callBack = callBack;
        this.idNum = idNum;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
        this.readPhoto = readPhoto;
    }

    @Override
    public void run() {
        try{
            // These fields are set before any check, so they describe this attempt even when a
            // check below fails.
            ReaderConfig.lastResult = null;
            ReaderConfig.readCardCallBack = this.callBack;
            ReaderConfig.completed = false;
            ReaderConfig.startTime = System.currentTimeMillis();
            if(callBack == null) {
                reader.onFailed(-13008);
                return;
            }
            if(!ReaderConfig.isInitialized()) {
                reader.onFailed(ReaderConfig.statusCode);
                return;
            }
            if(!reader.validateInputs(idNum, birthDate, expiryDate)) {
                return;
            }
            reader.onStart();
            // With useNfc false, readCard reaches the card through a SocketCardService on the
            // installed callback instead of NFC. readPhoto decides whether DG2 is read.
            TravelReader.useNfc = false;
            TravelReader.readPhoto = this.readPhoto;
            ReaderConfig.reqId = RandomIdUtils.createReqId();
            // The digest covers the plain concatenation of the inputs: number 'E1', birth '900101'
            // and expiry '300101' hash 'E1900101300101'.
            TravelReader.sessionKey = HashUtils.digest((idNum + birthDate + expiryDate).getBytes());
            // The resolved address is cached in ReaderConfig, so the lookup runs only while
            // hostAddress is empty. A lookup failure reports -13009 and ends the read.
            if (TextUtils.isEmpty(ReaderConfig.hostAddress)) {
                try {
                    InetAddress inet = InetAddress.getByName(ReaderConfig.hostName);
                    ReaderConfig.hostAddress = inet.getHostAddress();
                    ReaderConfig.statusCode = 0;
                } catch (Exception e) {
                    ReaderConfig.statusCode = -13009;
                    Logger.logError(e);
                    ReaderConfig.hostAddress = null;
                    reader.onFailed(ReaderConfig.statusCode);
                    return;
                }
            }
            if(ReaderConfig.useHttp) {
                reader.fetchFirstData(new CallbackFirstListener(this));
            } else {
                reader.readCard(idNum, birthDate, expiryDate);
            }
        } catch (Exception e) {
            reader.onFailed(-93001);
            Logger.logError(e);
        }
    }
}
