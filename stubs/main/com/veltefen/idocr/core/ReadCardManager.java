package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

/**
 * Stand-in for the vendor SDK's ID card protocol, which is not in this tree and no registry
 * serves. On a worker thread it opens a read session with the vendor server over ReaderHolder's
 * TCP connection, relays each command the server sends ("000000", the server's two-character
 * address tag, then the command APDU as hex) to the card and the card's answer back, until the
 * server sends no command; then it fetches the server's encrypted result and answers the
 * listener with the card holder.
 */
public class ReadCardManager extends TravelReaderBase {
    private static final byte[] CARD_READY = {0x05};
    private static final byte[] RESULT_REQUEST = {0x06};
    private static final int MAX_COMMANDS = 32;
    private static ReadCardManager instance;

    public static synchronized ReadCardManager getInstance() {
        if (instance == null) {
            instance = new ReadCardManager();
        }
        return instance;
    }

    public void readCard(int type, VelteFenReadCardCallBack card) {
        ReaderConfig.completed = false;
        ReaderConfig.lastResult = null;
        ReaderConfig.startTime = System.currentTimeMillis();
        new Thread(() -> read(card)).start();
    }

    public void readCard(int type, VelteFenReadCardCallBack card, String sn) {
        readCard(type, card);
    }

    public void readCardPrivate(String str, int type, VelteFenReadCardCallBack card) {
        readCard(type, card);
    }

    private void read(VelteFenReadCardCallBack card) {
        if (card == null) {
            onFailed(-13008);
            return;
        }
        if (!ReaderConfig.isInitialized()) {
            onFailed(ReaderConfig.statusCode);
            return;
        }
        onStart();
        ReaderHolder holder = ReaderHolder.getInstance();
        int ret = holder.tcpInit();
        if (ret != 0) {
            onFailed(ret);
            return;
        }
        try {
            ReaderConfig.reqId = RandomIdUtils.createReqId();
            ret = holder.sendBizData(ReaderConfig.cid, ReaderConfig.reqId, CodecUtils.randomHex(32), System.currentTimeMillis(), "00");
            if (ret != 0) {
                onFailed(ret);
                return;
            }
            byte[] frame = CARD_READY;
            for (int i = 0; ; i++) {
                String reply = holder.tcpExchange(frame);
                if (!reply.startsWith("000000") || i == MAX_COMMANDS) {
                    onFailed(HttpClient.toCode(reply));
                    return;
                }
                if (reply.length() <= 8) {
                    break;
                }
                frame = card.transceive(CodecUtils.hexToBytes(reply.substring(8)));
                if (frame == null) {
                    onFailed(-53001);
                    return;
                }
            }
            ResponseData response = holder.sendAndParse(RESULT_REQUEST);
            if (response == null) {
                onFailed(-22003);
            } else if (!"00".equals(response.result)) {
                onFailed(HttpClient.toCode(response.result));
            } else {
                onSuccess(new VeltefenResult(ReaderConfig.reqId, response.identity));
            }
        } catch (Exception e) {
            Logger.logError(e);
            onFailed(-93001);
        }
    }
}
