/*
 * Reads the data groups of a travel document chip through JMRTD and sends them to a server. The
 * chip is reached over an NFC IsoDep link or through a socket card service driven by the app's
 * callback. The read tasks validate input, then call readCard directly or, in HTTP mode, after
 * fetchFirstData has obtained a token. readCard performs BAC, readPassport reads each group listed
 * in the SOD, and submitReadResult adds the SOD, an active-authentication signature and a request
 * id. It then posts over TCP (sendPayload) or HTTP (submitBusinessData). State lives in static
 * fields here and in ReaderConfig, and each read overwrites it.
 */
package com.veltefen.idocr.core;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.idocr.sdk.bean.BusinessDataRequest;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.TravelFirstRequest;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.OnHttpTravelListener;
import com.veltefen.idocr.sdk.listener.OnTravelFirstListener;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.AccessDeniedException;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅行证件读取类
 */
public class TravelReader extends TravelReaderBase {

    /**
     * Chooses the transport in readCard: true uses the NFC IsoDep link, false a SocketCardService
     * over the app callback. readNfcCard sets it true and CallbackReadTask sets it false.
     */
    public static boolean useNfc = true;
    /**
     * readCard creates a new service for each read. readPassport, parseDataGroup, submitReadResult
     * and mapCardError use it afterwards, so they depend on readCard having opened it.
     */
    public static PassportService passportService;
    /**
     * Hex of each data group from the latest read, written by parseDataGroup. A group the SOD does
     * not list keeps the previous read's value. A group refused by the card becomes empty.
     */
    public static String dg1Data = "";
    public static String dg2Data = "";
    public static String dg3Data = "";
    public static String dg4Data = "";
    public static String dg5Data = "";
    public static String dg6Data = "";
    public static String dg7Data = "";
    public static String dg8Data = "";
    public static String dg9Data = "";
    public static String dg10Data = "";
    public static String dg11Data = "";
    public static String dg12Data = "";
    public static String dg13Data = "";
    public static String dg14Data = "";
    public static String dg15Data = "";
    public static String dg16Data = "";
    /**
     * Hex of the SOD, filled by submitReadResult just before the result is sent.
     */
    public static String sodData = "";

    //首次交互成功后返回参数
    public TravelFirstRequest firstRequest;
    /**
     * When false, readPassport's loop and parseDataGroup both skip DG2.
     */
    public static boolean readPhoto;
    /**
     * Digest of document number, birth date and expiry date, set by the read tasks and passed to
     * openSession and requestFirstData.
     */
    public static String sessionKey;

    /**
     * Hex form of the result JSON as last prepared by submitBusinessData, before encryption.
     */
    public String payload;
    /**
     * Random request suffix made in fetchFirstData. submitBusinessData reuses it as the reqID
     * tail, so both HTTP calls carry the same id.
     */
    public String travelId;
    public static TravelReader instance;

    /**
     * Lazily creates the shared reader with double-checked locking. The outer test skips the lock
     * once an instance exists; the inner one stops two threads that both saw null from each
     * creating one.
     */
    public static TravelReader getInstance() {
        if (instance == null) {
            synchronized (TravelReader.class) {
                if (instance == null) {
                    instance = new TravelReader();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the result over TCP. It opens the channel and a session announcing the slice count,
     * then encrypts the JSON's hex form in 2000-character slices and exchanges them one at a time.
     * It returns 999 once every slice is acknowledged, and the channel or session code if either
     * fails. A rejected slice returns a parsed error code; any exception returns -1.
     */
    public final int sendPayload(String tcpConn, JSONObject DG) throws UnsupportedEncodingException {
        Logger.log(" tcpConn 16进制原串  length  " + tcpConn.length(), Logger.DETAIL);
        String tcpConn16 = CodecUtils.stringToHex(tcpConn);
        // num counts the full 2000-character slices, and the loop sends num + 1 slices. A
        // 4500-character hex string gives num 2 and slices 0–2000, 2000–4000 and 4000–4500.
        int base = 2000;
        int num = tcpConn16.length() / base;
        Logger.log(" tcpConn 16进制原串    " + tcpConn16, Logger.DETAIL);
        Logger.log(" tcpConn length    " + tcpConn16.length() + "   num  " + num, Logger.DETAIL);
        try {
            int ret = ReaderHolder.getInstance().tcpInit();
            if (ret != 0) {
                return ret;
            }
            // The random part pads the configured prefix to 32 characters, so a 4-character prefix
            // gets 28 hex digits.
            String random21 = ReaderConfig.reqIdPrefix + CodecUtils.randomHex(32 - ReaderConfig.reqIdPrefix.length());
            int re = HttpClient.getInstance().openSession(ReaderConfig.cid, ReaderConfig.reqId, random21, System.currentTimeMillis(), num, sessionKey);
            if (re == 0) {
                //获取随机16进制的数
                String random22 = ReaderConfig.reqIdPrefix + CodecUtils.randomHex(32 - ReaderConfig.reqIdPrefix.length());
                // The reqID put into DG here becomes part of the sent text, because tcpConn16 is
                // rebuilt from DG.toString() before slicing.
                DG.put("reqID", ReaderConfig.cid + ReaderConfig.reqId + random22);
                tcpConn16 = CodecUtils.stringToHex(DG.toString());
                for (int i = 0; i < num + 1; i++) {
                    String encryptStr;
                    int start = base * i;
                    if (i == num) {
                        encryptStr = tcpConn16.substring(start);
                    } else {
                        int end = base * (i + 1);
                        encryptStr = tcpConn16.substring(start, end);
                    }
                    Logger.log("  tcpConn   encryptStr 原文 :" + encryptStr, Logger.DETAIL);
                    String encryptStr2 = EIDReadCardJNI.getInstance().encryptJNI(encryptStr, 1, ReaderConfig.encryptKey);
                    // An encryption result shorter than 10 characters is taken as a numeric error
                    // code and returned before anything is sent.
                    if (encryptStr2.length() < 10) {
                        return Integer.parseInt(encryptStr2);
                    }
                    Logger.log(" tcpConn encryptStr " + i + " 输入 " + encryptStr2, Logger.DETAIL);
                    String resultStr = ReaderHolder.getInstance().tcpExchange(CodecUtils.hexToBytes(encryptStr2));
                    Logger.log(" tcpConn encryptStr 输出  " + resultStr, Logger.DETAIL);
                    // Each slice must be answered with '000000'. '22003' and '20002' are negated;
                    // other answers have every F turned into '-', so 'F2001' returns -2001. A
                    // non-numeric answer throws and yields -1.
                    if (!"000000".equals(resultStr)) {
                        if (resultStr.equals("22003") || resultStr.equals("20002")) {
                            resultStr = "-" + resultStr;
                        }
                        Logger.log(" 错误码  resultStr  datas1 " + resultStr, Logger.DETAIL);
                        return Integer.parseInt(resultStr.replaceAll("F", "-"));
                    }
                }
                Logger.log(" 循环完成    reCode   " + re, Logger.DETAIL);
                // The TCP request id is recorded only after the whole payload is accepted, and
                // submitReadResult reports it on success.
                ReaderConfig.tcpReqId = ReaderConfig.reqId;
                return 999;
            }
            return re;
        } catch (Exception e) {
            Logger.logError(e);
            return -1;
        }
    }

    /**
     * Maps a card exception to an SDK error code. A refused access (a wrong BAC key, security
     * status not satisfied) gives -93005, a lost connection -53001, an exception without a status
     * word -93001, and any other status word -93006.
     */
    public final int mapCardError(CardServiceException e) {
        int sw = e.getSW();
        // The checks run in this order, so a refused access reports -93005 even when the
        // connection is also lost.
        if (e instanceof AccessDeniedException || sw == 0x6300 || sw == 0x6982 || sw == 0x6986) {
            return -93005;
        } else if (passportService != null && passportService.isConnectionLost(e)) {
            return -53001;
        } else if (sw == CardServiceException.SW_NONE) {
            return -93001;
        }
        return -93006;
    }

    /**
     * Reads one elementary file completely and returns it as hex. If the card refuses it with a
     * CardServiceException, it returns an empty string. Other IOExceptions propagate to the
     * caller.
     */
    public final String readDataFile(PassportService service, short fid) throws IOException {
        String dgData;
        try {
            InputStream inputStream = service.getInputStream(fid);
            dgData = CodecUtils.streamToHex(inputStream);
            // The stream is closed once read. When getInputStream returned null, the result is set
            // to empty.
            if (inputStream != null) {
                inputStream.close();
            } else {
                dgData = "";
            }
        } catch (CardServiceException e) {
            dgData = "";
            Logger.logError(e);
        }
        return dgData;
    }


    /**
     * Reads the data groups the SOD lists and, unless a required group comes back empty, submits
     * them. mapCardError maps card failures, and the result is reported through the HTTP or plain
     * failure path. Any other exception reports -93001.
     */
    public final void readPassport() {
        JSONObject json = new JSONObject();
        JSONObject DG = new JSONObject();
        int ret = -93001;
        try {
            InputStream inputStream = passportService.getInputStream(PassportService.EF_SOD);
            SODFile sOData = new SODFile(inputStream);
            //查看一共选择了多少个文件
            Logger.log("  SODFile sodFile  " + sOData.toString(), Logger.DETAIL);
            // The map's keys are the data group numbers the SOD covers, and only those groups are
            // read.
            Map hashMap = sOData.getDataGroupHashes();
            Set keys = hashMap.keySet();
            if (keys != null) {
                List<Integer> listsod = new ArrayList<>();
                listsod.addAll(keys);
                //将DG15、DG11移到最前面读取
                if (listsod.contains(11)) {
                    for (int i = 0; i < listsod.size(); i++) {
                        int num = listsod.get(i);
                        if (num == 11) {
                            listsod.remove(i);
                            break;
                        }
                    }
                    listsod.add(0, 11);
                }
                if (listsod.contains(15)) {
                    for (int i = 0; i < listsod.size(); i++) {
                        int num = listsod.get(i);
                        if (num == 15) {
                            listsod.remove(i);
                            break;
                        }
                    }
                    listsod.add(0, 15);
                }
                Logger.log("SODFile sodFile  " + listsod.toString(), Logger.DETAIL);
                for (int key : listsod) {
                    byte[] value = (byte[]) hashMap.get(key);
                    Logger.log("  SODFile key  " + key + "  value " + CodecUtils.bytesToHex(value), Logger.DETAIL);
                    // Without photo reading DG2 is never read or flagged, so the stop check below
                    // never fires for it.
                    if (key == 2 && !readPhoto) {
                        continue;
                    }
                    parseDataGroup(key, json, DG);
                    // parseDataGroup has already reported an empty DG1 or DG2, so the read ends
                    // here without submitting and without a second report.
                    if ("0".equals(DG.optString("dg1_str")) || "0".equals(DG.optString("dg2_str"))) {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        return;
                    }
                }
            }
            Logger.log(" sod json  all  " + json.toString(), Logger.DETAIL);
            // The presence flags ('1' read, '0' empty) are published to ReaderConfig before the
            // data goes out.
            ReaderConfig.dgFlags = DG;
            submitReadResult(json);
            if (inputStream != null) {
                inputStream.close();
            }
            return;
        } catch (CardServiceException e) {
            // Card errors get a specific code. The empty catch below leaves ret at -93001 for any
            // other exception, including those from submitReadResult.
            ret = mapCardError(e);
        } catch (Exception e) {
        }
        // ret is never 0 here, because it starts at -93001 and mapCardError returns only negative
        // codes, so every path reaching this point reports a failure.
        if (ret != 0) {
            // HTTP mode also uploads monitor data through reportHttpError; TCP mode only calls
            // onFailed.
            if (ReaderConfig.useHttp) {
                reportHttpError(ret);
            } else {
                onFailed(ret);
            }
        }
    }

    /**
     * Reports a failure in HTTP mode: onFailed first, then the code is uploaded as monitor data
     * with "1". Any exception from either step is swallowed.
     */
    public final void reportHttpError(int ret) {
        try {
            Logger.log("ExceptionHTTP发送错误码", Logger.DETAIL);
            onFailed(ret);
            ReaderHolder.getInstance().uploadMonitorData(ret, "1");
        } catch (Exception e) {
        }
    }

    /**
     * Reads data group key, stores its hex in json under 'dgN_str', and stores a presence flag
     * ('1' non-empty, '0' empty) in DG under the same name. Keys outside 1–16 do nothing.
     * IOExceptions from readDataFile propagate to readPassport.
     */
    public final void parseDataGroup(int key, JSONObject json, JSONObject DG) throws IOException, JSONException {
        String dgKey;
        switch (key) {
            case 1:
                dg1Data = readDataFile(passportService, PassportService.EF_DG1);
                json.put("dg1_str", dg1Data);
                DG.put("dg1_str", TextUtils.isEmpty(dg1Data) ? "0" : "1");
                // Only DG1, and DG2 when photos are requested, count as required. An empty result
                // reports -93001, and readPassport then stops before submission.
                if(TextUtils.isEmpty(dg1Data)) {
                    if(ReaderConfig.useHttp) {
                        reportHttpError(-93001);
                    } else {
                        onFailed(-93001);
                    }
                }
                break;
            case 2:
                // Without photo reading, key 2 reads and flags nothing.
                if (readPhoto) {
                    dg2Data = readDataFile(passportService, PassportService.EF_DG2);
                    json.put("dg2_str", dg2Data);
                    DG.put("dg2_str", TextUtils.isEmpty(dg2Data) ? "0" : "1");
                    if(TextUtils.isEmpty(dg2Data)) {
                        if(ReaderConfig.useHttp) {
                            reportHttpError(-93001);
                        } else {
                            onFailed(-93001);
                        }
                    }
                }
                break;
            // DG3 to DG16 are optional: an empty result only sets the flag to '0', and the read
            // goes on.
            case 3:
                dg3Data = readDataFile(passportService, PassportService.EF_DG3);
                json.put("dg3_str", dg3Data);
                String valueDg3 = TextUtils.isEmpty(dg3Data) ? "0" : "1";
                dgKey = "dg3_str";
                DG.put(dgKey, valueDg3);
                break;
            case 4:
                dg4Data = readDataFile(passportService, PassportService.EF_DG4);
                json.put("dg4_str", dg4Data);
                String valueDg4 = TextUtils.isEmpty(dg4Data) ? "0" : "1";
                dgKey = "dg4_str";
                DG.put(dgKey, valueDg4);
                break;
            case 5:
                dg5Data = readDataFile(passportService, PassportService.EF_DG5);
                json.put("dg5_str", dg5Data);
                String valueDg5 = TextUtils.isEmpty(dg5Data) ? "0" : "1";
                dgKey = "dg5_str";
                DG.put(dgKey, valueDg5);
                break;
            case 6:
                dg6Data = readDataFile(passportService, PassportService.EF_DG6);
                json.put("dg6_str", dg6Data);
                String valueDg6 = TextUtils.isEmpty(dg6Data) ? "0" : "1";
                dgKey = "dg6_str";
                DG.put(dgKey, valueDg6);
                break;
            case 7:
                dg7Data = readDataFile(passportService, PassportService.EF_DG7);
                json.put("dg7_str", dg7Data);
                String valueDg7 = TextUtils.isEmpty(dg7Data) ? "0" : "1";
                dgKey = "dg7_str";
                DG.put(dgKey, valueDg7);
                break;
            case 8:
                dg8Data = readDataFile(passportService, PassportService.EF_DG8);
                json.put("dg8_str", dg8Data);
                String valueDg8 = TextUtils.isEmpty(dg8Data) ? "0" : "1";
                dgKey = "dg8_str";
                DG.put(dgKey, valueDg8);
                break;
            case 9:
                dg9Data = readDataFile(passportService, PassportService.EF_DG9);
                json.put("dg9_str", dg9Data);
                String valueDg9 = TextUtils.isEmpty(dg9Data) ? "0" : "1";
                dgKey = "dg9_str";
                DG.put(dgKey, valueDg9);
                break;
            case 10:
                dg10Data = readDataFile(passportService, PassportService.EF_DG10);
                json.put("dg10_str", dg10Data);
                String valueDg10 = TextUtils.isEmpty(dg10Data) ? "0" : "1";
                dgKey = "dg10_str";
                DG.put(dgKey, valueDg10);
                break;
            case 11:
                dg11Data = readDataFile(passportService, PassportService.EF_DG11);
                json.put("dg11_str", dg11Data);
                String valueDg11 = TextUtils.isEmpty(dg11Data) ? "0" : "1";
                dgKey = "dg11_str";
                DG.put(dgKey, valueDg11);
                break;
            case 12:
                dg12Data = readDataFile(passportService, PassportService.EF_DG12);
                json.put("dg12_str", dg12Data);
                String valueDg12 = TextUtils.isEmpty(dg12Data) ? "0" : "1";
                dgKey = "dg12_str";
                DG.put(dgKey, valueDg12);
                break;
            case 13:
                dg13Data = readDataFile(passportService, PassportService.EF_DG13);
                json.put("dg13_str", dg13Data);
                String valueDg13 = TextUtils.isEmpty(dg13Data) ? "0" : "1";
                dgKey = "dg13_str";
                DG.put(dgKey, valueDg13);
                break;
            case 14:
                dg14Data = readDataFile(passportService, PassportService.EF_DG14);
                json.put("dg14_str", dg14Data);
                String valueDg14 = TextUtils.isEmpty(dg14Data) ? "0" : "1";
                dgKey = "dg14_str";
                DG.put(dgKey, valueDg14);
                break;
            case 15:
                dg15Data = readDataFile(passportService, PassportService.EF_DG15);
                json.put("dg15_str", dg15Data);
                String valueDg15 = TextUtils.isEmpty(dg15Data) ? "0" : "1";
                dgKey = "dg15_str";
                DG.put(dgKey, valueDg15);
                break;
            case 16:
                dg16Data = readDataFile(passportService, PassportService.EF_DG16);
                json.put("dg16_str", dg16Data);
                String valueDg16 = TextUtils.isEmpty(dg16Data) ? "0" : "1";
                dgKey = "dg16_str";
                DG.put(dgKey, valueDg16);
                break;
        }
    }


    /**
     * Each call starts a new thread, so card I/O and network calls run off the caller's thread.
     */
    public final void startNfcRead(final Tag tag, final String idNum, final String birthDate, final String expiryDate) {
        new Thread(new NfcReadTask(this, tag, idNum, birthDate, expiryDate)).start();
    }


    /**
     * 读取nfc
     *
     * @param tag        Tag
     * @param idNum      证件号
     * @param birthDate  出生日期
     * @param expiryDate 到期日期
     */
    @SuppressLint("MissingPermission")
    public void readNfcCard(final Tag tag, final String idNum, final String birthDate, final String expiryDate, final boolean readPhoto) {
        // Resets the shared result state before the worker starts, since NfcReadTask does not
        // reset it. useNfc = true makes readCard use the IsoDep link.
        ReaderConfig.lastResult = null;
        ReaderConfig.nfcMode = true;
        ReaderConfig.completed = false;
        ReaderConfig.startTime = System.currentTimeMillis();
        useNfc = true;
        TravelReader.readPhoto = readPhoto;
        startNfcRead(tag, idNum, birthDate, expiryDate);
    }

    /**
     * 回调模式读取
     *
     * @param callBack   回调
     * @param idNum      证件号
     * @param birthDate  出生日期
     * @param expiryDate 到期日期
     */
    public void readTravelCard(final VelteFenReadCardCallBack callBack, final String idNum, final String birthDate, final String expiryDate, final boolean readPhoto) {
        // Only starts the worker thread. CallbackReadTask resets the shared state, validates the
        // inputs and sets useNfc to false itself.
        Logger.log("readTravel 调用到了 callback" + callBack, Logger.MAIN);
        new Thread(new CallbackReadTask(this, callBack, idNum, birthDate, expiryDate, readPhoto)).start();
    }


    /**
     * 向server端请求返回首条数据
     *
     * @param listener 回调
     */
    public final void fetchFirstData(final OnTravelFirstListener listener) throws UnsupportedEncodingException {
        // travelId is the prefix padded with random hex to 32 characters. It is kept in the field
        // because submitBusinessData builds its reqID from the same value.
        travelId = ReaderConfig.reqIdPrefix + CodecUtils.randomHex(32 - ReaderConfig.reqIdPrefix.length());
        // The id sent is cid, then reqId, then travelId, joined without separators.
        String firstData = ReaderConfig.cid + ReaderConfig.reqId + travelId;
        Logger.log("travelId:" + firstData, Logger.DETAIL);
        HttpClient.getInstance().requestFirstData(firstData, sessionKey, new ResponseListener() {
            @Override
            public void onFailure(String desc) {
                listener.onTravelFailed(desc);
            }

            @Override
            public void onSuccess(String desc, String data) {
                Logger.log("firstData_onSuccess" + data, Logger.DETAIL);
                try {
                    JSONObject firstJSON = new JSONObject(data);
                    TravelFirstRequest firstData = new TravelFirstRequest();
                    firstData.setResult(firstJSON.optString("result"));
                    firstData.setResult_detail(firstJSON.optString("result_detail"));
                    firstData.setToken(firstJSON.optString("token"));
                    // Only result '00' counts as success. Otherwise result_detail becomes the
                    // failure description, which the first-data listeners parse as an error code.
                    if (firstData.getResult().equals("00")) {
                        listener.onReadTravelSuccess(firstData);
                    } else {
                        listener.onTravelFailed(firstData.getResult_detail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTravelFailed("-93001");
                }
            }
        });
    }

    /**
     * 提交读卡结果
     *
     * @param json json
     */
    public final void submitReadResult(JSONObject json) throws IOException, JSONException {
        // The SOD is read from the card again and sent as sod_str with the data groups.
        sodData = readDataFile(passportService, PassportService.EF_SOD);
        json.put("sod_str", sodData);
        json.put("cid", ReaderConfig.cid);
        json.put("biz_time", System.currentTimeMillis());
        // This reqID gets a fresh random tail. sendPayload or submitBusinessData replaces it
        // before sending.
        String random16 = ReaderConfig.reqIdPrefix + CodecUtils.randomHex(32 - ReaderConfig.reqIdPrefix.length());
        json.put("reqID", ReaderConfig.cid + ReaderConfig.reqId + random16);
        // Active authentication: the chip signs a fresh 8-byte challenge. doActiveAuth returns
        // null if the card refuses, and the challenge and signature both go out as hex under
        // check_sign.
        byte[] checkChal = generateChallenge();
        byte[] checkSignature = doActiveAuth(passportService, checkChal, null);
        Logger.log("  addStr  15 sign   " + checkSignature, Logger.DETAIL);
        //授权校验数据
        String checkChallenge = CodecUtils.bytesToHex(checkChal);
        String checkSign = CodecUtils.bytesToHex(checkSignature);
        JSONObject sign = new JSONObject();
        sign.put("challenge", checkChallenge);
        sign.put("signature", checkSign);
        json.put("check_sign", sign);
        Logger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + json.toString(), Logger.DETAIL);
        long startTime = System.currentTimeMillis();
        // TCP mode passes the same JSON object as text and as DG, so sendPayload can rewrite its
        // reqID. The outcome is also sent as an SD request, whose result is only logged.
        if (!ReaderConfig.useHttp) {
            int ret = sendPayload(json.toString(), json);
            Logger.log("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - startTime) + "ms", Logger.DETAIL);
            Logger.log("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + ret + "   treqID  " + ReaderConfig.tcpReqId, Logger.DETAIL);
            Logger.log("result:" + ReaderHolder.getInstance().sendSdRequest(ret, "1"), Logger.DETAIL);
            // sendPayload returns 999 when every slice is accepted. Zero and negative codes go to
            // handleTcpError.
            if (ret > 0) {
                Logger.log("---------------读卡成功------------------", Logger.MAIN);
                onSuccess(new VeltefenResult(ReaderConfig.tcpReqId));
            } else {
                Logger.log("---------------读卡失败------------------ret=" + ret, Logger.MAIN);
                handleTcpError(ret);
            }
        } else {
            // HTTP mode reports success with the request id that submitBusinessData took from the
            // server reply, plus the identity data when the server returned it.
            submitBusinessData(json, new OnHttpTravelListener() {
                @Override
                public void onReadTravelSuccess(TravelIdentityBean travelIdentityBean) {
                    Logger.log("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - startTime) + "ms", Logger.DETAIL);
                    // 999 is uploaded as the monitor code of a successful read, the same value
                    // sendPayload returns on success.
                    ReaderHolder.getInstance().uploadMonitorData(999, "1");
                    Logger.log("---------------读卡成功------------------", Logger.MAIN);
                    Logger.log(" businessData_reqid:" + ReaderConfig.reqId, Logger.DETAIL);
                    if (travelIdentityBean != null) {
                        TravelReader.this.onSuccess(new VeltefenResult(ReaderConfig.reqId, travelIdentityBean));
                    } else {
                        TravelReader.this.onSuccess(new VeltefenResult(ReaderConfig.reqId));
                    }
                }

                @Override
                public void onTravelFailed(String desc) {
                    Logger.log("---------------读卡失败------------------ret=" + desc, Logger.MAIN);
                    try {
                        // Server descriptions such as 'F30001' become -30001. Anything unparsable,
                        // null included, reports -93001.
                        if (desc.startsWith("F")) {
                            desc = desc.replace("F", "-");
                        } else if (desc.startsWith("f")) {
                            desc = desc.replace("f", "-");
                        }
                        reportHttpError(Integer.parseInt(desc));
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportHttpError(-93001);
                    }
                }
            });
        }
    }

    /**
     * 提交DG数据
     *
     * @param json json
     */
    public final void submitBusinessData(JSONObject json, final OnHttpTravelListener listener) throws UnsupportedEncodingException {
        // Needs the first-data reply: its result and result_detail decide whether data is sent. On
        // the sending path, the JSON is hex-encoded, encrypted and posted. The reply is then
        // decrypted into a TravelIdentityBean, or null, for the listener.
        payload = CodecUtils.stringToHex(json.toString());
        // A missing first-data reply fails with '-93001' before anything is sent.
        if (firstRequest == null) {
            listener.onTravelFailed("-93001");
            return;
        }
        if (firstRequest.getResult().equals("00")) {
            String resultDetail = firstRequest.getResult_detail();
            String token = firstRequest.getToken();
            // The token is saved to preferences whenever the first reply succeeded, even if no
            // data is sent afterwards.
            PreferenceStore.putPreference(ReaderConfig.context, PreferenceStore.travelTokenKey, firstRequest.getToken());
            // Data is sent only when result_detail starts with '000000'. Otherwise this method
            // returns without calling the listener.
            if (!TextUtils.isEmpty(resultDetail) && resultDetail.startsWith("000000")) {
                HttpClient.getInstance().handleFirstResult(resultDetail);
                try {
                    Logger.log(" businessData_reqid:" + ReaderConfig.cid + ReaderConfig.reqId + travelId, Logger.DETAIL);
                    // The reqID becomes cid + reqId + travelId, the id already sent with the
                    // first-data request, and the payload is re-encoded. If this fails, the
                    // earlier payload is kept.
                    json.put("reqID", ReaderConfig.cid + ReaderConfig.reqId + travelId);
                    payload = CodecUtils.stringToHex(json.toString());
                } catch (Exception e) {
                }
                // The hex payload is encrypted with ReaderConfig.encryptKey, and the output goes
                // into business_data unchanged.
                final String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(payload, 1, ReaderConfig.encryptKey);
                Logger.log("encryptStr  " + encryptStr, Logger.DETAIL);
                Logger.log("encryptStr  length  " + encryptStr.length(), Logger.DETAIL);
                BusinessDataBean dataBean = new BusinessDataBean();
                dataBean.setBusiness_data(encryptStr);
                dataBean.setBiz_time(TimeUtils.formatTime(System.currentTimeMillis()));
                dataBean.setFlag("01");
                dataBean.setToken(token);
                dataBean.setVersion("");
                Logger.log("businessData  data  " + dataBean.toString(), Logger.DETAIL);
                BusinessDataClient.submit(dataBean, new ResponseListener() {
                    @Override
                    public void onFailure(String desc) {
                        listener.onTravelFailed(desc);
                    }

                    @Override
                    public void onSuccess(String desc, String data) {
                        Logger.log(" businessData_onSuccess:" + data, Logger.DETAIL);
                        JSONObject firstJSON;
                        BusinessDataRequest businessData = null;
                        try {
                            // picture1, picture2 and resultInfo are copied only when non-empty. A
                            // parse error reports '-93001' and returns.
                            firstJSON = new JSONObject(data);
                            businessData = new BusinessDataRequest();
                            businessData.setResult(firstJSON.optString("result"));
                            businessData.setResult_detail(firstJSON.optString("result_detail"));
                            businessData.setReqid(firstJSON.optString("reqid"));
                            if (!TextUtils.isEmpty(firstJSON.optString("picture1"))) {
                                businessData.setPicture1(firstJSON.optString("picture1"));
                            }
                            if (!TextUtils.isEmpty(firstJSON.optString("picture2"))) {
                                businessData.setPicture2(firstJSON.optString("picture2"));
                            }
                            if (!TextUtils.isEmpty(firstJSON.optString("resultInfo"))) {
                                businessData.setResultInfo(firstJSON.optString("resultInfo"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onTravelFailed("-93001");
                            return;
                        }
                        JSONObject o = null;
                        Logger.log(" businessData_data:" + businessData, Logger.DETAIL);
                        // businessData is set here, since a JSON parse failure has already been
                        // reported above.
                        if (businessData.getResult().equals("00")) {
                            // The server's reqid is decrypted and turned from bytes into text.
                            // Below, its first cid-length characters are stripped to get the new
                            // request id.
                            byte[] decodeByte = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getReqid(), 0);
                            String reqId = null;
                            try {
                                String reqIdStr = CodecUtils.bytesToHex(decodeByte);
                                reqId = CodecUtils.hexToString(reqIdStr);
                                //启用地址校验
                                if(ReaderConfig.needAddress) {
                                    // With address checking on, two characters of the decrypted id
                                    // become tagAddress, but only when the id is longer than 30
                                    // characters. They are positions 25–26 for a 7-character cid
                                    // and 38–39 otherwise.
                                    if (!TextUtils.isEmpty(reqId) && reqId.length() > 30) {
                                        ReaderConfig.tagAddress = ReaderConfig.cid.length() == 7 ? reqId.substring(25, 27) : reqId.substring(38, 40);
                                        Logger.log("tag_address" + ReaderConfig.tagAddress, Logger.DETAIL);
                                    }
                                }
                                Logger.log(" businessData_reqid:" + reqId, Logger.DETAIL);
                                // With resultInfo present, it is decrypted and parsed into the
                                // identity bean. Without it, the listener gets null and only the
                                // request id changes.
                                if (!TextUtils.isEmpty(businessData.getResultInfo())) {
                                    //解密businessData.getResultInfo()
                                    byte[] resultInfoDecrypt = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getResultInfo(), 0);
                                    String resultInfoData = CodecUtils.hexToString(CodecUtils.bytesToHex(resultInfoDecrypt));
                                    Logger.log(" businessData_resultData:" + resultInfoData, Logger.DETAIL);
                                    TravelIdentityBean travelIdentityBean = null;
                                    try {
                                        // If the decrypted text is not JSON, the bean stays null,
                                        // setPicture below throws, and the outer catch reports
                                        // '-93001'. A missing checkMRTD object leaves the bean
                                        // filled but without it.
                                        o = new JSONObject(resultInfoData);
                                        //旅行证件信息
                                        travelIdentityBean = new TravelIdentityBean();
                                        travelIdentityBean.setClassify(o.optString("classify"));
                                        travelIdentityBean.setIdType(o.optString("idType"));
                                        travelIdentityBean.setIdnum(o.optString("idnum"));
                                        travelIdentityBean.setEnName(o.optString("enName"));
                                        travelIdentityBean.setName(o.optString("name"));
                                        travelIdentityBean.setSex(o.optString("sex"));
                                        travelIdentityBean.setCountryCode(o.optString("countryCode"));
                                        travelIdentityBean.setNationality(o.optString("Nationality"));
                                        travelIdentityBean.setBirthDate(o.optString("birthDate"));
                                        travelIdentityBean.setBeginTime(o.optString("beginTime"));
                                        travelIdentityBean.setEndTime(o.optString("endTime"));
                                        travelIdentityBean.setSigningOrganization(o.optString("signingOrganization"));
                                        travelIdentityBean.setPersonalNumber(o.optString("PersonalNumber"));
                                        travelIdentityBean.setAddress(o.optString("address"));
                                        travelIdentityBean.setSigningTimes(o.optString("signingTimes"));
                                        travelIdentityBean.setOtherIdNum(o.optString("otherIdNum"));
                                        travelIdentityBean.setOtherName(o.optString("otherName"));
                                        travelIdentityBean.setMachineReadCode(o.optString("MachineReadCode"));
                                        travelIdentityBean.setSigningTimes(o.optString("signingTimes"));
                                        TravelIdentityBean.CheckMRTDBean checkMRTDBean = new TravelIdentityBean.CheckMRTDBean();
                                        JSONObject checkMRTD = o.getJSONObject("checkMRTD");
                                        checkMRTDBean.setResult_issuer(checkMRTD.optString("result_issuer"));
                                        checkMRTDBean.setResult_paper(checkMRTD.optString("result_paper"));
                                        checkMRTDBean.setResult_data(checkMRTD.optString("result_data"));
                                        checkMRTDBean.setResult_chip(checkMRTD.optString("result_chip"));
                                        travelIdentityBean.setCheckMRTD(checkMRTDBean);
                                    } catch (JSONException e) {
                                    }
                                    // picture1 is decrypted and Base64-encoded without line
                                    // breaks, then picture2 is appended as received. The combined
                                    // text becomes the bean's picture.
                                    if (!TextUtils.isEmpty(businessData.getPicture1())) {
                                        String picture1Base64 = Base64.encodeToString(EIDReadCardJNI.getInstance().SM4DecryptJNI(businessData.getPicture1(), 0), Base64.NO_WRAP);
                                        businessData.setPicture1(picture1Base64 + businessData.getPicture2());
                                    }
                                    travelIdentityBean.setPicture(businessData.getPicture1());
                                    // The stripped prefix depends on the cid length. With a
                                    // 7-character cid, 'ABCDEFG12345' leaves reqId '12345'; with a
                                    // 20-character cid, the first 20 characters go. Other lengths
                                    // keep the old reqId.
                                    if (ReaderConfig.cid.length() == 7) {
                                        ReaderConfig.reqId = reqId.substring(7);
                                    } else if (ReaderConfig.cid.length() == 20) {
                                        ReaderConfig.reqId = reqId.substring(20);
                                    }
                                    listener.onReadTravelSuccess(travelIdentityBean);
                                } else {
                                    if (ReaderConfig.cid.length() == 7) {
                                        ReaderConfig.reqId = reqId.substring(7);
                                    } else if (ReaderConfig.cid.length() == 20) {
                                        ReaderConfig.reqId = reqId.substring(20);
                                    }
                                    listener.onReadTravelSuccess(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onTravelFailed("-93001");
                            }
                        } else {
                            // A business reply other than '00' passes its result_detail to the
                            // listener as the failure description.
                            listener.onTravelFailed(businessData.getResult_detail());
                        }
                    }
                });
            }
        } else {
            // A first-data reply other than '00' fails here with its result_detail, and nothing is
            // sent.
            listener.onTravelFailed(firstRequest.getResult_detail());
        }
    }

    /**
     * 校验输入参数
     *
     * @param idNum      idNum
     * @param birthDate  birthDate
     * @param expiryDate expiryDate
     * @return result
     */
    public final boolean validateInputs(String idNum, String birthDate, String expiryDate) {
        // Blank inputs report -13008 and format errors -13009. Null arguments throw at trim() and
        // are reported by the calling task's catch. For example, birthDate '9001' passes the blank
        // check but fails the 6-character rule and reports -13009.
        if (TextUtils.isEmpty(idNum.trim()) || TextUtils.isEmpty(birthDate.trim()) || TextUtils.isEmpty(expiryDate.trim())) {
            onFailed(-13008);
            return false;
        } else {
            // Dates must be exactly 6 characters and pass isValidDate. The number must have at
            // most 20 characters and pass isValidIdNumber. The length checks use the untrimmed
            // strings, so ' 900101' with a leading space fails.
            if (birthDate.length() != 6 || expiryDate.length() != 6 || idNum.length() > 20 ||
                    !InputValidator.isValidDate(birthDate) || !InputValidator.isValidDate(expiryDate) || !InputValidator.isValidIdNumber(idNum)) {
                onFailed(-13009);
                return false;
            }
        }
        return true;
    }

    /**
     * 主动认证
     *
     * @param service   service
     * @param challenge challenge
     * @param publicKey pbKey
     * @return result
     */
    public byte[] doActiveAuth(PassportService service, byte[] challenge, PublicKey publicKey) throws IOException {
        // Runs active authentication on the chip with the given challenge and returns its raw
        // response. DG15's stream is opened first and closed in finally, and its data is not read
        // here.
        InputStream in = null;
        try {
            in = service.getInputStream(PassportService.EF_DG15);
            byte[] response = service.doAA(publicKey, "", "", challenge).getResponse();
            return response;
        } catch (CardServiceException e) {
            Logger.logError(e);
        } catch (Exception e) {
            Logger.logError(e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return null;
    }

    /**
     * TCP错误
     *
     * @param errorCode 错误码
     */
    public final void handleTcpError(int errorCode) {
        // Reports a TCP failure: onFailed first, then a fresh TCP channel and a session with zero
        // slices are opened. The error code is then sent as an SD request, and every exception is
        // swallowed.
        try {
            Logger.log("ExceptionTCP发送错误码", Logger.DETAIL);
            onFailed(errorCode);
            int re0 = ReaderHolder.getInstance().tcpInit();
            if (re0 == 0) {
                String random21 = ReaderConfig.reqIdPrefix + CodecUtils.randomHex(32 - ReaderConfig.reqIdPrefix.length());
                int re = 0;
                try {
                    // If openSession throws, re stays 0 and the SD request is still sent.
                    re = HttpClient.getInstance().openSession(ReaderConfig.cid, ReaderConfig.reqId, random21, System.currentTimeMillis(), 0, sessionKey);
                } catch (Exception e) {
                }
                if(re == 0) {
                    Logger.log("result" + ReaderHolder.getInstance().sendSdRequest(errorCode, "1"), Logger.DETAIL);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 读卡
     *
     * @param idNum      idNum
     * @param birthDate  birthDate
     * @param expiryDate expiryDate
     */
    public final void readCard(String idNum, String birthDate, String expiryDate) {
        // Opens the card over the transport chosen by useNfc and performs BAC with a key built
        // from document number, birth date and expiry date. It then hands over to readPassport,
        // which reports its own outcome. Errors before that point are mapped and reported here.
        int ret = -93001;
        try {
            Logger.log(useNfc ? "travel_nfc模式" : "travel_回调模式", Logger.MAIN);
            CardService cardService;
            // NFC mode wraps the IsoDep connection that NfcReadTask opened. Callback mode routes
            // card commands through the app's callback via SocketCardService.
            if (useNfc) {
                cardService = CardService.getInstance(NfcManager.isoDep);
            } else {
                cardService = new SocketCardService(ReaderConfig.readCardCallBack);
            }
            Logger.log("idnum length " + (idNum == null ? 0 : idNum.length()), Logger.MAIN);
            Logger.log("dirth length " + (birthDate == null ? 0 : birthDate.length()), Logger.MAIN);
            Logger.log("date length " + (expiryDate == null ? 0 : expiryDate.length()), Logger.MAIN);
            // A new PassportService is built for each read and stored in the static field the
            // later steps use. It is opened and the passport applet selected before BAC.
            passportService = new PassportService(cardService, 256, 239, true, false);
            passportService.open();
            passportService.sendSelectApplet(false);
            BACKey bac = new BACKey(idNum, birthDate, expiryDate);
            Log.e("=开始读卡==11", "new BACKey");
            // BAC must succeed before any file can be read. Its CardServiceException is mapped by
            // mapCardError below.
            passportService.doBAC(bac);
            // readPassport reports its own failures, so returning here keeps them from being
            // reported twice.
            readPassport();
            return;
        } catch (CardServiceException e) {
            ret = mapCardError(e);
        } catch (Exception e) {
        }
        // ret is never 0 here, so every error before readPassport is reported, through
        // reportHttpError in HTTP mode.
        if (ret != 0) {
            if (ReaderConfig.useHttp) {
                reportHttpError(ret);
            } else {
                onFailed(ret);
            }
        }
    }


    /**
     * Makes the 8-byte active-authentication challenge from SecureRandom, so each submission signs
     * a new value.
     */
    public final byte[] generateChallenge() {
        byte[] challenge = new byte[8];
        Random random = new SecureRandom();
        random.nextBytes(challenge);
        return challenge;
    }
}
