package com.minovex.vitastudio.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget descriptor 及相关状态的存储（SharedPreferences）。
 *
 * <p><b>只存 descriptor，不存位图</b>，2x2/4x2 共用：
 * {@code {abOn, lastActiveDay, sizes:{"2x2":slot,"4x2":slot}}}，
 * 其中每个尺寸 slot 含 {@code fallbacks} 阶梯（每档带 {@code imageAvailable}）。
 *
 * <p>读端入口：
 * <ul>
 *   <li>{@link #load(Context)} —— 渲染时读取 descriptor。</li>
 *   <li>{@link #consumeLastClickInfo(Context, String)} —— 按 size key
 *       读 2x2/4x2 槽；size 未知（非 widget 启动）回退取最新一份。</li>
 *   <li>{@link #consumePendingRefreshReports(Context)} —— 取出并清空待上报列表。</li>
 * </ul>
 *
 */
public final class WidgetContentStore {
    private static final String TAG = "WidgetContentStore";

    /**
     * This file is shared with VitaWidgetProvider, which keeps its pin-state key here.
     */
    private static final String PREFS_NAME = "vita_widget_content";

    /** 已知的 widget 尺寸；size 未知时 consumeLastClickInfo 遍历它们。 */
    private static final String[] SIZES = {"2x2", "4x2"};
    /** 单个 descriptor JSON 字符串。 */
    private static final String KEY_DESCRIPTOR = "descriptor_json";
    /** 上次渲染的本地日期（yyyy-MM-dd），WidgetDayRolloverWorker 用它判定是否跨天。 */
    private static final String KEY_LAST_RENDER_DAY = "last_render_day";
    /**
     * 每个 size 的 lastClickInfo（JSON，含 {@code unixSec}）独立一份：
     * 按点击尺寸分键写/读，一个尺寸的点击不覆盖另一个。
     */
    private static final String KEY_LAST_CLICK_INFO_PREFIX = "last_click_info_";
    /** {@code [{size, contentId, category, bgName}, ...]} 累积待上报列表。 */
    private static final String KEY_PENDING_REFRESH_REPORTS = "pending_refresh_reports";
    /**
     * 每 size 上次应用的 tier，用于检测 tier 变化以决定是否重渲染。
     */
    private static final String KEY_APPLIED_TIER_PREFIX = "applied_tier_";

    private WidgetContentStore() {}

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // --- Descriptor ---

    /**
     * 写入完整 descriptor（整段覆盖）。
     *
     * <p>JSON 合法性校验：写前 {@link JSONObject#JSONObject(String)} parse 一次，失败
     * 记 Log.w 并拒绝写，SP 保持原状。
     */
    public static void save(Context ctx, String jsonStr) {
        // Null or empty input is ignored, so save() can never clear an existing descriptor.
        if (ctx == null || jsonStr == null || jsonStr.isEmpty()) {
            Log.w(TAG, "save ignored: empty json");
            return;
        }
        // 校验：写前 parse 一次，坏了直接拒绝写，避免污染 SP
        try {
            new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.w(TAG, "save rejected malformed descriptor json", e);
            return;
        }
        prefs(ctx).edit().putString(KEY_DESCRIPTOR, jsonStr).apply();
    }

    /** 读取当前 descriptor。无数据或解析失败返 null。 */
    public static JSONObject load(Context ctx) {
        if (ctx == null) return null;
        SharedPreferences sp = prefs(ctx);
        String jsonStr = sp.getString(KEY_DESCRIPTOR, null);
        if (jsonStr == null || jsonStr.isEmpty()) return null;
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.w(TAG, "load parse failed, fallback to default", e);
            return null;
        }
    }

    // --- lastClickInfo ---

    /**
     * 按点击尺寸写入 lastClickInfo JSON（各尺寸分键）。任一参数为 null 时忽略。
     */
    public static void saveLastClickInfo(Context ctx, String size, String lastClickInfoJson) {
        if (ctx == null || size == null || lastClickInfoJson == null) return;
        // size is used as a key suffix unchecked. The null-size scan reads only the entries in
        // SIZES.
        prefs(ctx).edit().putString(KEY_LAST_CLICK_INFO_PREFIX + size, lastClickInfoJson).apply();
    }

    /**
     * 返回 lastClickInfo JSON（不清除已存的值）。
     *
     * @param size 点击尺寸 "2x2" / "4x2"；只读该尺寸的一份。传 null（非 widget 启动）
     *             回退取所有尺寸里 {@code unixSec} 最新的一份。
     */
    public static String consumeLastClickInfo(Context ctx, String size) {
        if (ctx == null) return null;
        SharedPreferences sp = prefs(ctx);
        // 按单个 size 槽读（点名某个 size）。
        if (size != null) {
            // A named size returns only its own slot, even when that slot is empty. There is no
            // fallback to the other size.
            return sp.getString(KEY_LAST_CLICK_INFO_PREFIX + size, null);
        }
        // size 未知 -> 跨所有尺寸取 unixSec 最新的一份。
        String best = null;
        // Starting at Long.MIN_VALUE lets an entry with unixSec 0 (missing or unparsable) still
        // win when it is the only one. On equal times the comparison is strict, so "2x2" wins.
        long bestUnixSec = Long.MIN_VALUE;
        for (String s : SIZES) {
            String v = sp.getString(KEY_LAST_CLICK_INFO_PREFIX + s, null);
            if (v == null) continue;
            long unixSec = parseUnixSec(v);
            if (unixSec > bestUnixSec) {
                bestUnixSec = unixSec;
                best = v;
            }
        }
        return best;
    }

    /** 从 lastClickInfo JSON 抽 unixSec（点击时刻秒级时间戳）。parse 失败按 0 处理（最旧）。 */
    private static long parseUnixSec(String json) {
        try {
            return new JSONObject(json).optLong("unixSec", 0L);
        } catch (JSONException e) {
            Log.w(TAG, "unparsable lastClickInfo, unixSec=0", e);
            return 0L;
        }
    }

    // --- pendingRefreshReports ---

    /**
     * 追加待上报条目。JSON 字符串应为 {@code [{size, contentId, category, bgName}, ...]} 数组。
     *
     * <p>多次调用为追加：合并 {@code [...old, ...new]}。新数组或已存的旧数组解析失败时，
     * 整次追加被拒绝，SP 保持原状。
     */
    public static void appendPendingRefreshReports(Context ctx, String reportsJson) {
        if (ctx == null || reportsJson == null || reportsJson.isEmpty()) return;
        try {
            // 校验：parse 一次确认是合法 JSON 数组。
            JSONArray incoming = new JSONArray(reportsJson);
            // 读旧值合并：parse 旧数组 -> 逐项 put 进合并结果 -> 追加新数组 -> 整段写回
            JSONArray merged = new JSONArray();
            SharedPreferences sp = prefs(ctx);
            String old = sp.getString(KEY_PENDING_REFRESH_REPORTS, null);
            if (old != null && !old.isEmpty()) {
                // A corrupt stored array throws here and rejects the whole append. The stored
                // value stays, so later appends fail the same way until it is consumed.
                JSONArray oldArr = new JSONArray(old);
                for (int i = 0; i < oldArr.length(); i++) {
                    merged.put(oldArr.get(i));
                }
            }
            for (int i = 0; i < incoming.length(); i++) {
                merged.put(incoming.get(i));
            }
            // Old entries come first, then the new ones. For example, [a] plus [b, c] is stored as
            // [a, b, c].
            sp.edit().putString(KEY_PENDING_REFRESH_REPORTS, merged.toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "appendPendingRefreshReports rejected malformed entries", e);
        }
    }

    /**
     * 返回待上报 JSON 字符串并立刻清 key。无待上报返 null。
     */
    public static String consumePendingRefreshReports(Context ctx) {
        if (ctx == null) return null;
        SharedPreferences sp = prefs(ctx);
        String v = sp.getString(KEY_PENDING_REFRESH_REPORTS, null);
        if (v == null) return null;
        // After removal, the returned string is the only copy of these reports.
        sp.edit().remove(KEY_PENDING_REFRESH_REPORTS).apply();
        return v;
    }

    // --- 各 size 的 tier 追踪 ---
    // tier 由 WidgetOverlayResolver.inactivityTier() 基于 lastActiveDay 算出。
    // 这里只记"上次实际渲染到的 tier"，用于检测 tier 是否变了。

    /** 上次实际渲染到的 tier；无记录返 0。 */
    public static int getAppliedTier(Context ctx, String size) {
        if (ctx == null || size == null) return 0;
        // 0 is the base tier (no fallback rung), so a size never written compares as the base.
        return prefs(ctx).getInt(KEY_APPLIED_TIER_PREFIX + size, 0);
    }

    public static void setAppliedTier(Context ctx, String size, int tier) {
        if (ctx == null || size == null) return;
        prefs(ctx).edit().putInt(KEY_APPLIED_TIER_PREFIX + size, tier).apply();
    }

    // --- lastRenderDay ---

    /** 上次渲染所属的本地日期（yyyy-MM-dd）；null 表示从未渲染过。 */
    public static String getLastRenderDay(Context ctx) {
        if (ctx == null) return null;
        return prefs(ctx).getString(KEY_LAST_RENDER_DAY, null);
    }

    /** 记录本次渲染所属日期；传 null 清除。 */
    public static void setLastRenderDay(Context ctx, String day) {
        if (ctx == null) return;
        SharedPreferences.Editor e = prefs(ctx).edit();
        // Clearing the day makes the next worker run treat the date as changed and re-render.
        if (day == null) e.remove(KEY_LAST_RENDER_DAY);
        else e.putString(KEY_LAST_RENDER_DAY, day);
        e.apply();
    }
}
