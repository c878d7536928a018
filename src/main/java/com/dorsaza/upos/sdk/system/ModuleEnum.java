/*
 * Names the keys for device and module information and ties each constant to its key text, which
 * toString returns. Each constant's comment describes what its key reports.
 */
package com.dorsaza.upos.sdk.system;

import com.dorsaza.upos.sdk.SDKInterface;

/**
 * 获取模块信息枚举参数
 */
public enum ModuleEnum implements SDKInterface {
    VENDOR("vendor"),
    /** 设备型号 */
    MODEL("model"),
    /** Android版本 */
    OS_VER("os_ver"),
    /** 设备硬件序列号 */
    SN("sn"),
    /** 服务版本 */
    SERVICE_VER("service_ver"),
    /** SDK版本 */
    SDK_VER("sdk_ver"),
    /** 是否公版签名(SERVICE签名) */
    IS_COMM_SIG("is_common_sig"),
    TID_SN("tid_sn"),
    /** 是否支持国密 */
    CHN_CRYPT_ALG("is_support_chn_crypt_alg"),
    /** 是否支持脚本打印 */
    IS_SUPPORT_SCRIPT_PRINT("is_support_script_print"),
    /** 是否支持利用RF加速读卡 */
    IS_SUPPORT_RF_SPEEDUP("is_support_rf_speedup"),
    /** 是否支持扫码优化功能 */
    IS_SUPPORT_SCAN_OPTIMIZE("is_support_scan_optimize"),
    /** 是否支持WIFI探针 */
    IS_SUPPORT_WIFIPROBE("is_support_wifiprobe"),
    /** 是否支持多打印 */
    IS_SUPPORT_MULTIPRINTER("is_support_multiprinter"),
    /** 外设是否支持获取卡卡面号*/
    IS_SUPPORT_GETCARDNO("is_support_getcardno"),
    /**公版rom版本*/
    COMMON_ROM_VER("common_rom_ver"),
    /**是否支持白名单*/
    IS_SUPPORT_WHITELIST("is_support_whitelist"),
    /**
     * 是否支持tms setkey功能
     */
    IS_SUPPORT_SETKEY("is_support_setkey"),

    COMMON("common");

    /**
     * Key text set by the constructor. Some keys differ from the constant name, for example
     * IS_COMM_SIG gives "is_common_sig".
     */
    String mInfo;
    ModuleEnum(String info){
        this.mInfo=info;
    }

    /**
     * Returns the key text instead of the constant name, so string concatenation shows
     * "is_support_chn_crypt_alg" for CHN_CRYPT_ALG. name() still gives the constant name.
     */
    @Override
    public final String toString(){
        return this.mInfo;
    }
}
