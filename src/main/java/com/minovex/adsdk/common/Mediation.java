/*
 * Maps mediation names to constants and back, falling back to UNKNOWN for any name not listed.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

public enum Mediation {
    MAX("max"),
    MSP("msp"),
    IN_HOUSE("inhouse"),
    ADMOBMEDIATION("admobmediation"),

    //你可以为新类型添加最新的标识

    UNKNOWN("unknown");

    public String name;

    Mediation(String name) {
        this.name = name;
    }

    /**
     * Filled in the static block because the constants are constructed before this field is set,
     * so their constructors cannot add themselves to it.
     */
    private static Map<String, Mediation> nameMap = new HashMap<>();

    static {
        for (Mediation domain : Mediation.values()) {
            nameMap.put(domain.name, domain);
        }
    }

    public String getName() {
        return name;
    }

    public boolean valid(){
        return this != UNKNOWN;
    }

    /**
     * Lookup is exact and case-sensitive: "max" gives MAX, while "MAX" or null gives UNKNOWN.
     */
    public static Mediation fromStr(String name){
        if (nameMap.containsKey(name)) {
            return nameMap.get(name);
        } else {
            return UNKNOWN;
        }
    }
}
