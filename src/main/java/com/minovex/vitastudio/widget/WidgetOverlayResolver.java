/*
 * Pure static helpers turn snapshot values into widget display decisions: text colors picked by
 * rank tier or check-in state, a five-day weekday window with per-day check-in flags read from a
 * bitmap, and a count of days since the last check-in folded into an alternating tier. The window
 * from windowWeekdays is the input windowChecked expects. The result of inactiveDays is the input
 * inactivityTier expects. Nothing is shared between calls apart from constants, so they may be
 * made in any order.
 */
package com.minovex.vitastudio.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 小组件覆盖层的纯逻辑:签到判断、颜色选择、不活跃天数与 4x2 周窗口计算。
 */
public final class WidgetOverlayResolver {

    private WidgetOverlayResolver() {}

    /** 4x2 周窗口的天数。 */
    private static final int WINDOW_DAYS = 5;

    /** 2x2 rank 文案颜色,按 rankTier(从 1 开始)取;越界时用回退色。 */
    private static final String RANK_COLOR_FALLBACK = "#FDE98E";
    /**
     * Indexed by rankTier - 1, so tier 1 reads the first entry and tier 8 the last; tier 0, a
     * negative tier or tier 9 falls outside and gets the fallback.
     */
    public static final String[] RANK_COLORS_2X2 = {
            "#D6B48C", "#CBBEAE", "#FDE98E", "#88E4DC",
            "#8CD397", "#88C2E4", "#DFADF7", "#FDE98E",
    };
    /** 计数文字颜色:未签到 / 已签到(2x2、4x2)。 */
    private static final String COUNT_COLOR_UNCHECKED = "#D2D2D2";
    private static final String COUNT_COLOR_CHECKED_2X2 = "#FFF884";
    private static final String COUNT_COLOR_CHECKED_4X2 = "#F1F184";

    /** rankTier → 文案颜色,越界时回退 RANK_COLOR_FALLBACK。 */
    public static String rankColor2x2(int rankTier) {
        if (rankTier >= 1 && rankTier <= RANK_COLORS_2X2.length) {
            return RANK_COLORS_2X2[rankTier - 1];
        }
        return RANK_COLOR_FALLBACK;
    }

    /** 计数颜色:未签到统一灰色,已签到按 2x2/4x2 区分。 */
    public static String countColor(boolean is2x2, boolean checkedToday) {
        if (!checkedToday) return COUNT_COLOR_UNCHECKED;
        return is2x2 ? COUNT_COLOR_CHECKED_2X2 : COUNT_COLOR_CHECKED_4X2;
    }

    /**
     * 返回包含今天的 5 天窗口(周日=0..周六=6)。
     * 周四及以前从周日开始,之后以今天结尾。
     */
    public static int[] windowWeekdays(int todayWeekday) {
        // floorMod folds any input into 0..6, so -1 becomes 6 and 9 becomes 2.
        int base = Math.floorMod(todayWeekday, 7);
        // Wednesday (3) gives start 0 and the window 0..4. Saturday (6) gives start 2 and the
        // window 2..6, ending today. Each window therefore stays within 0..6 and contains today.
        int start = base <= 4 ? 0 : base - 4;
        int[] out = new int[WINDOW_DAYS];
        for (int i = 0; i < WINDOW_DAYS; i++) out[i] = start + i;
        return out;
    }

    /** 按 weekBitmap 的位判断窗口内每天是否已签到;位越界视为未签到。 */
    public static boolean[] windowChecked(int weekBitmap, int[] windowWeekdays) {
        if (windowWeekdays == null) return new boolean[0];
        boolean[] out = new boolean[windowWeekdays.length];
        for (int i = 0; i < windowWeekdays.length; i++) {
            int w = windowWeekdays[i];
            boolean bit = false;
            // Bit w holds weekday w. The bound keeps shift counts within 0..30, since Java would
            // otherwise wrap the count. For example, weekday 3 with bitmap 0b1000 reads true.
            if (w >= 0 && w < 31) {
                bit = ((weekBitmap >>> w) & 1) == 1;
            }
            out[i] = bit;
        }
        return out;
    }

    /** 快照日期非空且与今天相同才算今天已签到。 */
    public static boolean checkedToday(String checkedTodayDate, String todayTag) {
        return checkedTodayDate != null && checkedTodayDate.equals(todayTag);
    }

    /**
     * 日期串(yyyy-MM-dd)→ 本地时区下的天号;为空或无法解析时返回 null。
     */
    private static Long epochDay(String date) {
        if (date == null || date.isEmpty()) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            f.setLenient(false);
            Date d = f.parse(date);
            if (d == null) return null;
            Calendar epoch = Calendar.getInstance();
            epoch.setTime(d);
            // The parse yields local midnight; adding the zone and DST offsets shifts it so that
            // whole-day division counts local calendar days rather than UTC days.
            long utc = epoch.getTimeInMillis()
                    + epoch.get(Calendar.ZONE_OFFSET)
                    + epoch.get(Calendar.DST_OFFSET);
            return utc / 86_400_000L;
        } catch (ParseException ignored) {
            return null;
        }
    }

    /** 两个日期相差的天数;任一日期无效或今天早于上次签到时返回 -1。 */
    public static long inactiveDays(String lastCheckin, String todayDate) {
        Long last = epochDay(lastCheckin);
        Long today = epochDay(todayDate);
        if (last == null || today == null) return -1L;
        long days = today - last;
        // A negative span (today before the last check-in) returns the same -1 as unparsable
        // input.
        return days < 0 ? -1L : days;
    }

    /** 不足 5 天为 0;此后每 5 天在 1 与 2 之间交替(5-9 为 1,10-14 为 2,15-19 为 1…)。 */
    public static int inactivityTier(long inactiveDays) {
        if (inactiveDays < 5L) return 0;
        // For example, 12 days gives 12/5 - 1 = 1, which is odd, so tier 2; 7 days gives 0, so
        // tier 1.
        return (inactiveDays / 5L - 1L) % 2L == 0L ? 1 : 2;
    }
}
