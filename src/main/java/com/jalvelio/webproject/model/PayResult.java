/*
 * Mutable, serializable bean that collects the outcome of one payment: the success flag, whether a
 * result came back at all, the back code, order id, bank receipt and amount, plus the PayStyle
 * used and the PayFrom source. Callers reach the state only through the getters and setters.
 * Nothing here validates the values or keeps them consistent with one another, so isSuccess and
 * isHasResult are set independently.
 */
package com.jalvelio.webproject.model;

import java.io.Serializable;

/**
 * 从支付开始到结束的所有结果，记录在这里
 */
public class PayResult implements Serializable {
  public enum PayFrom{
    OnTimeLoan,
    AdvanceLoan,
    SaveAccount,
  }

  /**
   * Defaults to OnTimeLoan, so a result whose source is never set reports that value rather than
   * null.
   */
  private PayFrom payFrom = PayFrom.OnTimeLoan;

  private boolean isSuccess;
  private String resultInfo;
  private String backCode;
  private String orderId;
  private String saveProof;//银行保存回执号
  private String money;//金额
  /**
   * PayStyle also implements Serializable, so a PayResult that holds one can still be serialized
   * as a whole.
   */
  private PayStyle payStyle;
  private boolean isHasResult; //是否有返回值

  public String getBackCode() {
    return backCode;
  }

  public String getMoney() {
    return money;
  }

  public String getOrderId() {
    return orderId;
  }

  public PayFrom getPayFrom() {
    return payFrom;
  }

  public PayStyle getPayStyle() {
    return payStyle;
  }

  public String getResultInfo() {
    return resultInfo;
  }

  public String getSaveProof() {
    return saveProof;
  }

  public boolean isHasResult() {
    return isHasResult;
  }

  public boolean isSuccess() {
    return isSuccess;
  }

  public void setBackCode(String backCode) {
    this.backCode = backCode;
  }

  public void setHasResult(boolean hasResult) {
    isHasResult = hasResult;
  }

  public void setMoney(String money) {
    this.money = money;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPayFrom(PayFrom payFrom) {
    this.payFrom = payFrom;
  }

  public void setPayStyle(PayStyle payStyle) {
    this.payStyle = payStyle;
  }

  public void setResultInfo(String resultInfo) {
    this.resultInfo = resultInfo;
  }

  public void setSaveProof(String saveProof) {
    this.saveProof = saveProof;
  }

  public void setSuccess(boolean success) {
    isSuccess = success;
  }

  /**
   * payFrom is left out, so two results that differ only in source log identically. payStyle
   * prints through PayStyle.toString, which gives its bank_num_str.
   */
  @Override
  public String toString() {
    return "PayResult{" +
        "payStyle=" + payStyle +
        ", isSuccess=" + isSuccess +
        ", isHasResult=" + isHasResult +
        ", resultInfo='" + resultInfo + '\'' +
        ", backCode='" + backCode + '\'' +
        ", orderId='" + orderId + '\'' +
        ", saveProof='" + saveProof + '\'' +
        ", money='" + money + '\'' +
        '}';
  }
}
