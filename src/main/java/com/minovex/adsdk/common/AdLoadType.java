/*
 * Pairs each ad load type with its code string and looks up a type by that code through a map
 * filled once when the class loads.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

public enum AdLoadType {
    NORMAL_LOAD("normal_load"),
    PRE_LOAD("preload");

    public String name;
    private static Map<String, AdLoadType> adLoadTypeMap = new HashMap<>();
    static {
        AdLoadType[] values = AdLoadType.values();
        for (AdLoadType value : values) {
            adLoadTypeMap.put(value.name, value);
        }
    }

    AdLoadType(String name) {
        this.name = name;
    }

    /**
     * Returns null for a code that matches no constant.
     */
    public static AdLoadType fromStr(String name) {
        return adLoadTypeMap.get(name);
    }

    public String getName() {
        return name;
    }
}
