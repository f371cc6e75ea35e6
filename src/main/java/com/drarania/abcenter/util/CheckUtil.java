/*
 * Null-or-empty checks for lists, maps and collections, which treat null and empty alike;
 * AbExpGroup.getGroupData uses the map check to decide whether to copy.
 */
package com.drarania.abcenter.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CheckUtil {
    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
