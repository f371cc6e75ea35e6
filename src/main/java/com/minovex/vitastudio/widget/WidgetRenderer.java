/*
 * Builds RemoteViews for every placed instance of the two widget providers and pushes them through
 * AppWidgetManager. Content comes either from WidgetContentStore, emptied when its abOn flag is
 * false (renderSize), or straight from the caller (renderEntries). renderWidget sets the launch
 * click intent and decodes a downsampled cached PNG background. Only when that decode succeeds
 * does it apply the category-driven overlays using WidgetOverlayResolver. After each update it
 * records the shown entry through WidgetContentStore.saveLastClickInfo. One Calendar and date tag
 * are taken per render pass and passed to every instance.
 */
package com.minovex.vitastudio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.BaseBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.minovex.vitastudio.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 按尺寸(2x2/4x2)渲染小组件:解码背景图、按 category 设置覆盖层、
 * 为每个实例设置点击 PendingIntent,并保存最近一次渲染的内容信息。
 */
public final class WidgetRenderer {

    private static final String TAG = "WidgetRenderer";
    /**
     * Relative to the cache directory; backgrounds are read from
     * widget/content/<size>/<bgName>.png.
     */
    private static final String CONTENT_DIR = "widget/content";

    /**
     * These size strings also serve as keys under the content's "sizes" object and as cache
     * subdirectory names.
     */
    public static final String SIZE_2X2 = "2x2";
    public static final String SIZE_4X2 = "4x2";

    /** 文案默认颜色;4x2 居中 rank 文案颜色。 */
    private static final String COLOR_COPY_DEFAULT = "#FEFFF7";
    private static final String COLOR_RANK_4X2 = "#FDE98E";

    private static final String CATEGORY_RANK = "rank";
    private static final String CATEGORY_DAILY_TASK = "daily_task";
    private static final String ALIGN_CENTER = "center";

    /** 渲染全部尺寸。 */
    public static void renderAll(Context ctx) {
        // Each size loads content from the store and takes its own Calendar.
        renderSize(ctx, SIZE_2X2);
        renderSize(ctx, SIZE_4X2);
    }

    /** 用传入的内容与各尺寸条目直接渲染,不读取本地存储。 */
    public static void renderEntries(Context ctx, JSONObject content,
                                     JSONObject entry2x2, JSONObject entry4x2) {
        if (ctx == null) return;
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        if (awm == null) return;
        // One Calendar and tag serve both sizes, so they agree on today even if the pass crosses
        // midnight; unlike renderSize, no abOn check is made on the supplied content.
        Calendar cal = Calendar.getInstance();
        String todayTag = dayString(cal);
        renderSizeWithEntry(ctx, awm, SIZE_2X2, VitaWidgetProvider.class,
                content, entry2x2, cal, todayTag);
        renderSizeWithEntry(ctx, awm, SIZE_4X2, VitaWidgetLargeProvider.class,
                content, entry4x2, cal, todayTag);
    }

    /**
     * Renders every instance of one size from stored content; unknown sizes are logged and
     * ignored, and content is not loaded when no instance is placed.
     */
    public static void renderSize(Context ctx, String size) {
        if (ctx == null) return;
        if (!SIZE_2X2.equals(size) && !SIZE_4X2.equals(size)) {
            Log.w(TAG, "renderSize unknown size: " + size);
            return;
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        if (awm == null) return;
        Class<?> providerClass = SIZE_2X2.equals(size)
                ? VitaWidgetProvider.class : VitaWidgetLargeProvider.class;
        int[] ids = awm.getAppWidgetIds(new ComponentName(ctx, providerClass));
        if (ids == null || ids.length == 0) return;

        JSONObject content = WidgetContentStore.load(ctx);
        if (content != null && !content.optBoolean("abOn", false)) {
            // A/B 开关关闭时不展示内容。
            content = null;
        }
        // Taken once before the loop so every instance of this size sees the same today.
        final Calendar cal = Calendar.getInstance();
        final String todayTag = dayString(cal);
        for (int appWidgetId : ids) {
            // The entry is null when content is null (including abOn off), has no "sizes" object,
            // or lacks this size.
            JSONObject entry = sizeEntry(content, size);
            renderWidget(ctx, awm, appWidgetId, size, content, entry, cal, todayTag);
        }
    }

    /**
     * Runs the same per-instance loop as renderSize, but with the caller's entry and the manager
     * and date from renderEntries.
     */
    private static void renderSizeWithEntry(Context ctx, AppWidgetManager awm, String size,
                                            Class<? extends AppWidgetProvider> providerClass,
                                            JSONObject content, JSONObject entry,
                                            Calendar cal, String todayTag) {
        int[] ids = awm.getAppWidgetIds(new ComponentName(ctx, providerClass));
        if (ids == null || ids.length == 0) return;
        for (int appWidgetId : ids) {
            renderWidget(ctx, awm, appWidgetId, size, content, entry, cal, todayTag);
        }
    }

    private static void renderWidget(Context ctx, AppWidgetManager awm, int appWidgetId,
                                     String size, JSONObject content, JSONObject entry,
                                     Calendar cal, String todayTag) {
        final boolean is2x2 = SIZE_2X2.equals(size);
        final int layoutId = is2x2 ? R.layout.vita_widget : R.layout.vita_widget_large;
        RemoteViews views = new RemoteViews(ctx.getPackageName(), layoutId);
        // Set before any content check, so an instance stays tappable even with no entry or
        // background.
        views.setOnClickPendingIntent(R.id.widget_root,
                VitaWidgetProvider.buildLaunchPendingIntent(ctx, appWidgetId, size));

        String contentId = "";
        String category = "";
        if (entry != null) {
            contentId = entry.optString("contentId", "");
            category = entry.optString("category", "");
        }

        Bitmap bmp = null;
        if (entry != null && entry.optBoolean("imageAvailable", false)) {
            // No decode is attempted unless the entry exists and marks its image available.
            bmp = decodeBackground(ctx, awm, appWidgetId, size, entry.optString("bgName", ""));
        }
        // When no background decodes, no overlay setter runs; only the click intent is pushed.
        if (bmp != null) {
            views.setImageViewBitmap(R.id.widget_bg_image, bmp);
            applyOverlays(views, size, entry, category, content, cal, todayTag);
        }
        // 没有背景图时只保留点击事件,不绘制覆盖层。

        awm.updateAppWidget(appWidgetId, views);
        // Runs after every update, including when the entry is null, in which case the record
        // holds empty strings.
        saveLastClickInfo(ctx, size, entry);
    }

    /**
     * 按 category 设置标题、叶子、计数以及 4x2 周窗口等覆盖层。
     */
    private static void applyOverlays(RemoteViews views, String size, JSONObject entry,
                                      String category, JSONObject content,
                                      Calendar cal, String todayTag) {
        JSONObject snap = content.optJSONObject("snapshot");
        // A missing snapshot becomes an empty object, so the fields below read as zero days, tier
        // 0 and not checked.
        if (snap == null) snap = new JSONObject();
        String snapshotDate = snap.optString("date", "");
        int checkinDays = snap.optInt("checkinDays", 0);
        int rankTier = snap.optInt("rankTier", 0);
        // The stored flag counts only when the snapshot date equals today's tag. A snapshot from
        // yesterday with checkedToday true therefore reads as unchecked.
        boolean checkedToday = snap.optBoolean("checkedToday", false)
                && WidgetOverlayResolver.checkedToday(
                snapshotDate.isEmpty() ? null : snapshotDate, todayTag);
        boolean dailyCat = CATEGORY_DAILY_TASK.equals(category);
        boolean rankCat = CATEGORY_RANK.equals(category);
        String align = entry.optString("align", "start");
        boolean alignCenter = ALIGN_CENTER.equals(align);
        boolean is2x2 = SIZE_2X2.equals(size);

        // 4x2 且非 daily_task 时用居中标题,否则用普通标题;4x2 隐藏另一个标题。
        boolean useCenterTitle = !is2x2 && !dailyCat;
        int titleId = useCenterTitle ? R.id.widget_title_center : R.id.widget_title;
        views.setViewVisibility(titleId, View.VISIBLE);
        if (!is2x2) {
            views.setViewVisibility(useCenterTitle ? R.id.widget_title : R.id.widget_title_center,
                    View.GONE);
        }
        views.setTextViewText(titleId, entry.optString("copy", ""));
        // For example, a 2x2 entry with align "center" gets Gravity.CENTER, any other align gets
        // start+top, and the 4x2 center title always gets start+vertical center.
        int gravity = useCenterTitle
                ? (Gravity.START | Gravity.CENTER_VERTICAL)
                : alignCenter ? Gravity.CENTER : (Gravity.START | Gravity.TOP);
        views.setInt(titleId, "setGravity", gravity);
        String color;
        // A tier color overrides the entry color only for centered rank copy. On 2x2, tier 3
        // yields the third table entry; 4x2 uses one fixed color.
        if (alignCenter && rankCat) {
            color = is2x2 ? WidgetOverlayResolver.rankColor2x2(rankTier) : COLOR_RANK_4X2;
        } else {
            color = colorOrFallback(entry.optString("color", ""), COLOR_COPY_DEFAULT);
        }
        // color is always parseable here: either a constant or a value colorOrFallback already
        // validated.
        views.setTextColor(titleId, Color.parseColor(color));

        // 叶子与计数仅在 daily_task 下显示。
        int vis = dailyCat ? View.VISIBLE : View.GONE;
        // Leaf and count are hidden for other categories but keep whatever content they had in the
        // layout.
        views.setViewVisibility(R.id.widget_leaf, vis);
        views.setViewVisibility(R.id.widget_count, vis);
        if (dailyCat) {
            // The same checkedToday flag picks both the filled leaf and the checked count color.
            views.setImageViewResource(R.id.widget_leaf,
                    checkedToday ? R.drawable.widget_leaf_font : R.drawable.widget_leaf_bg);
            views.setTextViewText(R.id.widget_count, String.valueOf(checkinDays));
            views.setTextColor(R.id.widget_count,
                    Color.parseColor(WidgetOverlayResolver.countColor(is2x2, checkedToday)));
        }

        // 以下仅 4x2:周窗口的星期标签与签到标记。
        if (!SIZE_4X2.equals(size)) return;
        // Calendar.DAY_OF_WEEK runs 1..7 from Sunday, so subtracting 1 matches the resolver's 0..6
        // and the bitmap's bit order.
        int todayWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1; // 周日=0..周六=6
        int[] windowWeekdays = WidgetOverlayResolver.windowWeekdays(todayWeekday);
        // A bitmap from an earlier week is dropped, so on Sunday no marks show until a snapshot
        // dated this week arrives.
        int weekBitmap = isSameNaturalWeek(snapshotDate, cal)
                ? snap.optInt("weekBitmap", 0) : 0;
        boolean[] checked = WidgetOverlayResolver.windowChecked(weekBitmap, windowWeekdays);
        // All five slots get visibility even for other categories (hiding them); labels and badges
        // are filled only for daily_task.
        for (int i = 0; i < DAY_LABEL_IDS.length; i++) {
            views.setViewVisibility(DAY_LABEL_IDS[i], vis);
            views.setViewVisibility(DAY_BADGE_IDS[i], vis);
            if (!dailyCat || i >= windowWeekdays.length) continue;
            int dayIndex = windowWeekdays[i];
            // For example, on Friday (5) the window is 1..5, so the labels read Mo through Fr.
            views.setTextViewText(DAY_LABEL_IDS[i],
                    dayIndex >= 0 && dayIndex < DAY_LABELS.length ? DAY_LABELS[dayIndex] : "");
            boolean on = i < checked.length && checked[i];
            views.setImageViewResource(DAY_BADGE_IDS[i],
                    on ? R.drawable.widget_day_font : R.drawable.widget_day_bg);
        }
    }

    /**
     * Validates by parsing once and discarding the result, so an empty or unparsable descriptor
     * color yields the fallback and the later parseColor cannot throw.
     */
    private static String colorOrFallback(String color, String fallback) {
        if (color == null || color.isEmpty()) return fallback;
        try {
            Color.parseColor(color);
            return color;
        } catch (IllegalArgumentException bad) {
            Log.w(TAG, "bad descriptor color, fallback: " + color);
            return fallback;
        }
    }

    /**
     * 从缓存目录解码背景图,按小组件尺寸以 2 的幂降采样;
     * 文件缺失、损坏或解码失败时返回 null。
     */
    private static Bitmap decodeBackground(Context ctx, AppWidgetManager awm, int appWidgetId,
                                           String size, String bgName) {
        if (bgName == null || bgName.isEmpty()) return null;
        File bg = new File(ctx.getCacheDir(), CONTENT_DIR + "/" + size + "/" + bgName + ".png");
        if (!bg.exists()) {
            Log.w(TAG, "bg missing: " + bg.getAbsolutePath());
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds-only pass reads dimensions without allocating pixels; non-positive sizes mean
        // the file could not be read as an image.
        BitmapFactory.decodeFile(bg.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.w(TAG, "bg corrupt: " + bg.getAbsolutePath());
            return null;
        }

        boolean is2x2 = SIZE_2X2.equals(size);
        // 取不到小组件尺寸时使用的默认像素大小。
        Point target = widgetSizePx(ctx, awm, appWidgetId, is2x2 ? 480 : 900, is2x2 ? 480 : 420);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, halving memory compared with ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, target.x, target.y);
        Bitmap bmp = BitmapFactory.decodeFile(bg.getAbsolutePath(), opts);
        if (bmp == null) Log.w(TAG, "bg decode failed: " + bg.getAbsolutePath());
        return bmp;
    }

    /** 取最大的 2 的幂采样率,保证解码后宽高不小于目标尺寸。 */
    private static int sampleSize(int w, int h, int targetW, int targetH) {
        int sample = 1;
        // For example, 1920x1080 toward 900x420: 960 >= 900 and 540 >= 420 gives 2, then 480 < 900
        // stops. A target larger than the image keeps 1.
        while (w / (sample * 2) >= targetW && h / (sample * 2) >= targetH) {
            sample *= 2;
        }
        return sample;
    }

    /** 按小组件最大宽高(dp)换算为像素,取不到时使用回退值。 */
    private static Point widgetSizePx(Context ctx, AppWidgetManager awm, int appWidgetId,
                                      int fallbackW, int fallbackH) {
        // The max width and height options are in dp; a missing key reads as 0 and falls back to
        // the defaults.
        BaseBundle o = awm.getAppWidgetOptions(appWidgetId);
        float density = ctx.getResources().getDisplayMetrics().density;
        int w = Math.round(o.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0) * density);
        int h = Math.round(o.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0) * density);
        return new Point(w > 0 ? w : fallbackW, h > 0 ? h : fallbackH);
    }

    /** 保存本次渲染的内容信息(尺寸、内容、背景与时间戳)。 */
    private static void saveLastClickInfo(Context ctx, String size, JSONObject entry) {
        try {
            JSONObject rec = new JSONObject();
            rec.put("size", size);
            rec.put("contentId", entry != null ? entry.optString("contentId", "") : "");
            rec.put("category", entry != null ? entry.optString("category", "") : "");
            rec.put("bgName", entry != null ? entry.optString("bgName", "") : "");
            // Seconds since the epoch, truncated.
            rec.put("unixSec", System.currentTimeMillis() / 1000L);
            WidgetContentStore.saveLastClickInfo(ctx, size, rec.toString());
        } catch (org.json.JSONException e) {
            Log.w(TAG, "saveLastClickInfo failed size=" + size, e);
        }
    }

    /**
     * Returns null when content or its sizes object is missing, or when the size key is absent.
     */
    private static JSONObject sizeEntry(JSONObject content, String size) {
        if (content == null) return null;
        JSONObject sizes = content.optJSONObject("sizes");
        if (sizes == null) return null;
        return sizes.optJSONObject(size);
    }

    /**
     * Uses the same pattern and default time zone as the date parsing in epochDay and
     * isSameNaturalWeek, so tags compare directly.
     */
    private static String dayString(Calendar cal) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** 快照日期与当前日期是否在同一自然周(从周日开始)。 */
    private static boolean isSameNaturalWeek(String snapshotDate, Calendar cal) {
        // Both dates are reduced to their Sunday-midnight millis and compared; an empty or
        // unparsable date counts as a different week, which zeroes the bitmap.
        if (snapshotDate == null || snapshotDate.isEmpty()) return false;
        long savedStart;
        long currentStart;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            Date d = f.parse(snapshotDate);
            if (d == null) return false;
            Calendar savedCal = Calendar.getInstance();
            savedCal.setTime(d);
            savedStart = weekStartMillis(savedCal);
            currentStart = weekStartMillis(cal);
        } catch (ParseException bad) {
            Log.w(TAG, "unparsable snapshot date: " + snapshotDate);
            return false;
        }
        return savedStart == currentStart;
    }

    private static long weekStartMillis(Calendar cal) {
        // Works on a clone so the shared render Calendar is not moved.
        Calendar clone = (Calendar) cal.clone();
        clone.set(Calendar.HOUR_OF_DAY, 0);
        clone.set(Calendar.MINUTE, 0);
        clone.set(Calendar.SECOND, 0);
        clone.set(Calendar.MILLISECOND, 0);
        int day = clone.get(Calendar.DAY_OF_WEEK); // 周日=1..周六=7
        // Stepping back DAY_OF_WEEK - 1 days lands on Sunday; Wednesday (4) steps back 3 days.
        clone.add(Calendar.DATE, -(day - 1));
        return clone.getTimeInMillis();
    }

    /**
     * Indexed by the weekday values 0..6 that the resolver window produces.
     */
    private static final String[] DAY_LABELS = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
    /**
     * Five slots match the resolver's window length; the render loop runs over these arrays, so a
     * longer window would have its extra days skipped.
     */
    private static final int[] DAY_LABEL_IDS = {
            R.id.widget_day_label_0, R.id.widget_day_label_1, R.id.widget_day_label_2,
            R.id.widget_day_label_3, R.id.widget_day_label_4};
    private static final int[] DAY_BADGE_IDS = {
            R.id.widget_day_badge_0, R.id.widget_day_badge_1, R.id.widget_day_badge_2,
            R.id.widget_day_badge_3, R.id.widget_day_badge_4};

    private WidgetRenderer() {}
}
