/*
 * Lists the beeper modes and maps each to a fixed code, 0 to 4 in declaration order, for use as a
 * beep mode parameter.
 */
package com.dorsaza.upos.sdk.system;

import com.dorsaza.upos.sdk.SDKInterface;

public enum BeeperModeEnum implements SDKInterface {
    NORMAL,
    SUCCESS,
    FAIL,
    INTERVAL,
    ERROR;

    public final int toInt(){
        int value=0;
        // Codes are set per case instead of taken from ordinal(), so reordering the constants
        // keeps every code. A constant with no case would return 0.
        switch (this){
            case NORMAL:
                value=0;
                break;
            case SUCCESS:
                value=1;
                break;
            case FAIL:
                value=2;
                break;
            case INTERVAL:
                value=3;
                break;
            case ERROR:
                value=4;
                break;
        }
        return value;
    }
}
