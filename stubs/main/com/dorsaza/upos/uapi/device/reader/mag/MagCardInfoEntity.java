/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.reader.mag;

/** The tracks of a swiped card; each ValidResult is 0 LRC passed, 1 failed, 2 not checked. */
public class MagCardInfoEntity {

    private String tk1, tk2, tk3;
    private int tk1ValidResult, tk2ValidResult, tk3ValidResult;

    public String getTk1() { return tk1; }
    public void setTk1(String tk1) { this.tk1 = tk1; }
    public String getTk2() { return tk2; }
    public void setTk2(String tk2) { this.tk2 = tk2; }
    public String getTk3() { return tk3; }
    public void setTk3(String tk3) { this.tk3 = tk3; }
    public int getTk1ValidResult() { return tk1ValidResult; }
    public void setTk1ValidResult(int result) { this.tk1ValidResult = result; }
    public int getTk2ValidResult() { return tk2ValidResult; }
    public void setTk2ValidResult(int result) { this.tk2ValidResult = result; }
    public int getTk3ValidResult() { return tk3ValidResult; }
    public void setTk3ValidResult(int result) { this.tk3ValidResult = result; }
}
