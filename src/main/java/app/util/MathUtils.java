/*
 * Rounds doubles to two decimals, for example 2.456 to 246 hundredths, which gives 2.46; NaN
 * becomes the caller's default.
 */
package app.util;

public class MathUtils {
    public static double roundToTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static double roundOrDefault(double v, double def) {
        return Double.isNaN(v) ? def : roundToTwoDecimals(v);
    }
}
