/*
 * Holds only string key constants for modem initialization settings, such as a timeout and a
 * redial count; the class has no state or methods.
 */
package com.dorsaza.upos.sdk.modem;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * <Description> Modem初始化参数类 <br>
 * 
 * @see com.dorsaza.upos.sdk.modem.ModemManager<br>
 */
public class ConfigEntity implements SDKInterface {
    /**
     * Keys prefixed COMMON_ form one group, and keys prefixed PAX_ below form another.
     */
    public static final String COMMON_TIMEOUT = "timeout";
    public static final String COMMON_REDIALTIMES = "redial_times";
    public static final String COMMON_ASMODE = "asMode";
    public static final String COMMON_DIALPLUS_MODE = "dialplus_mode";
    public static final String PAX_DT1 = "dt1";
    public static final String PAX_HT = "ht";
    public static final String PAX_WT = "wt";
    public static final String PAX_SSETUP = "ssetup";
    public static final String PAX_CHECK_DIALTONE = "check_dialtone";

}
