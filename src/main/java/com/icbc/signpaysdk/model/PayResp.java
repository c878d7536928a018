/*
 * Holds the bank app's answer as strings: the transaction code, its message and the order number.
 */
package com.icbc.signpaysdk.model;

/**
 * The bank app's answer to a hand-off.
 */
public class PayResp {
    private String tranCode;
    private String tranMsg;
    private String orderNo;

    /**
     * SignWebActivity hands this code to the host as the sign status.
     */
    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String getTranMsg() {
        return tranMsg;
    }

    public void setTranMsg(String tranMsg) {
        this.tranMsg = tranMsg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
