/*
 * Mutable holder for modem dial parameters: up to three phone numbers, an optional outside-line
 * number, a dial delay and a connect timeout. ModemManager.connect reads it to validate before
 * dialing and logs its toString output when validation fails.
 */
package com.dorsaza.upos.sdk.modem;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * <Description> Modem拨号参数类 <br>
 * 
 * @see com.dorsaza.upos.sdk.modem.ModemManager<br>
 */
public class DialParamEntity implements SDKInterface {
    /**
     * Must be non-null for ModemManager.connect to accept the entity; numbers 2 and 3 are not
     * checked there.
     */
    private String phoneNumber1;
    private String phoneNumber2;
    private String phoneNumber3;
    /**
     * When true, connect also requires outLineNumber to be non-null; when false, a null
     * outLineNumber is accepted.
     */
    private boolean isNeedOutLine;
    private String outLineNumber = null;

    /***
     *拨号延迟时间
     */
    private int outDelayTime;

    /***
     *拨号超时时间
     */
    private int connTimeOut;

    /**
     * The int fields default to 0 when never set; the class applies no range check to either
     * timing value.
     */
    public int getConnTimeOut() {
        return connTimeOut;
    }

    public int getOutDelayTime() {
        return outDelayTime;
    }

    public String getOutLineNumber() {
        return outLineNumber;
    }

    public String getPhoneNumber1() {
        return phoneNumber1;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public String getPhoneNumber3() {
        return phoneNumber3;
    }

    public boolean isNeedOutLine() {
        return isNeedOutLine;
    }

    public void setConnTimeOut(int connTimeOut) {
        this.connTimeOut = connTimeOut;
    }

    public void setNeedOutLine(boolean isNeedOutLine) {
        this.isNeedOutLine = isNeedOutLine;
    }

    public void setOutDelayTime(int outDelayTime) {
        this.outDelayTime = outDelayTime;
    }

    public void setOutLineNumber(String outLineNumber) {
        this.outLineNumber = outLineNumber;
    }

    public void setPhoneNumber1(String phoneNumber1) {
        this.phoneNumber1 = phoneNumber1;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public void setPhoneNumber3(String phoneNumber3) {
        this.phoneNumber3 = phoneNumber3;
    }

    /**
     * Lists every field in declaration order, separated by commas; unset strings print as "null"
     * and unset ints as 0.
     */
    @Override
    public String toString() {
        String str = "";
        str += "phoneNumber1 is " + phoneNumber1 + ", ";
        str += "phoneNumber2 is " + phoneNumber2 + ", ";
        str += "phoneNumber3 is " + phoneNumber3 + ", ";
        str += "isNeedOutLine is " + isNeedOutLine + ", ";
        str += "outLineNumber is " + outLineNumber + ", ";
        str += "outDelayTime is " + outDelayTime + ", ";
        str += "connTimeOut is " + connTimeOut;
        return str;
    }
}
