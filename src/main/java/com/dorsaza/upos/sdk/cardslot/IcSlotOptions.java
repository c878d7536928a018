/*
 * Key names for an IC slot's Bundle in CardSlotManager.setConfig, for power-up mode and supply
 * voltage.
 */
package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;

public class IcSlotOptions implements SDKInterface {
    /**
     * IC卡槽上电模式
     */
    public static final String POWERMODE = "PowerMode";

    /**
     * IC卡槽供电电压
     */
    public static final String VOLMODE = "VolMode";
}
