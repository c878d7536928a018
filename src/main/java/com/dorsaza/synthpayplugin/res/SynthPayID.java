/*
 * View IDs as consecutive ints around RL_HEADER: ET_MONEY is 0x700002 and the rest run from
 * 0x700003 to 0x700007.
 */
package com.dorsaza.synthpayplugin.res;

public class SynthPayID {
    public final static int RL_HEADER = 0x700003;
    public final static int ET_MONEY = RL_HEADER - 1;
    public final static int TV_CASH = RL_HEADER + 1;
    public final static int IV_PAY_ICON = RL_HEADER + 2;
    public final static int TV_PAY_NAME = RL_HEADER + 3;
    public final static int IV_BACK_ID = RL_HEADER + 4;
}
