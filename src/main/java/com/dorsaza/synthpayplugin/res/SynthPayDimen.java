/*
 * Fixed float text sizes for the cashier screen's item labels, header title, number keypad,
 * currency sign, paid amount and title.
 */
package com.dorsaza.synthpayplugin.res;

public class SynthPayDimen {

    // item text size
    public static final float ITEM_TEXT_SIZE = 13f;

    // header title
    public static final float HEADER_TITLE_SIZE = 16f;

    // 数字键盘文字大小
    public static final float NUM_TEXT_SIZE = 30.f;

    // 货币符号的大小
    public static final float CURRENCY_SIZE = 25.f;

    // 支付金额的大小
    public static final float PAY_MONEY_SIZE = 35f;

    public static final float TITLE_SIZE = 20f;
}
