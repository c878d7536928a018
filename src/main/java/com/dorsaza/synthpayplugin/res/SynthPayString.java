/*
 * Fixed Chinese display texts for the cashier: title, cash option, currency sign, payment method
 * prompt and amount label.
 */
package com.dorsaza.synthpayplugin.res;

public class SynthPayString {

    /**
     * 抬头
     */
    public final static String TITLE = "收银台";

    public final static String CASH_PAY = "￥ 现金";

    public final static String CURRENCY = "￥";

    public final static String SELECT_PAYMENT_METHOD = "请选择收款方式";

    public final static String TRANS_AMOUNT = "交易金额:";
}
