/*
 * Names the four serial ports COM1 to COM4 and maps each one to its port number, 1 to 4, which
 * toInt returns.
 */
package com.dorsaza.upos.sdk.serialport;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 串口枚举类
 */
public enum SerialPortEnum implements SDKInterface {

    COM1(1),
    COM2(2),
    COM3(3),
    COM4(4);

    private int mPort;
    private SerialPortEnum(int port){
        mPort = port;
    }

    public final int toInt(){
        return this.mPort;
    }

}
