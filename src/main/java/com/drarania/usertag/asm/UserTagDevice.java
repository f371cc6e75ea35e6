/*
 * Builds device lookup tables from hard-coded string literals and returns them to callers as new
 * collections. Two static methods each return a HashMap that maps an uppercase brand key to a list
 * of model strings. A third returns one flat list of identifiers with no brand grouping. The
 * methods share no state and need no particular call order. Every call allocates new collections,
 * so a caller may change what it receives without affecting what the next call returns. Matching
 * is left to the caller; compared with equals or List.contains, the stored strings match only
 * exactly, including case.
 */
package com.drarania.usertag.asm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields and only static methods, so nothing needs to be constructed or set up before use.
 * Each method can be called on its own at any time, because no call reads anything an earlier call
 * wrote.
 */
public class UserTagDevice {

    /**
     * 折叠屏设备
     **/
    public static Map<String, List<String>> getFlipDeviceData() {
        // The result is a plain HashMap, so iterating its keys does not follow the order the
        // brands are put here; a caller that needs a stable order must sort the keys itself. Its
        // ten keys are "NUBIA", "MOTOROLA", "TECNO", "VIVO", "OPPO", "XIAOMI", "INFINIX", "ZTE",
        // "HUAWEI" and "SAMSUNG". A get with any other brand, such as "HONOR" or "GOOGLE", returns
        // null, not an empty list, so callers must check for null before calling contains.
        Map<String, List<String>> flipDeviceMap = new HashMap<>();
        // Entries are later compared as whole strings, so "NX732J" would not match "nx732j" or a
        // value with a trailing space. Any upper-casing or trimming of a reported model has to
        // happen on the caller's side before the lookup.
        List<String> flipDeviceNubiaList = new ArrayList<String>();
        flipDeviceNubiaList.add("NX732J");
        flipDeviceNubiaList.add("Z8900CA");
        flipDeviceNubiaList.add("A404ZT");
        flipDeviceNubiaList.add("A505ZT");
        flipDeviceNubiaList.add("NX724J");
        // A put with a brand key that is already present replaces the earlier list instead of
        // merging with it. Each key is put exactly once in this method, so no list is lost, but
        // adding a second block for an existing brand would silently discard the first.
        flipDeviceMap.put("NUBIA", flipDeviceNubiaList);

        List<String> flipDeviceMotorolaList = new ArrayList<String>();
        // Motorola entries mix two naming styles: full names that include the brand word, such as
        // "MOTOROLA RAZR 50 ULTRA", and short codes such as "XT2573-1" or "M-51E". A device is
        // found only if the string the caller supplies takes one of these exact forms.
        flipDeviceMotorolaList.add("MOTOROLA RAZR 2025");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 2024");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 60");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 50");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 50 ULTRA");
        flipDeviceMotorolaList.add("MOTOROLA RAZR PLUS 2025");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 60 ULTRA");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 40 ULTRA");
        flipDeviceMotorolaList.add("MOTOROLA RAZR PLUS 2024");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 40");
        flipDeviceMotorolaList.add("MOTOROLA RAZR ULTRA 2025");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 50S");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 2026");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 40S");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 60S");
        flipDeviceMotorolaList.add("M-51E");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 70");
        flipDeviceMotorolaList.add("M-51F");
        flipDeviceMotorolaList.add("MOTOROLA RAZR PLUS 2026");
        flipDeviceMotorolaList.add("XT2573-1");
        flipDeviceMotorolaList.add("XT2571-1");
        // The bare "MOTOROLA RAZR" entry equals only that exact string and does not cover
        // "MOTOROLA RAZR 50" or any other variant, so each variant needs its own entry.
        flipDeviceMotorolaList.add("MOTOROLA RAZR");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 2022");
        // The parentheses in "MOTOROLA RAZR (2020)" are part of the stored value, so a reported
        // name without them, such as "MOTOROLA RAZR 2020", does not match it.
        flipDeviceMotorolaList.add("MOTOROLA RAZR (2020)");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 5G");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 70 ULTRA");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 2023");
        flipDeviceMotorolaList.add("MOTOROLA RAZR PLUS 2023");
        flipDeviceMotorolaList.add("MOTOROLA RAZR ULTRA 2026");
        flipDeviceMotorolaList.add("XT2453-2");
        flipDeviceMotorolaList.add("MOTOROLA RAZR 70 PLUS");
        flipDeviceMotorolaList.add("XT2321-2");
        flipDeviceMotorolaList.add("XT2451-4");
        flipDeviceMotorolaList.add("XT2551-3");
        flipDeviceMotorolaList.add("XT2071-4");
        flipDeviceMotorolaList.add("XT2251-1");
        flipDeviceMotorolaList.add("XT2323-3");
        flipDeviceMotorolaList.add("XT2655-4");
        flipDeviceMotorolaList.add("XT2553-2");
        flipDeviceMap.put("MOTOROLA", flipDeviceMotorolaList);

        List<String> flipDeviceTecnoList = new ArrayList<String>();
        // These Tecno values end in 11, while getFoldDeviceData lists "TECNO AE10" and "TECNO
        // AD10" under the same "TECNO" key. The brand alone therefore does not decide the table;
        // only the exact model string does.
        flipDeviceTecnoList.add("TECNO AE11");
        flipDeviceTecnoList.add("TECNO AD11");
        flipDeviceMap.put("TECNO", flipDeviceTecnoList);

        List<String> flipDeviceVivoList = new ArrayList<String>();
        flipDeviceVivoList.add("V2256A");
        flipDeviceMap.put("VIVO", flipDeviceVivoList);

        List<String> flipDeviceOppoList = new ArrayList<String>();
        flipDeviceOppoList.add("CPH2519");
        flipDeviceOppoList.add("CPH2437");
        flipDeviceOppoList.add("PHT110");
        flipDeviceOppoList.add("PGT110");
        flipDeviceOppoList.add("CPH2445");
        flipDeviceMap.put("OPPO", flipDeviceOppoList);

        List<String> flipDeviceXiaomiList = new ArrayList<String>();
        flipDeviceXiaomiList.add("2405CPX3DG");
        flipDeviceXiaomiList.add("2405CPX3DC");
        flipDeviceMap.put("XIAOMI", flipDeviceXiaomiList);

        List<String> flipDeviceInfinixList = new ArrayList<String>();
        flipDeviceInfinixList.add("INFINIX X6962");
        flipDeviceMap.put("INFINIX", flipDeviceInfinixList);

        List<String> flipDeviceZteList = new ArrayList<String>();
        // "NX724J" appears under both "ZTE" and "NUBIA" in this map. A lookup that first selects a
        // list by brand finds it under either key. A scan across all values sees it twice, so code
        // that counts matches must allow for the duplicate.
        flipDeviceZteList.add("A304ZT");
        flipDeviceZteList.add("NX724J");
        flipDeviceMap.put("ZTE", flipDeviceZteList);

        List<String> flipDeviceHuaweiList = new ArrayList<String>();
        // Huawei codes carry a suffix after the hyphen, and each suffix is its own entry.
        // "BAL-AL00" and "BAL-AL60" are separate strings, so a lookup using only the part before
        // the hyphen, such as "BAL", finds nothing.
        flipDeviceHuaweiList.add("BAL-AL80");
        flipDeviceHuaweiList.add("BAL-L49");
        flipDeviceHuaweiList.add("LEM-AL00");
        flipDeviceHuaweiList.add("BAL-AL00");
        flipDeviceHuaweiList.add("BAL-AL60");
        flipDeviceHuaweiList.add("VDE-AL00");
        flipDeviceHuaweiList.add("VDE-AL10");
        flipDeviceHuaweiList.add("VOL-AL00");
        flipDeviceMap.put("HUAWEI", flipDeviceHuaweiList);

        List<String> flipDeviceSamsungList = new ArrayList<String>();
        // Samsung has the largest list in this map, with 76 entries. List.contains checks entries
        // one by one from the front using equals, so a model that is absent costs 76 comparisons
        // before false is returned.
        flipDeviceSamsungList.add("SM-F741B");
        flipDeviceSamsungList.add("SM-F731B");
        flipDeviceSamsungList.add("SM-F766U");
        flipDeviceSamsungList.add("SM-F711B");
        flipDeviceSamsungList.add("SM-F731N");
        flipDeviceSamsungList.add("SM-F741N");
        flipDeviceSamsungList.add("SM-F766N");
        flipDeviceSamsungList.add("SM-F761B");
        flipDeviceSamsungList.add("SM-F721N");
        flipDeviceSamsungList.add("SM-F711N");
        // Regional variants differ only by their trailing characters, so "SM-F766U" and
        // "SM-F766U1" are both listed. Exact matching treats them as unrelated strings, and
        // removing one drops only that variant.
        flipDeviceSamsungList.add("SM-F766U1");
        flipDeviceSamsungList.add("SM-F741W");
        flipDeviceSamsungList.add("SM-F721U1");
        flipDeviceSamsungList.add("SM-F766W");
        flipDeviceSamsungList.add("SM-F711U1");
        flipDeviceSamsungList.add("SM-F731W");
        flipDeviceSamsungList.add("SM-F7310");
        flipDeviceSamsungList.add("SM-F7410");
        flipDeviceSamsungList.add("SM-F7660");
        // Some Samsung entries have no "SM-" prefix, such as "SC-54D" and "SCG17". A caller that
        // filtered models by that prefix before the lookup would never reach them.
        flipDeviceSamsungList.add("SC-54D");
        flipDeviceSamsungList.add("SM-F721W");
        flipDeviceSamsungList.add("SM-F711W");
        flipDeviceSamsungList.add("SM-F761U1");
        flipDeviceSamsungList.add("SCG17");
        flipDeviceSamsungList.add("SC-54E");
        flipDeviceSamsungList.add("SC-55F");
        flipDeviceSamsungList.add("SM-F700F");
        flipDeviceSamsungList.add("SCG29");
        flipDeviceSamsungList.add("SM-F7110");
        flipDeviceSamsungList.add("SM-F7210");
        flipDeviceSamsungList.add("SCG23");
        flipDeviceSamsungList.add("SCG35");
        flipDeviceSamsungList.add("SM-F707N");
        flipDeviceSamsungList.add("SM-F707B");
        flipDeviceSamsungList.add("SCG12");
        flipDeviceSamsungList.add("SC-54C");
        flipDeviceSamsungList.add("SC-54B");
        flipDeviceSamsungList.add("SM-F761N");
        flipDeviceSamsungList.add("SM-F761U");
        flipDeviceSamsungList.add("SM-F700N");
        flipDeviceSamsungList.add("SM-F766Z");
        flipDeviceSamsungList.add("SM-F707U");
        flipDeviceSamsungList.add("SM-F721C");
        flipDeviceSamsungList.add("SM-F766Q");
        flipDeviceSamsungList.add("SM-F707U1");
        flipDeviceSamsungList.add("SM-F741Q");
        flipDeviceSamsungList.add("SM-F700U");
        flipDeviceSamsungList.add("SM-F721B");
        flipDeviceSamsungList.add("SM-F700U1");
        flipDeviceSamsungList.add("SM-W7024");
        flipDeviceSamsungList.add("SCV47");
        flipDeviceSamsungList.add("SM-W7023");
        flipDeviceSamsungList.add("SM-W7025");
        flipDeviceSamsungList.add("SM-F700W");
        flipDeviceSamsungList.add("SCG04");
        flipDeviceSamsungList.add("SM-F731U1");
        flipDeviceSamsungList.add("SM-F7070");
        flipDeviceSamsungList.add("SM-F711U");
        flipDeviceSamsungList.add("SM-F731Q");
        flipDeviceSamsungList.add("SM-F766B");
        flipDeviceSamsungList.add("SM-F7000");
        flipDeviceSamsungList.add("SM-F721U");
        flipDeviceSamsungList.add("SM-F731U");
        flipDeviceSamsungList.add("SM-F7610");
        flipDeviceSamsungList.add("SM-F707W");
        flipDeviceSamsungList.add("SM-F741U");
        flipDeviceSamsungList.add("SM-F741U1");
        flipDeviceSamsungList.add("SM-F776U");
        flipDeviceSamsungList.add("SM-F776B");
        flipDeviceSamsungList.add("SM-F776N");
        flipDeviceSamsungList.add("SC-55G");
        flipDeviceSamsungList.add("SM-F7760");
        flipDeviceSamsungList.add("SM-F776U1");
        flipDeviceSamsungList.add("SM-F776W");
        flipDeviceSamsungList.add("SM-F776Z");
        flipDeviceSamsungList.add("SM-F776Q");
        flipDeviceMap.put("SAMSUNG", flipDeviceSamsungList);

        // The returned map and its lists are newly allocated and mutable, so a caller that keeps
        // them may add or remove brands or models. Nothing caches the result, so the next call
        // rebuilds all ten lists from scratch.
        return flipDeviceMap;
    }

    /**
     * 大折叠屏设备
     **/
    public static Map<String, List<String>> getFoldDeviceData() {
        // Has the same shape as getFlipDeviceData but a different key set: "NUBIA", "VIVO",
        // "OPPO", "HUAWEI", "SAMSUNG", "HONOR", "MOTOROLA", "TECNO", "XIAOMI", "ONEPLUS",
        // "SURFACE", "KDDI" and "GOOGLE". A get("ZTE") or get("INFINIX") returns null here, even
        // though both keys exist in the other map. Code that indexes both maps with one brand must
        // handle null from either of them.
        Map<String, List<String>> foldDeviceMap = new HashMap<>();

        List<String> foldDeviceNubiaList = new ArrayList<String>();
        foldDeviceNubiaList.add("A502ZT");
        foldDeviceMap.put("NUBIA", foldDeviceNubiaList);

        List<String> foldDeviceVivoList = new ArrayList<String>();
        // Vivo codes appear both with and without a trailing letter, as in "V2429" and "V2436A". A
        // caller that adds or strips that letter before the lookup would miss entries.
        foldDeviceVivoList.add("V2429");
        foldDeviceVivoList.add("V2330");
        foldDeviceVivoList.add("V2436A");
        foldDeviceVivoList.add("V2337A");
        foldDeviceVivoList.add("V2303A");
        foldDeviceVivoList.add("V2266A");
        foldDeviceVivoList.add("V2178A");
        foldDeviceVivoList.add("V2229A");
        foldDeviceMap.put("VIVO", foldDeviceVivoList);

        List<String> foldDeviceOppoList = new ArrayList<String>();
        foldDeviceOppoList.add("CPH2499");
        foldDeviceOppoList.add("CPH2671");
        foldDeviceOppoList.add("CPH2765");
        foldDeviceOppoList.add("PEUM00");
        foldDeviceOppoList.add("PHN110");
        foldDeviceOppoList.add("PKH110");
        foldDeviceOppoList.add("PGU110");
        foldDeviceOppoList.add("PLP110");
        // "PKH110" and "PKH120", like "PLP110" and "PLP120", differ by a single digit and are
        // stored as separate values, so each must be listed for exact matching to accept it.
        foldDeviceOppoList.add("PKH120");
        foldDeviceOppoList.add("PLP120");
        foldDeviceMap.put("OPPO", foldDeviceOppoList);

        List<String> foldDeviceHuaweiList = new ArrayList<String>();
        foldDeviceHuaweiList.add("ICL-LX9");
        foldDeviceHuaweiList.add("DEL-LX9");
        foldDeviceHuaweiList.add("ALT-L29");
        foldDeviceHuaweiList.add("GRL-LX9");
        foldDeviceHuaweiList.add("PAL-LX9");
        foldDeviceHuaweiList.add("ALT-AL10");
        foldDeviceHuaweiList.add("GRL-AL10");
        foldDeviceHuaweiList.add("ICL-AL10");
        foldDeviceHuaweiList.add("PAL-AL00");
        foldDeviceHuaweiList.add("ALT-AL00");
        foldDeviceHuaweiList.add("ICL-AL20");
        // "TAH-N29M" and "TAH-AN00M" end in an extra "M" after the usual suffix. That letter is
        // part of the value and must be present in the compared string.
        foldDeviceHuaweiList.add("TAH-N29M");
        foldDeviceHuaweiList.add("TET-AN00");
        foldDeviceHuaweiList.add("TET-AN50");
        foldDeviceHuaweiList.add("DEL-AL10");
        foldDeviceHuaweiList.add("GRL-AL20");
        foldDeviceHuaweiList.add("TAH-AN00M");
        foldDeviceHuaweiList.add("DEL-AL20");
        foldDeviceMap.put("HUAWEI", foldDeviceHuaweiList);

        List<String> foldDeviceSamsungList = new ArrayList<String>();
        // Samsung has the largest list in this map, with 88 entries, so a model that is absent
        // costs 88 equals comparisons in List.contains.
        foldDeviceSamsungList.add("SM-F966B");
        foldDeviceSamsungList.add("SM-F956B");
        foldDeviceSamsungList.add("SM-F966U");
        foldDeviceSamsungList.add("SM-F946B");
        foldDeviceSamsungList.add("SM-F936B");
        foldDeviceSamsungList.add("SM-F956U");
        foldDeviceSamsungList.add("SM-F926B");
        foldDeviceSamsungList.add("SM-F966N");
        foldDeviceSamsungList.add("SM-F926U");
        foldDeviceSamsungList.add("SM-F936N");
        foldDeviceSamsungList.add("SM-F956N");
        foldDeviceSamsungList.add("SM-F946N");
        foldDeviceSamsungList.add("SM-F956U1");
        foldDeviceSamsungList.add("SM-F966U1");
        foldDeviceSamsungList.add("SM-F936U1");
        foldDeviceSamsungList.add("SM-F946U1");
        foldDeviceSamsungList.add("SM-F926N");
        foldDeviceSamsungList.add("SM-F926U1");
        foldDeviceSamsungList.add("SM-F916B");
        foldDeviceSamsungList.add("SM-F966W");
        foldDeviceSamsungList.add("SM-F946W");
        foldDeviceSamsungList.add("SM-F936W");
        foldDeviceSamsungList.add("SM-F956W");
        // As in the other map, entries without the "SM-" prefix, such as "SCG16" and "SC-56F", sit
        // under "SAMSUNG". "SCV44", by contrast, is stored under its own "KDDI" key, so looking it
        // up in the "SAMSUNG" list returns false.
        foldDeviceSamsungList.add("SCG16");
        foldDeviceSamsungList.add("SM-F916N");
        foldDeviceSamsungList.add("SM-F9660");
        foldDeviceSamsungList.add("SCG22");
        foldDeviceSamsungList.add("SM-F9460");
        foldDeviceSamsungList.add("SM-F916U");
        foldDeviceSamsungList.add("SM-F9360");
        foldDeviceSamsungList.add("SC-56F");
        foldDeviceSamsungList.add("SCG34");
        foldDeviceSamsungList.add("SM-F9560");
        foldDeviceSamsungList.add("SM-F9260");
        foldDeviceSamsungList.add("SM-F916U1");
        foldDeviceSamsungList.add("SCG28");
        foldDeviceSamsungList.add("SM-F900F");
        foldDeviceSamsungList.add("SC-55E");
        foldDeviceSamsungList.add("SM-F926W");
        foldDeviceSamsungList.add("SC-55D");
        foldDeviceSamsungList.add("SM-F966Z");
        foldDeviceSamsungList.add("SCG11");
        foldDeviceSamsungList.add("SC-55C");
        foldDeviceSamsungList.add("SC-55B");
        foldDeviceSamsungList.add("SM-F907N");
        foldDeviceSamsungList.add("SM-F900U");
        foldDeviceSamsungList.add("SM-F958N");
        foldDeviceSamsungList.add("SM-F966Q");
        foldDeviceSamsungList.add("SM-F968U1");
        foldDeviceSamsungList.add("SM-F9160");
        foldDeviceSamsungList.add("SM-F968N");
        foldDeviceSamsungList.add("SM-F907B");
        foldDeviceSamsungList.add("SM-W9025");
        foldDeviceSamsungList.add("SM-F9680");
        foldDeviceSamsungList.add("SM-W9024");
        foldDeviceSamsungList.add("SM-F946Q");
        foldDeviceSamsungList.add("SM-W9026");
        foldDeviceSamsungList.add("SM-F968B");
        foldDeviceSamsungList.add("SM-F9000");
        foldDeviceSamsungList.add("SM-F916W");
        foldDeviceSamsungList.add("SM-F956Q");
        foldDeviceSamsungList.add("SM-F900U1");
        foldDeviceSamsungList.add("SM-W2022");
        foldDeviceSamsungList.add("SM-W2021");
        foldDeviceSamsungList.add("SM-F936U");
        foldDeviceSamsungList.add("SM-F946U");
        foldDeviceSamsungList.add("SM-F900W");
        foldDeviceSamsungList.add("SM-F916Q");
        foldDeviceSamsungList.add("SM-F971U");
        foldDeviceSamsungList.add("SM-F976U");
        foldDeviceSamsungList.add("SCG05");
        foldDeviceSamsungList.add("SM-F976B");
        foldDeviceSamsungList.add("SM-F971B");
        foldDeviceSamsungList.add("SCG39");
        foldDeviceSamsungList.add("SM-F971C");
        foldDeviceSamsungList.add("SM-F971N");
        foldDeviceSamsungList.add("SM-F976N");
        foldDeviceSamsungList.add("SM-F976C");
        foldDeviceSamsungList.add("SM-F9760");
        foldDeviceSamsungList.add("SM-F9710");
        foldDeviceSamsungList.add("SM-F976W");
        foldDeviceSamsungList.add("SC-56G");
        foldDeviceSamsungList.add("SM-F971Q");
        foldDeviceSamsungList.add("SM-F971U1");
        foldDeviceSamsungList.add("SM-F971W");
        foldDeviceSamsungList.add("SM-F976U1");
        foldDeviceSamsungList.add("SM-F976Z");
        foldDeviceSamsungList.add("SM-F976Q");
        foldDeviceMap.put("SAMSUNG", foldDeviceSamsungList);

        List<String> foldDeviceHonorList = new ArrayList<String>();
        foldDeviceHonorList.add("VER-N49");
        foldDeviceHonorList.add("FCP-N49");
        foldDeviceHonorList.add("MBH-N49");
        foldDeviceHonorList.add("FRI-NX9");
        foldDeviceHonorList.add("MBH-AN10");
        foldDeviceHonorList.add("FCP-AN10");
        // "VER-N49DP" extends "VER-N49", which is also listed. Exact equality needs both entries,
        // and neither one matches the other.
        foldDeviceHonorList.add("VER-N49DP");
        foldDeviceHonorList.add("PNM-N49");
        foldDeviceHonorList.add("PNM-AN10");
        foldDeviceHonorList.add("FRI-AN00");
        foldDeviceHonorList.add("VER-AN00");
        foldDeviceHonorList.add("VER-AN10");
        foldDeviceHonorList.add("PNM-AN20");
        foldDeviceMap.put("HONOR", foldDeviceHonorList);

        List<String> foldDeviceMotorolaList = new ArrayList<String>();
        // Both values start with "MOTOROLA RAZR", which is also an entry under the same key in
        // getFlipDeviceData. Exact equality keeps them apart. Prefix or substring matching against
        // that flip list would also accept these two, placing them in both tables.
        foldDeviceMotorolaList.add("MOTOROLA RAZR FOLD 2026");
        foldDeviceMotorolaList.add("MOTOROLA RAZR FOLD");
        foldDeviceMap.put("MOTOROLA", foldDeviceMotorolaList);

        List<String> foldDeviceTecnoList = new ArrayList<String>();
        foldDeviceTecnoList.add("TECNO AE10");
        foldDeviceTecnoList.add("TECNO AD10");
        foldDeviceMap.put("TECNO", foldDeviceTecnoList);

        List<String> foldDeviceXiaoMiList = new ArrayList<String>();
        foldDeviceXiaoMiList.add("24072PX77C");
        foldDeviceXiaoMiList.add("2308CPXD0C");
        foldDeviceXiaoMiList.add("22061218C");
        foldDeviceXiaoMiList.add("M2011J18C");
        foldDeviceXiaoMiList.add("2608BPX34C");
        foldDeviceMap.put("XIAOMI", foldDeviceXiaoMiList);

        List<String> foldDeviceOnePlusList = new ArrayList<String>();
        foldDeviceOnePlusList.add("CPH2551");
        foldDeviceMap.put("ONEPLUS", foldDeviceOnePlusList);

        List<String> foldDeviceSurfaceList = new ArrayList<String>();
        // These values contain spaces, and "SURFACE DUO" is a prefix of "SURFACE DUO 2". Only
        // whole-string matching tells the two apart.
        foldDeviceSurfaceList.add("SURFACE DUO");
        foldDeviceSurfaceList.add("SURFACE DUO 2");
        foldDeviceMap.put("SURFACE", foldDeviceSurfaceList);

        List<String> foldDeviceKddiList = new ArrayList<String>();
        foldDeviceKddiList.add("SCV44");
        foldDeviceMap.put("KDDI", foldDeviceKddiList);

        List<String> foldDeviceGoogleList = new ArrayList<String>();
        // Google entries are stored as uppercase names with spaces and numbers. A model string
        // supplied in another case or with extra words will not match, because this code does no
        // normalisation.
        foldDeviceGoogleList.add("PIXEL 10 PRO FOLD");
        foldDeviceGoogleList.add("PIXEL FOLD");
        foldDeviceGoogleList.add("PIXEL 9 PRO FOLD");
        foldDeviceGoogleList.add("PIXEL 11 PRO FOLD");
        foldDeviceMap.put("GOOGLE", foldDeviceGoogleList);

        // Returns thirteen brand lists, built anew on every call like getFlipDeviceData's map.
        // Callers may mutate the result without affecting later calls.
        return foldDeviceMap;
    }

    /**
     * 低性能设备
     **/
    public static List<String> getLowDeviceData() {
        // Returns a single ArrayList with no brand key, so membership depends on the identifier
        // alone. Unlike the two maps, its entries keep mixed case, as in "albus", "HWBLN-H" and
        // "OnePlus7TProNR". A caller that upper-cases its input before checking this list will
        // miss every entry that contains a lowercase letter.
        List<String> lowDeviceList = new ArrayList<String>();
        // The list holds 286 entries, so a contains call that misses performs 286 equals
        // comparisons. Copying the list into a HashSet gives the same true or false answers
        // through hashed lookups.
        lowDeviceList.add("albus");
        lowDeviceList.add("mcv5a");
        lowDeviceList.add("cv5a");
        lowDeviceList.add("Y103_EEA");
        lowDeviceList.add("a6plte");
        lowDeviceList.add("olivelite");
        lowDeviceList.add("L-03K");
        lowDeviceList.add("T12-EEA");
        lowDeviceList.add("PAD10_PRO");
        lowDeviceList.add("HydrogenONE");
        lowDeviceList.add("Z8888S");
        lowDeviceList.add("A70");
        lowDeviceList.add("on7xreflte");
        lowDeviceList.add("HWBLN-H");
        lowDeviceList.add("SH-03J");
        // Short entries such as "H1", "M1" and "P1" match only identical strings under equals.
        // Under substring matching, "P1" would also be found inside "MAXIMUS_P1", "NOA_P1",
        // "OUKITEL_P1" and "PRIME_P1" from this same list, and "S11" inside "S11_EEA".
        lowDeviceList.add("H1");
        lowDeviceList.add("j6primelte");
        lowDeviceList.add("1918N");
        lowDeviceList.add("P027");
        lowDeviceList.add("OrbitM20");
        lowDeviceList.add("Pad70_NEU");
        lowDeviceList.add("hwbeethoven");
        lowDeviceList.add("HWRVL");
        lowDeviceList.add("P60Pro");
        lowDeviceList.add("HWALP");
        lowDeviceList.add("HWVIE");
        lowDeviceList.add("NEXG_N71");
        lowDeviceList.add("nautilus_cheets");
        lowDeviceList.add("zenltetmo");
        lowDeviceList.add("pad6_EEA");
        lowDeviceList.add("gtactive5");
        lowDeviceList.add("jadelte");
        lowDeviceList.add("A12");
        lowDeviceList.add("LYV");
        lowDeviceList.add("j8y18lte");
        lowDeviceList.add("LYNX");
        lowDeviceList.add("jadeltechn");
        lowDeviceList.add("G10_EEA");
        lowDeviceList.add("zenlte");
        lowDeviceList.add("HWFRD");
        lowDeviceList.add("nobleltetmo");
        lowDeviceList.add("geralt_cheets");
        lowDeviceList.add("elsa");
        lowDeviceList.add("Bremerton");
        lowDeviceList.add("staryu_cheets");
        lowDeviceList.add("T22-EEA");
        lowDeviceList.add("P2a42");
        lowDeviceList.add("OT5");
        lowDeviceList.add("noblelte");
        lowDeviceList.add("kukui_cheets");
        lowDeviceList.add("HWTRT-Q");
        lowDeviceList.add("AKT");
        lowDeviceList.add("H9493");
        lowDeviceList.add("901SO");
        lowDeviceList.add("SMART_W32");
        lowDeviceList.add("T13_EEA");
        lowDeviceList.add("SC-01L");
        lowDeviceList.add("angelica");
        lowDeviceList.add("E7LT");
        lowDeviceList.add("ACTAB1422");
        lowDeviceList.add("TECNO-Mobile-KJ6");
        lowDeviceList.add("X704F");
        lowDeviceList.add("S22_EEA");
        lowDeviceList.add("HWNXT");
        lowDeviceList.add("OnePlus7TProNR");
        lowDeviceList.add("angelicain");
        lowDeviceList.add("gts9fe");
        lowDeviceList.add("A13_EEA");
        lowDeviceList.add("gts9fepwifi");
        lowDeviceList.add("TL10");
        lowDeviceList.add("gts9fewifi");
        lowDeviceList.add("HWJSN-HM");
        // Purely numeric identifiers such as "100092980" and "100071483" are stored as String, not
        // as numbers. A caller must compare the text form, with every digit intact, not a parsed
        // integer.
        lowDeviceList.add("100092980");
        lowDeviceList.add("100011886A");
        lowDeviceList.add("8505F");
        lowDeviceList.add("SG907SH");
        lowDeviceList.add("G518");
        lowDeviceList.add("NEW_10");
        lowDeviceList.add("Cascabel");
        lowDeviceList.add("BUZZ_5_Prime");
        lowDeviceList.add("K7Pro");
        lowDeviceList.add("Aquaman_10_Smart_WIFI");
        lowDeviceList.add("100071483");
        lowDeviceList.add("MX-A65");
        lowDeviceList.add("ORO");
        lowDeviceList.add("VIA_M30_Plus");
        lowDeviceList.add("Wildfire_E6_Star");
        lowDeviceList.add("mdh10lm");
        lowDeviceList.add("jasmine_sprout");
        lowDeviceList.add("sabahl");
        lowDeviceList.add("F52B");
        lowDeviceList.add("B170D");
        lowDeviceList.add("M10_R01");
        lowDeviceList.add("PCZ");
        lowDeviceList.add("Doha_TMO");
        lowDeviceList.add("SV67Q");
        lowDeviceList.add("B140DL");
        lowDeviceList.add("KY21L-RG100");
        lowDeviceList.add("MX-NN62WW01");
        lowDeviceList.add("SH-RM12");
        lowDeviceList.add("100071485A");
        lowDeviceList.add("N6001LA");
        lowDeviceList.add("Power_Armor_16S");
        lowDeviceList.add("I3113");
        lowDeviceList.add("aka");
        lowDeviceList.add("LAVIET88HD1");
        lowDeviceList.add("Infinix-X655");
        lowDeviceList.add("LMX04");
        // "PCZ" and "PCZ-u" are separate values, as are "SOV42" and "SOV42-u" further down. Each
        // form must be listed for exact matching to accept it.
        lowDeviceList.add("PCZ-u");
        lowDeviceList.add("Sunshine_T1_Elite");
        lowDeviceList.add("U319AA");
        lowDeviceList.add("itel-A632W");
        lowDeviceList.add("BV4800");
        lowDeviceList.add("Stratus_C7");
        lowDeviceList.add("OnePlusN100");
        lowDeviceList.add("801SO");
        lowDeviceList.add("BOL");
        lowDeviceList.add("TECNO-KF6");
        // "X306F", "X306FA", "X306V", "X306X" and "X306XA" are five separate entries. Under exact
        // matching, dropping one excludes only that identifier.
        lowDeviceList.add("X306F");
        lowDeviceList.add("X306FA");
        lowDeviceList.add("X306V");
        lowDeviceList.add("X306X");
        lowDeviceList.add("X306XA");
        lowDeviceList.add("a6pltechn");
        lowDeviceList.add("ysl");
        lowDeviceList.add("X12");
        lowDeviceList.add("gta2xlwifichn");
        lowDeviceList.add("mhn");
        lowDeviceList.add("cereus");
        lowDeviceList.add("potter");
        lowDeviceList.add("V10");
        lowDeviceList.add("M1");
        lowDeviceList.add("HSSDM450QC");
        lowDeviceList.add("IT_701A1");
        lowDeviceList.add("TAB10_1");
        lowDeviceList.add("nikel");
        lowDeviceList.add("griffin");
        lowDeviceList.add("nobleltecmcc");
        lowDeviceList.add("conquest-S11");
        lowDeviceList.add("messi");
        lowDeviceList.add("X50");
        lowDeviceList.add("OT11");
        lowDeviceList.add("F11");
        lowDeviceList.add("Active_T1");
        lowDeviceList.add("P30_EUR");
        lowDeviceList.add("BP");
        lowDeviceList.add("htc_ocnuhl");
        lowDeviceList.add("X95");
        lowDeviceList.add("C36");
        lowDeviceList.add("S42");
        // Several identifiers appear both with and without a "_sprout" suffix, such as "RNN" and
        // "RNN_sprout". Each form is a separate string and matches only itself.
        lowDeviceList.add("SLD_sprout");
        lowDeviceList.add("RNNA_sprout");
        lowDeviceList.add("DDV_sprout");
        lowDeviceList.add("Elite_D65");
        lowDeviceList.add("mdh15lm");
        lowDeviceList.add("meh20lm");
        lowDeviceList.add("G0892");
        lowDeviceList.add("VILLAON-V652L");
        lowDeviceList.add("S0480LL_ALTAN");
        lowDeviceList.add("X6C6F");
        lowDeviceList.add("borneo");
        lowDeviceList.add("Panther_00EEE");
        lowDeviceList.add("B2N_sprout");
        lowDeviceList.add("itel-A667L");
        lowDeviceList.add("STO");
        lowDeviceList.add("HPPL63A");
        lowDeviceList.add("T10P");
        lowDeviceList.add("VILLAON-V30");
        lowDeviceList.add("PGN507");
        lowDeviceList.add("MATRIX");
        lowDeviceList.add("potter_nt");
        lowDeviceList.add("IT_701A_EEA");
        lowDeviceList.add("TAB10");
        lowDeviceList.add("S11");
        lowDeviceList.add("P30_US");
        lowDeviceList.add("P1");
        lowDeviceList.add("htc_ocnuhljapan");
        lowDeviceList.add("S42G");
        lowDeviceList.add("RNN_sprout");
        lowDeviceList.add("meh15lm");
        lowDeviceList.add("G0892_GMOB");
        lowDeviceList.add("S5");
        lowDeviceList.add("ellis");
        lowDeviceList.add("T10P_A");
        lowDeviceList.add("evert_n");
        lowDeviceList.add("Gevo_V10");
        // "V10", "V10S" and "V10E-LTE" are stored separately, so a reported "V10S" matches its own
        // entry, not "V10".
        lowDeviceList.add("V10S");
        lowDeviceList.add("P30");
        lowDeviceList.add("htc_ocnwhl");
        lowDeviceList.add("G0892_MXT");
        lowDeviceList.add("T10P_B");
        lowDeviceList.add("TAB-7887-32G3GB");
        lowDeviceList.add("TAB10_EEA");
        lowDeviceList.add("P30_B");
        lowDeviceList.add("TAB10_EU");
        lowDeviceList.add("S11_EEA");
        lowDeviceList.add("P30_EEA");
        lowDeviceList.add("MAXIMUS_P1");
        lowDeviceList.add("G0892_SP");
        lowDeviceList.add("G0892_SYN");
        lowDeviceList.add("G0894");
        lowDeviceList.add("T10P_US");
        lowDeviceList.add("T10P_ROW");
        lowDeviceList.add("TAB10_EUR");
        lowDeviceList.add("TAB10_ROW");
        lowDeviceList.add("S11_ROW");
        lowDeviceList.add("P30_ROW");
        lowDeviceList.add("NOA_P1");
        lowDeviceList.add("OUKITEL_P1");
        lowDeviceList.add("PRIME_P1");
        lowDeviceList.add("SOV38");
        lowDeviceList.add("1918Y");
        lowDeviceList.add("HWLLD-H2");
        lowDeviceList.add("Armor_8");
        lowDeviceList.add("j7maxlte");
        lowDeviceList.add("SCV38");
        lowDeviceList.add("802SO");
        lowDeviceList.add("a02q");
        lowDeviceList.add("SC-03K");
        lowDeviceList.add("W-V755");
        lowDeviceList.add("V10E-LTE");
        lowDeviceList.add("lucye");
        lowDeviceList.add("a6lte");
        lowDeviceList.add("a11q");
        lowDeviceList.add("gts10lite");
        lowDeviceList.add("D3_EEA");
        lowDeviceList.add("P10");
        lowDeviceList.add("S89Pro");
        lowDeviceList.add("SO-03K");
        lowDeviceList.add("SOV39");
        lowDeviceList.add("PD1965");
        lowDeviceList.add("HWANE");
        lowDeviceList.add("SO-01L");
        lowDeviceList.add("SG706SH");
        lowDeviceList.add("SC-02K");
        lowDeviceList.add("angelican");
        lowDeviceList.add("Infinix-X6525D");
        lowDeviceList.add("1907");
        lowDeviceList.add("1907N");
        lowDeviceList.add("1906");
        lowDeviceList.add("sofiar");
        lowDeviceList.add("doha");
        lowDeviceList.add("doha_n");
        lowDeviceList.add("SH-51C");
        lowDeviceList.add("BV5300_Pro");
        lowDeviceList.add("WAVE_8C");
        lowDeviceList.add("Infinix-X6525");
        lowDeviceList.add("ANK");
        lowDeviceList.add("EA211001");
        lowDeviceList.add("X300");
        lowDeviceList.add("PAN_sprout");
        lowDeviceList.add("U652S");
        lowDeviceList.add("BV9300_Pro");
        lowDeviceList.add("BV6600");
        lowDeviceList.add("G0970");
        lowDeviceList.add("IX_PRO");
        lowDeviceList.add("TPC1013");
        lowDeviceList.add("PL2");
        lowDeviceList.add("DPL_sprout");
        lowDeviceList.add("EC211002");
        lowDeviceList.add("itel-A507LVU");
        lowDeviceList.add("KYV46");
        lowDeviceList.add("RNN");
        lowDeviceList.add("DRD");
        lowDeviceList.add("SLDA_sprout");
        lowDeviceList.add("itel-A631L");
        lowDeviceList.add("STM");
        lowDeviceList.add("DMN");
        lowDeviceList.add("itel-A667LP");
        lowDeviceList.add("Infinix-X6511E");
        lowDeviceList.add("SOV42-u");
        lowDeviceList.add("SOV42");
        lowDeviceList.add("DRDA_sprout");
        lowDeviceList.add("PL2_sprout");
        lowDeviceList.add("RX17");
        lowDeviceList.add("DRG_sprout");
        lowDeviceList.add("Infinix-X6516");
        lowDeviceList.add("Stratus_C8");
        lowDeviceList.add("Infinix-X6823C");
        lowDeviceList.add("Infinix-X6823");
        lowDeviceList.add("itel-S663L");
        lowDeviceList.add("Tokyo_GC");
        lowDeviceList.add("C0230");
        lowDeviceList.add("DSB0400");
        lowDeviceList.add("Infinix-X6511G");
        // Entry order affects only iteration order and how soon contains finds a match. Whether an
        // identifier is present does not depend on where it appears.
        lowDeviceList.add("7306F");
        // Each call returns a new, non-null list with the same 286 entries. A caller may modify or
        // sort its copy without changing the result of later calls.
        return lowDeviceList;
    }
}
