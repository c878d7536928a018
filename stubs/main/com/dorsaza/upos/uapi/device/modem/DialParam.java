/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.modem;

/** The numbers a modem dials, in order, with the outside-line prefix. */
public class DialParam {

    private String phoneNumber1, phoneNumber2, phoneNumber3, outLineNumber;
    private boolean needOutLine;
    private int outDelayTime, connTimeOut;

    public String getPhoneNumber1() { return phoneNumber1; }
    public void setPhoneNumber1(String number) { this.phoneNumber1 = number; }
    public String getPhoneNumber2() { return phoneNumber2; }
    public void setPhoneNumber2(String number) { this.phoneNumber2 = number; }
    public String getPhoneNumber3() { return phoneNumber3; }
    public void setPhoneNumber3(String number) { this.phoneNumber3 = number; }
    public boolean isNeedOutLine() { return needOutLine; }
    public void setNeedOutLine(boolean needOutLine) { this.needOutLine = needOutLine; }
    public String getOutLineNumber() { return outLineNumber; }
    public void setOutLineNumber(String number) { this.outLineNumber = number; }
    public int getOutDelayTime() { return outDelayTime; }
    public void setOutDelayTime(int ms) { this.outDelayTime = ms; }
    public int getConnTimeOut() { return connTimeOut; }
    public void setConnTimeOut(int ms) { this.connTimeOut = ms; }
}
