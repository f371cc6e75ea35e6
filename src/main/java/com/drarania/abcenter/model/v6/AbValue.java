/*
 * Reads a condition's arguments from JSON and tests a user's value against them. getArgs keeps
 * each array element as org.json gives it, so numbers stay Number objects. matches picks the
 * operator. same treats a pair as equal by numeric comparison when either side is a Number and by
 * string form otherwise. compare parses both sides as doubles.
 */
package com.drarania.abcenter.model.v6;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Condition values: the "args" array of a condition, numbers kept as numbers. */
public class AbValue {
    public static List<Object> getArgs(JSONObject jsonObject) {
        List<Object> args = new ArrayList<>();
        // A null object or a missing "args" array yields an empty list, which matches then treats
        // as never met.
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray("args");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                args.add(array.opt(i));
            }
        }
        return args;
    }

    /**
     * Whether a value meets func ("eq", "ne", "in", "not_in", "gt", "gte", "lt", "lte") over args.
     * An ordered comparison with a value that is not a number is not met.
     */
    public static boolean matches(Object value, String func, List<Object> args) {
        // A null value, or args that are null or empty, fails every operator, "ne" and "not_in"
        // included.
        if (value == null || args == null || args.isEmpty()) {
            return false;
        }
        try {
            // A null func is mapped to "", which falls through to default and fails instead of
            // throwing in the switch.
            switch (func == null ? "" : func) {
                case "eq":
                    return same(value, args.get(0));
                case "ne":
                    return !same(value, args.get(0));
                case "in":
                    return args.stream().anyMatch(arg -> same(value, arg));
                case "not_in":
                    return args.stream().noneMatch(arg -> same(value, arg));
                case "gt":
                    return compare(value, args.get(0)) > 0;
                case "gte":
                    return compare(value, args.get(0)) >= 0;
                case "lt":
                    return compare(value, args.get(0)) < 0;
                case "lte":
                    return compare(value, args.get(0)) <= 0;
                default:
                    return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean same(Object value, Object arg) {
        // For example, the value "3" against the arg 3.0 parses to 3.0 on both sides and is equal;
        // "abc" against 3 fails to parse and is not equal.
        if (value instanceof Number || arg instanceof Number) {
            try {
                return compare(value, arg) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Comparing string forms makes Boolean true equal the string "true".
        return String.valueOf(value).equals(String.valueOf(arg));
    }

    private static int compare(Object value, Object arg) {
        // For example, "10" gt 9 compares 10.0 with 9.0, gives a positive result and is met; a
        // plain string comparison would have put "10" before "9".
        return Double.compare(Double.parseDouble(String.valueOf(value)), Double.parseDouble(String.valueOf(arg)));
    }
}
