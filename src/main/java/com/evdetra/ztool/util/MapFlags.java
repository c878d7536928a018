/*
 * Stores a boolean flag and a result object in a caller-supplied map under fixed string keys, and
 * reads them back with defaults when a key is absent.
 */
package com.evdetra.ztool.util;

import java.util.Map;

public final class MapFlags {

    /**
     * The keys are instance fields, so users of this shared instance agree on them.
     */
    public static MapFlags instance = new MapFlags();

    private String boolKey = "map_bool";
    private String typeKey = "map_type";
    private String tagKey = "map_tag";
    private String resultKey = "map_result";

    public final void setBoolFlag(Map<String, Object> paramMap) {
        paramMap.put(boolKey, true);
    }

    public final void setResult(Map<String, Object> paramMap, Object json) {
        paramMap.put(resultKey, json);
    }

    /**
     * An absent key gives false. A present value is cast and unboxed, so a null value throws
     * NullPointerException and a non-Boolean value throws ClassCastException.
     */
    public final boolean getBoolFlag(Map<String, Object> paramMap) {
        if (paramMap.containsKey(boolKey)) {
            return (boolean) paramMap.get(boolKey);
        }
        return false;
    }

    /**
     * Returns null both when the key is absent and when it maps to null.
     */
    public final Object getResult(Map<String, Object> paramMap) {
        if (paramMap.containsKey(resultKey)) {
            return paramMap.get(resultKey);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Maps{" +
                "keyBool='" + boolKey + '\'' +
                ", keyType='" + typeKey + '\'' +
                ", keyTag='" + tagKey + '\'' +
                ", keyResult='" + resultKey + '\'' +
                '}';
    }
}
