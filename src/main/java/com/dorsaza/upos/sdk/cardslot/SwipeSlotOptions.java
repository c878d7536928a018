/*
 * Key name for the swipe slot's Bundle in CardSlotManager.setConfig, naming its LRC check entry.
 */
package com.dorsaza.upos.sdk.cardslot;

import com.dorsaza.upos.sdk.SDKInterface;

public class SwipeSlotOptions implements SDKInterface {
    public static final String LRC_CHECK = "lrc_check";
}
