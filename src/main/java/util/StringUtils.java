package util;

import java.util.List;

public class StringUtils {
    /** Whether the list holds the value; false for a null value or list. */
    public static boolean contains(List<String> list, String value) {
        return list != null && value != null && list.contains(value);
    }

    /** Whether the text contains the part; false when either is null. */
    public static boolean containsText(String part, String text) {
        return part != null && text != null && text.contains(part);
    }
}
