package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the ad SDK writes them: the client's local time for the config server, the month. */
public class TimeFormatter {
    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(new Date(timeMillis));
    }

    /** The current month, as "yyyy-MM". */
    public static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }
}
