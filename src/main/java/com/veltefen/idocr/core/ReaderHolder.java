/*
 * Sends card-reader requests over a single TCP socket and reads the replies. The socket and its
 * streams live in a lazily created shared instance. tcpInit must open the connection first; the
 * send methods then write a frame, read the reply and turn it into a string or parsed data, and
 * closeTcpSocket closes everything. Much of the request content comes from the static fields of
 * ReaderConfig, and the send methods also write to them: reqId is rewritten and tagAddress is
 * updated from replies. Failures come back as codes: -20001 when connecting fails, -22003 for
 * other I/O errors.
 */
package com.veltefen.idocr.core;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class ReaderHolder {
    public Socket socket;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;
    public static ReaderHolder instance;

    /**
     * The instance is created on the first call while holding the class lock, and every later call
     * returns that same instance.
     */
    public static ReaderHolder getInstance() {
        if (instance == null) {
            synchronized (ReaderHolder.class) {
                if (instance == null) {
                    instance = new ReaderHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the business request as one hex string and sends it through sendAndReceive. It
     * returns 0 when the reply starts with "000000"; otherwise it turns the reply into a negative
     * or numeric code.
     */
    public int sendBizData(String cid, String reqId, String rand, long curtime, String errkey) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();

        // Fields are appended in a fixed order, because the frame is a flat hex string with no
        // separators between fields.
        sb.append("04");

        String strP = EIDReadCardJNI.getInstance().encryptJNI("", 2, ReaderConfig.cipherMode);
        sb.append(strP);
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

        String joined = cid + reqId + rand;
        joined = CodecUtils.stringToHex(joined);
        sb.append(joined);

        sb.append(TimeUtils.formatTime(curtime));     //  curtime

        sb.append("0");

        sb.append("0");
        sb.append(ReaderConfig.cardFlag);

        sb.append(errkey);

        sb.append("0000");

        Logger.log("timo  didtime" + ReaderConfig.didTime, Logger.DEBUG);

        sb.append(ReaderConfig.didTime);

        sb.append(CodecUtils.stringToHex(ReaderConfig.deviceSn)); //deviceID

        // When there is no MAC address, a fixed constant is used instead. Both branches end with
        // "0".
        if (TextUtils.isEmpty(ReaderConfig.macAddress)) {
            sb.append("46464646464646464646464646464646464646460"); //无mac地址
        } else {
            sb.append(ReaderConfig.macAddress + "0"); //有mac地址
        }

        sb.append(ReaderConfig.getExtraInfo());

        Logger.log("  timo   sendBizData     sb    " + sb.toString(), Logger.DEBUG);

        String st = sendAndReceive(CodecUtils.hexToBytes(sb.toString()));

        Logger.log("     sendBizData     sb retu   " + st, Logger.DEBUG);

        // Any reply beginning with "000000" counts as success, whatever follows it.
        if (!TextUtils.isEmpty(st) && st.startsWith("000000")) {
            return 0;
        }

        // These two bare codes get a minus sign, so they come back negative, the same as the codes
        // sendAndReceive produces itself.
        if (st.equals("22003") || st.equals("20002")) {
            st = "-" + st;
        }
        Logger.log(" 错误码  resultStr  2 " + st, Logger.DEBUG);
        // Every "F" becomes "-" before parsing, so "F20001" gives -20001. A reply that is empty or
        // still not numeric gives -1.
        st = st.replaceAll("F", "-");
        try {
            return Integer.parseInt(st);
        } catch (NumberFormatException e) {
            Logger.log("sendBizData parse:" + e.getMessage(), Logger.DEBUG);
            return -1;
        }
    }

    /**
     * Sends encrypted monitor data over the socket and reads at most 10 reply bytes, which it
     * discards. The return value is always an empty string, including when cipherMode equals
     * skipCipherMode, in which case nothing is sent.
     */
    public String sendSdRequest(int idinfoerrkey, String cardFlag) {

        if ((ReaderConfig.cipherMode == ReaderConfig.skipCipherMode)) {

            return "";
        }

        String encrypted = null;
        String strRet = "";
        try {

            // Elapsed time is taken before startTime is rewritten a few lines below, so it uses
            // the original start value.
            long elapsed = System.currentTimeMillis() - ReaderConfig.startTime;

            Logger.log("  sendSD  mreqid = " + ReaderConfig.reqId, Logger.DEBUG);

            // When the 40-character reqId and a tag address are both present, characters 18 and 19
            // are replaced by tagAddress. updateTagAddress always stores exactly two characters,
            // so the length stays 40.
            if (!TextUtils.isEmpty(ReaderConfig.reqId) && ReaderConfig.needAddress && !TextUtils.isEmpty(ReaderConfig.tagAddress)
                    && ReaderConfig.reqId.length() == 40) {
                ReaderConfig.reqId = ReaderConfig.reqId.substring(0, 18) + ReaderConfig.tagAddress
                        + ReaderConfig.reqId.substring(20);
            }

            Logger.log("  sendSD  mreqid = " + ReaderConfig.reqId, Logger.DEBUG);

            // Passes startTime through format and parse, so the value handed to the builder
            // matches its formatted form.
            ReaderConfig.startTime = TimeUtils.parseTime(TimeUtils.formatTimestamp(ReaderConfig.startTime));

            int secureKey = 0;

            // 999 is passed through as 0. Every other key is used as given.
            if (idinfoerrkey != 999) {
                secureKey = idinfoerrkey;
            }

            String monitorData = MonitorDataBuilder.build(ReaderConfig.context, ReaderConfig.appId,
                    ReaderConfig.reqId, ReaderConfig.startTime, secureKey,
                    elapsed, cardFlag, ReaderConfig.deviceSn);
            Logger.log("  sendSD  s11 = " + monitorData, Logger.DEBUG);

            // For cardFlag "0" or "1", the "DBDBDDBB" marker is encrypted together with the data.
            // For any other flag, the data is encrypted first and the marker is put in front in
            // the clear.
            if ("0".equals(cardFlag)) {
                String plain = "DBDBDDBB" + CodecUtils.stringToHex(monitorData);
                encrypted = EIDReadCardJNI.getInstance().encryptJNI(plain, 1, ReaderConfig.cipherMode);
            } else if ("1".equals(cardFlag)) {
                String plain = "DBDBDDBB" + CodecUtils.stringToHex(monitorData);
                encrypted = EIDReadCardJNI.getInstance().encryptJNI(plain, 1, ReaderConfig.cipherMode);
            } else {
                String hexData = CodecUtils.stringToHex(monitorData);
                hexData = "DBDBDDBB" + EIDReadCardJNI.getInstance().encryptJNI(hexData, 1, ReaderConfig.cipherMode);
                encrypted = hexData;
            }

            Logger.log("  sendSD  str = " + encrypted, Logger.DEBUG);

            tcpSend(outputStream, CodecUtils.hexToBytes(encrypted));

            byte[] buf = new byte[10];
            inputStream.read(buf);

        } catch (Exception e) {
            Logger.log("sendSD:" + e.getMessage(), Logger.DEBUG);
        }

        return strRet;
    }

    /**
     * 向业务服务器发送数据
     */
    public String sendAndReceive(byte[] sendin) {

        // Each read fills at most 1423 bytes, and temp gathers up to 2000 bytes across reads.
        byte[] recv_buf = new byte[1423];
        String st = "";
        byte[] temp = new byte[2000];
        int pos = 0;
        String inhex = CodecUtils.bytesToHex(sendin);
        Logger.log("    eidSendOUT   in    " + inhex, Logger.DEBUG);
        int sendlen = sendin.length;
        int relen = 0;

        try {

            Arrays.fill(recv_buf, (byte) 0);
            Arrays.fill(temp, (byte) 0);
            long previousTime = System.currentTimeMillis();
            //向TCP发送指令
            tcpSend(outputStream, sendin);
            // The 5 s timeout covers the reads below. A timeout is an IOException and yields
            // "-22003".
            socket.setSoTimeout(5 * 1000);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);

            // A 1104-byte request keeps reading while the total is between 17 and 1295 bytes. A
            // first read of 16 bytes or fewer stops at once. Reads of 500 and then 800 bytes stop
            // at 1300.
            if (sendlen == 1104) {

                do {
                    relen = inputStream.read(recv_buf);
                    if (relen == -1) {
                        break;
                    }
                    System.arraycopy(recv_buf, 0, temp, pos, relen);
                    pos += relen;
                } while (1296 > pos && pos > 16);

            } else if (sendlen == 592 && ReaderConfig.waitFullResponse) {

                do {
                    relen = inputStream.read(recv_buf);
                    if (relen == -1) {
                        break;
                    }
                    System.arraycopy(recv_buf, 0, temp, pos, relen);
                    pos += relen;
                } while (272 > pos && pos > 16);

            } else {

                // Only one read here. A -1 return makes arraycopy throw, and the last catch turns
                // that into an empty string.
                relen = inputStream.read(recv_buf);
                System.arraycopy(recv_buf, 0, temp, pos, relen);
                pos += relen;

            }
            // Trims the buffer to the bytes actually received before turning them into hex for
            // parseResponse.
            byte[] abBuffer = new byte[pos];
            System.arraycopy(temp, 0, abBuffer, 0, pos);

            String in = CodecUtils.bytesToHex(abBuffer);
            st = HttpClient.getInstance().parseResponse(in);

            long nowTime = System.currentTimeMillis();
            Logger.log("  eidSendOUT  st out  " + st + "   relen   " + relen + "   etime  " + (nowTime - previousTime), Logger.DEBUG);

        } catch (ConnectException e) {
            // ConnectException is caught before IOException because it is a subclass of it; in the
            // other order it would never be reached.
            st = "-20001";
        } catch (IOException e) {
            st = "-22003";
        } catch (Exception e) {
            Logger.log("eidSendOUT Exception:  " + e.getMessage(), Logger.DEBUG);
            st = "";
        }
        Logger.log("   st value  " + st, Logger.DEBUG);
        return st;
    }

    /**
     * 关闭传出对象并关闭套接字
     */
    public void closeTcpSocket() {

        // Each close has its own try, so a failure closing one stream does not stop the others or
        // the socket from closing.
        Logger.log("closeTcpsocket", Logger.INFO);

        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            Logger.log("closeTcpsocket:" + e.getMessage(), Logger.DEBUG);
        }

        try {
            if (outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            Logger.log("closeTcpsocket:" + e.getMessage(), Logger.DEBUG);
        }

        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Logger.log("closeTcpsocket:" + e.getMessage(), Logger.DEBUG);
        }
    }

    /**
     * 发送命令
     */
    public final void tcpSend(OutputStream out, byte[] buf) {
        // A null buffer or stream does nothing. Write errors are only logged, so callers notice a
        // failed send only when the read after it fails or times out.
        if (buf == null || out == null) {
            return;
        }
        try {
            out.write(buf, 0, buf.length);
            out.flush();
        } catch (IOException e) {
            Logger.log("tcpSend sendcardtran:" + e.getMessage(), Logger.DEBUG);
        }
    }

    /**
     * 更新TAG地址
     */
    public final void updateTagAddress(String st) {
        // A reply such as "00000012..." stores "12". This happens only when needAddress is set and
        // the reply has at least 8 characters.
        if (ReaderConfig.needAddress && !TextUtils.isEmpty(st) && st.length() >= 8
                && st.startsWith("000000")) {
            ReaderConfig.tagAddress = st.substring(6, 8);
            Logger.log("tag_address" + ReaderConfig.tagAddress, Logger.DEBUG);
        }
    }

    /**
     * 是tcp建立初始化
     */
    public int tcpInit() {
        int ret = 0;
        try {
            Logger.log("TcpManager tcpInit  serverIP " + ReaderConfig.serverIp
                            + "    serverPort  " + ReaderConfig.serverPort,
                    Logger.INFO);
            // A new socket is created and stored on every call. The streams are then taken from
            // this new socket.
            socket = new Socket();
            // Connects with a 3-second timeout. A failed connect throws here, so the 2-second
            // retry below runs only if connect returned without the socket being connected.
            socket.connect(new InetSocketAddress(ReaderConfig.serverIp,
                    ReaderConfig.serverPort), 3000);
            if (!socket.isConnected()) {
                Logger.log("TcpManager  tcpInit timoconnect ", Logger.INFO);
                socket.connect(new InetSocketAddress(ReaderConfig.serverIp,
                        ReaderConfig.serverPort), 2000);
            }
            // Sets a 5-second read timeout for all later reads. Returns 0 on success, -20001 for a
            // refused connection or an unknown host, and -22003 for any other failure.
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (ConnectException e) {
            ret = -20001;
            Logger.log("TcpManager  tcp init ConnectException： " + e.toString(), Logger.DEBUG);
        } catch (UnknownHostException e) {
            ret = -20001;
            Logger.log("TcpManager  tcp init UnknownHostException： " + e.toString(), Logger.DEBUG);
        } catch (SocketException se) {
            ret = -22003;
            Logger.log("TcpManager  tcp init SocketException： " + se.toString(), Logger.DEBUG);
        } catch (Exception e) {
            ret = -22003;
            Logger.log("TcpManager  tcp init Exception： " + e.toString(), Logger.DEBUG);
        }
        return ret;
    }

    /**
     * 发送并解析单元数据
     */
    public ResponseData sendAndParse(byte[] send) {
        // Makes one read, decrypts the bytes through the JNI decrypt call, and hands them to
        // ResponseDataParser. Any exception, including a -1 read that makes the array size
        // negative, gives null.
        byte[] recv_buf = new byte[1423];
        String inhex = CodecUtils.bytesToHex(send);
        Logger.log("    eidSendOUT   in    " + inhex, Logger.DEBUG);
        byte[] pRecv = null;
        try {
            Arrays.fill(recv_buf, (byte) 0);
            tcpSend(outputStream, send);
            socket.setSoTimeout((5 * 1000));
            int relen = inputStream.read(recv_buf);

            Logger.log(
                    " eidSendOUT  relen   " + relen + "     recv_buf  " + CodecUtils.bytesToHex((recv_buf)),
                    Logger.DEBUG);
            byte[] recv_buf_1 = new byte[relen];
            System.arraycopy(recv_buf, 0, recv_buf_1, 0, relen);
            pRecv = EIDReadCardJNI.getInstance().SM4DecryptJNI(CodecUtils.bytesToHex(recv_buf_1), 0);

            Logger.log(CodecUtils.bytesToHex(pRecv), Logger.DEBUG);

            Logger.log("relen   relen    " + CodecUtils.bytesToHex(pRecv), Logger.DEBUG);
            String hex = CodecUtils.bytesToHex(pRecv);
            Logger.log(hex, Logger.DEBUG);

            return new ResponseDataParser().parse(pRecv);
        } catch (SocketException se) {
            Logger.logError(se);
        } catch (Exception e) {
            Logger.log("eidSendOUT Exception:  " + e.getMessage(), Logger.DEBUG);
        }
        return null;
    }

    /**
     * Builds the same monitor data as sendSdRequest, including the reqId rewrite. Instead of the
     * socket, it sends the data through BusinessDataClient with flag "02" and the stored token.
     * Unlike sendSdRequest, it does not rewrite startTime and always puts the marker in front
     * before encrypting. Failures are only logged or ignored.
     */
    public void uploadMonitorData(int idinfoerrkey, String cardFlag) {

        try {
            long elapsed = System.currentTimeMillis() - ReaderConfig.startTime;

            if (!TextUtils.isEmpty(ReaderConfig.reqId) && ReaderConfig.needAddress && !TextUtils.isEmpty(ReaderConfig.tagAddress)
                    && ReaderConfig.reqId.length() == 40) {
                ReaderConfig.reqId = ReaderConfig.reqId.substring(0, 18) + ReaderConfig.tagAddress
                        + ReaderConfig.reqId.substring(20);
            }

            int secureKey = 0;

            if (idinfoerrkey != 999) {
                secureKey = idinfoerrkey;
            }

            String monitorData = MonitorDataBuilder.build(ReaderConfig.context, ReaderConfig.appId,
                    ReaderConfig.reqId, ReaderConfig.startTime, secureKey,
                    elapsed, cardFlag, ReaderConfig.deviceSn);
            Logger.log("  sendSD  s11 = " + monitorData, Logger.DEBUG);

            String plain = "DBDBDDBB" + CodecUtils.stringToHex(monitorData);

            String encrypted = EIDReadCardJNI.getInstance().encryptJNI(plain, 1, ReaderConfig.cipherMode);

            Logger.log("  sendSD  str = " + encrypted, Logger.DEBUG);

            BusinessDataBean businessDataBean = new BusinessDataBean();
            businessDataBean.setBusiness_data(encrypted);
            businessDataBean.setBiz_time(TimeUtils.formatTime(System.currentTimeMillis()));
            businessDataBean.setFlag("02");
            businessDataBean.setToken(PreferenceStore.
                    getPreference(ReaderConfig.context, PreferenceStore.travelTokenKey));
            BusinessDataClient.
                    submit(businessDataBean, new ResponseListener() {
                        @Override
                        public void onFailure(String message) {
                        }

                        @Override
                        public void onSuccess(String code, String message) {
                            Logger.log("上传读卡监控成功" + message, Logger.DEBUG);
                        }
                    });

        } catch (Exception e) {
            Logger.log("sendSD:" + e.getMessage(), Logger.DEBUG);
        }

        return;
    }

    /**
     * 发送并接收数据
     */
    public String tcpExchange(byte[] sendin) {

        // Sends one frame and makes one read. It returns parseResponse of the reply hex, or one of
        // these codes: "-1" for an empty reply or a failure not covered by the other codes,
        // "-20001" for a refused connection, "-22003" for other I/O errors, and an empty string if
        // the input cannot be turned into hex.
        String in = "";
        String st = "";
        byte[] recv_buf = new byte[1423];

        try {
            in = CodecUtils.bytesToHex(sendin);
            Logger.log("    tcpSend   in    " + in, Logger.DEBUG);
        } catch (Exception e) {
            updateTagAddress(st);
            return st;
        }

        try {
            Arrays.fill(recv_buf, (byte) 0);
            //向TCP发送指令
            tcpSend(outputStream, sendin);
            socket.setSoTimeout(5 * 1000);

            // A -1 return makes the array size negative, and the generic catch turns that into
            // "-1".
            int relen = inputStream.read(recv_buf);

            byte[] recv_buf_1 = new byte[relen];
            System.arraycopy(recv_buf, 0, recv_buf_1, 0, relen);
            st = CodecUtils.bytesToHex((recv_buf_1));
            // 解析返回报文，直接返回数据字符串
            if (relen != 0) {
                st = HttpClient.getInstance().parseResponse(st);
            } else {
                st = "-1";
            }

            Logger.log(" eidSendOUT  st 2  " + st, Logger.DEBUG);
            Logger.log("  tcpSend  st out  " + st + "   relen   " + relen, Logger.DEBUG);

        } catch (ConnectException e) {
            st = "-20001";
        } catch (IOException e) {
            st = "-22003";
        } catch (Exception e) {
            st = "-1";
            Logger.log(" tcpSend Send OUT Exception:  " + e.toString(), Logger.DEBUG);
        }

        // Every result goes through updateTagAddress, so a successful reply can change the
        // tagAddress that the next reqId rewrite uses.
        updateTagAddress(st);

        return st;
    }
}
