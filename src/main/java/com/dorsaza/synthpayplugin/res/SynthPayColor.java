/*
 * Fixed colour values for the cashier screen, stored as packed ARGB ints from Color.rgb and
 * Color.argb, plus a factory for the submit button's text colour list.
 */
package com.dorsaza.synthpayplugin.res;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class SynthPayColor {

    // 综合支付整体的背景颜色
    public static final int BG_SYNTH_PAY_COLOR = Color.rgb(239,239,239);

    // 综合支付title文字颜色
    public static final int TITLE_COLOR = Color.rgb(0,70,132);

    // 标题栏背景
    public static final int HEADER_SOLID = Color.rgb(250,250,249);
    /**
     * Paired with HEADER_SOLID as the 1-pixel border in the header background.
     */
    public static final int HEADER_STROKE = Color.rgb(211,208,203);

    // 输入框
    public static final int EDITTEXT_STROKE = Color.rgb(164,160,155);
    public static final int EDITTEXT_SOLID = Color.rgb(246,245,244);
    /**
     * Fully transparent, since alpha, red, green and blue are all zero.
     */
    public static final int TRANS_TRANSPARENT = Color.argb(0, 0, 0, 0);

    // 现金支付的背景颜色
    public static final int CASH_BG = Color.rgb(255,137,0);

    // list 的分割线
    public static final int DIVIDE_LINE = Color.rgb(178,178,178);

    // 支付方式
    public static final int GRAY_TEXT = Color.rgb(102,102,102);
    /**
     * Fill of a list item while pressed, inside the item background selector.
     */
    public static final int BG_KEYBOARD_PRESSED = Color.rgb(238,238,238);

    // 金额的颜色
    public static final int FG_TXT_MONEY = Color.rgb(255,127,39);

    // 提交按钮
    public static final int SUBMIT = Color.rgb(0,152,42);
    public static final int SUBMIT_PRESSED = Color.rgb(0,129,34);
    public static final int SUBMIT_DISABLE = Color.rgb(208,204,199);

    /**
     * world white
     */
    public static final int WHITE = Color.rgb(255,255,255);


    /**
     * 全局黑色
     */
    public final static int BLACK = Color.BLACK;

    // title
    public static final int HEADER_TITLE_COLOR = Color.rgb(51,51,51);

    /**
     * 通用的确认按钮文字按下状态颜色
     */
    public static final int SUBMIT_TEXT_PRESSED = Color.rgb(208,204,199);

    public static final int SUBMIT_TEXT = WHITE;

    /**
     * Builds a new list on each call. States are matched in order, and the empty set matches every
     * state, so the pressed entry must stay first. For example, a pressed button gets
     * SUBMIT_TEXT_PRESSED and any other state gets white.
     */
    public static ColorStateList getSubmitTextColor() {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] {}
        };
        int[] colors = new int[] {
                SUBMIT_TEXT_PRESSED,
                SUBMIT_TEXT
        };
        return new ColorStateList(states, colors);
    }
}
