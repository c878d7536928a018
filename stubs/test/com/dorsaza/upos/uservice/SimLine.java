/* Stand-in for the modem and serial ports of the POS terminal's device service (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.modem.DialParam;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;
import com.dorsaza.upos.uapi.device.modem.OnDialListener;
import com.dorsaza.upos.uapi.device.serialport.SerialPortDriver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * A data line to a peer: the modem dials it, a serial port opens it. What is sent goes to the
 * peer, whose answer waits to be received; the default peer echoes.
 */
public class SimLine implements ModemDriver, SerialPortDriver {

    private final DeviceEngine engine;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public UnaryOperator<byte[]> peer = data -> data;
    /** Numbers that do not answer the modem. */
    public final Set<String> unreachable = new HashSet<>();
    public Bundle modemConfig;
    public String dialled;
    private volatile boolean connected;

    SimLine(DeviceEngine engine) {
        this.engine = engine;
    }

    @Override
    public void initModem(Bundle config) {
        modemConfig = config;
    }

    @Override
    public void connect(DialParam param, OnDialListener listener) {
        DeviceEngine.later(() -> {
            String prefix = param.isNeedOutLine() && param.getOutLineNumber() != null ? param.getOutLineNumber() : "";
            int result = -1;
            for (String number : new String[] {param.getPhoneNumber1(), param.getPhoneNumber2(), param.getPhoneNumber3()}) {
                if (number != null && !number.isEmpty()) {
                    dialled = prefix + number;
                    if (!unreachable.contains(dialled)) {
                        connected = true;
                        result = 0;
                        break;
                    }
                    result = -2;
                }
            }
            engine.trace("dial " + dialled + " -> " + result);
            try {
                listener.onConnectResult(result);
            } catch (RemoteException e) {
                engine.trace("dial listener gone");
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int send(byte[] data) {
        return send(data, data.length);
    }

    @Override
    public int recv(byte[] buffer) {
        return take(buffer, buffer.length);
    }

    /** Opens a serial port with e.g. "115200,8,N,1"; a setting the port lacks gives -1. */
    @Override
    public int connect(String config) {
        String[] p = config == null ? new String[0] : config.split(",");
        boolean ok = p.length == 4
                && Arrays.asList("1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200").contains(p[0])
                && p[1].matches("[5-8]") && p[2].matches("[NEO]") && p[3].matches("[12]");
        connected = ok;
        return ok ? 0 : -1;
    }

    @Override
    public int send(byte[] data, int length) {
        if (!connected) {
            return -1;
        }
        byte[] answer = peer.apply(Arrays.copyOf(data, length));
        synchronized (engine) {
            if (answer != null) {
                pending.write(answer, 0, answer.length);
            }
        }
        engine.changed();
        return length;
    }

    @Override
    public int recv(byte[] buffer, int maxLength, long timeoutMs) {
        engine.await(() -> pending.size() > 0, timeoutMs, () -> connected);
        return take(buffer, maxLength);
    }

    private int take(byte[] buffer, int maxLength) {
        synchronized (engine) {
            byte[] all = pending.toByteArray();
            int n = Math.min(all.length, maxLength);
            System.arraycopy(all, 0, buffer, 0, n);
            pending.reset();
            pending.write(all, n, all.length - n);
            return n;
        }
    }

    @Override
    public void clrBuffer() {
        synchronized (engine) {
            pending.reset();
        }
    }

    @Override
    public int disconnect() {
        connected = false;
        engine.changed();
        return 0;
    }
}
