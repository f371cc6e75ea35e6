package app.util;

import android.text.TextUtils;

/** Values for event parameters and report JSON, where a missing value must still be written. */
public class ParamUtils {
    /** "void" for a null or empty value. */
    public static String orVoid(String value) {
        return TextUtils.isEmpty(value) ? "void" : value;
    }

    /** An id copied from a tracking context: "void" when it was not set. */
    public static String format(String value) {
        return orVoid(value);
    }

    /** "" for null, so that a JSON field is written rather than dropped. */
    public static String safeValue(String value) {
        return value == null ? "" : value;
    }
}
