/*
 * Serializable description of one payment method: a pay_type code, bank account fields and an
 * amount. Identity rests on pay_type alone. equals and hashCode therefore treat any two styles
 * with the same type as the same, whatever their account or money, which decides lookups in lists
 * and sets.
 */
package com.jalvelio.webproject.model;

import java.io.Serializable;

public class PayStyle implements Serializable{

    private int bank_id;
    private String bank_num;//结算账号
    private String bank_num_str;
    private String money;
    /**
     * 支付方式
     1-结算账号
     3-微信
     4-支付宝
     */
    private int pay_type;

    /**
     * Codes 5, 6 and 7 are defined only as constants here and are not in the pay_type Javadoc list
     * above.
     */
    public static final int PAY_TYPE_ACCOUNT = 1;
    public static final int PAY_TYPE_WX = 3;
    public static final int PAY_TYPE_ALI = 4;
    public static final int PAY_TYPE_UNION_WX = 5; //为一体支付和微信选项
    public static final int PAY_TYPE_UNION_ALI = 6; //为一体支付和支付宝选项
    public static final int PAY_TYPE_UNION = 7; //为一体支付选项

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayStyle payStyle = (PayStyle) o;

        // Compares only pay_type. For example, two styles with pay_type 3 and different bank_num
        // values are equal.
        return pay_type == payStyle.pay_type;
    }

    @Override
    public int hashCode() {
        // Returns pay_type itself, which keeps hashCode consistent with equals: a style with
        // pay_type 4 hashes to 4.
        return pay_type;
    }

    public int getBank_id() {
        return bank_id;
    }

    public String getBank_num() {
        return bank_num;
    }

    public String getBank_num_str() {
        return bank_num_str;
    }

    public String getMoney() {
        return money;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public void setBank_num(String bank_num) {
        this.bank_num = bank_num;
    }

    public void setBank_num_str(String bank_num_str) {
        this.bank_num_str = bank_num_str;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    @Override
    public String toString() {
        // Returns only bank_num_str, so the result can be null; this is also what
        // PayResult.toString shows for its payStyle.
        return bank_num_str;
    }
}
