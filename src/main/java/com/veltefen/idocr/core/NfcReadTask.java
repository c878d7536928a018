/*
 * Runs one NFC read on the thread started by startNfcRead, after readNfcCard has reset the shared
 * state. It checks initialization, the tag, the inputs and tag support, and resolves the server
 * address if none is cached. It then connects IsoDep and sets the request id and session key.
 * Finally it reads at once, or first fetches a token through NfcFirstListener.
 */
package com.veltefen.idocr.core;

import android.nfc.Tag;
import android.text.TextUtils;

import java.net.InetAddress;

/**
 * 读取任务
 */
public class NfcReadTask implements Runnable {

    public final TravelReader reader;

    public final Tag tag;
    public final String idNum;
    public final String birthDate;
    public final String expiryDate;

    public NfcReadTask(TravelReader reader, final Tag tag, final String idNum, final String birthDate, final String expiryDate) {
        this.reader = reader;
        this.tag = tag;
        this.idNum = idNum;
        this.birthDate = birthDate;
        this.expiryDate = expiryDate;
    }

    @Override
    public void run() {
        try{
            Logger.log("---------------开始读卡------------------", Logger.MAIN);
            if(!ReaderConfig.isInitialized()) {
                reader.onFailed(ReaderConfig.statusCode);
                return;
            }
            if(this.tag == null) {
                reader.onFailed(-13008);
                return;
            }
            if(!reader.validateInputs(idNum, birthDate, expiryDate)) {
                return;
            }
            // When NfcManager.isoDep is already set, the task returns without calling onFailed or
            // onStart, so this call reports no result.
            if(NfcManager.isoDep != null) {
                return;
            }
            if(!NfcManager.getInstance().isSupported(this.tag)) {
                reader.onFailed(-93002);
                return;
            }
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
            reader.onStart();
            // The connection must exist before readCard, which in NFC mode wraps NfcManager.isoDep
            // in its CardService.
            NfcManager.getInstance().connect(ConnectionType.NFC_ISO_DEP, this.tag);
            ReaderConfig.reqId = RandomIdUtils.createReqId();
            TravelReader.sessionKey = HashUtils.digest((idNum + birthDate + expiryDate).getBytes());
            if(ReaderConfig.useHttp) {
                reader.fetchFirstData(new NfcFirstListener(this));
            } else {
                reader.readCard(idNum, birthDate, expiryDate);
            }
        } catch (Exception e) {
            // Any unexpected exception reports -93001, including a null input reaching
            // validateInputs. Unlike the callback task, nothing is logged here.
            reader.onFailed(-93001);
        }
    }
}
