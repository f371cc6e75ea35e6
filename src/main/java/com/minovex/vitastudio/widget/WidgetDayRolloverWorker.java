/*
 * Runs as a unique periodic WorkManager job that re-renders the widgets only when the local day or
 * a size's inactivity tier has changed. Each run computes one inactivity tier from the
 * descriptor's lastActiveDay. It maps that tier per size to a fallback rung or the base slot, then
 * compares the result with the stored applied tier and lastRenderDay. After rendering it records
 * today's date and the new tiers, then queues one refresh report per rendered slot. These writes
 * follow the render, so the next run sees what was actually drawn.
 */
package com.minovex.vitastudio.widget;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * widget 跨天 / tier 变化的周期 tick。
 *
 * <p>输入：descriptor（含 lastActiveDay）+ 各尺寸 appliedTier + lastRenderDay，全在 SP。
 * 行为：
 * <ul>
 *   <li>只在 (a) 某尺寸目标 tier != appliedTier 或 (b) 本地日期 != lastRenderDay
 *       时重渲染一次，否则直接返回。</li>
 *   <li>一旦渲染，把 lastRenderDay 更新为今日、appliedTier 记为新档。</li>
 *   <li>每次重渲染同时把各尺寸渲染内容追加到待上报列表。</li>
 * </ul>
 */
public class WidgetDayRolloverWorker extends Worker {
    private static final String TAG = "WidgetDayRollover";
    static final String WORK_NAME = "vita_widget_day_rollover";
    // 周期间隔（分钟）
    private static final long PERIOD_MINUTES = 15;

    public WidgetDayRolloverWorker(Context c, WorkerParameters p) { super(c, p); }

    /**
     * KEEP leaves an already scheduled job and its timing in place, so the frequent calls from
     * onUpdate and pushWidgetContent do not restart the period.
     */
    public static void ensureScheduled(Context ctx) {
        if (ctx == null) return;
        // onUpdate 等路径都会调：吞掉异常，不让 widget 崩。WorkManager 未初始化时
        // getInstance 会抛 IllegalStateException。
        try {
            PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                    WidgetDayRolloverWorker.class, PERIOD_MINUTES, TimeUnit.MINUTES).build();
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                    WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, req);
        } catch (Throwable t) {
            Log.w(TAG, "ensureScheduled failed", t);
        }
    }

    private static String todayString() {
        // The date is formatted in the device's default time zone; Locale.US keeps the digits
        // ASCII, so the string compares equal to dates stored by earlier runs.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context ctx = getApplicationContext();
        String today = todayString();
        String lastRenderDay = WidgetContentStore.getLastRenderDay(ctx);
        JSONObject descriptor = WidgetContentStore.load(ctx);
        // abOn 关闭按无 descriptor 处理；不在此提前返回，tier 照常重算。
        if (descriptor != null && !descriptor.optBoolean("abOn", false)) descriptor = null;

        // 由 lastActiveDay 算不活跃天数 -> 目标 tier；无 descriptor 时按 -1 天算。
        int inactivityTier = WidgetOverlayResolver.inactivityTier(descriptor == null ? -1L
                : WidgetOverlayResolver.inactiveDays(descriptor.optString("lastActiveDay", ""), today));
        // A null lastRenderDay means the widgets were never rendered and counts as a changed day,
        // so the first run always renders.
        boolean dayChanged = !today.equals(lastRenderDay);

        // 逐尺寸算目标 tier 与要渲染的 slot -> 与各自 appliedTier 比。
        final String[] SIZES = {"2x2", "4x2"};
        JSONObject[] slots = new JSONObject[SIZES.length];
        int[] tier = new int[SIZES.length];
        JSONObject sizesObj = descriptor == null ? null : descriptor.optJSONObject("sizes");
        boolean tiersChanged = false;
        for (int i = 0; i < SIZES.length; i++) {
            JSONObject slot = sizesObj == null ? null : sizesObj.optJSONObject(SIZES[i]);
            int applied = WidgetContentStore.getAppliedTier(ctx, SIZES[i]);
            JSONObject target = slot;
            int targetTier = inactivityTier;
            // Tier n maps to fallbacks[n-1]. Example: tier 2 with three rungs picks index 1. If
            // that rung lacks imageAvailable, or the ladder has only one rung, the size keeps its
            // applied tier and renders the base slot, so this size alone triggers no re-render.
            if (inactivityTier > 0 && slot != null) {
                JSONArray ladder = slot.optJSONArray("fallbacks");
                JSONObject rung = (ladder != null && ladder.length() > inactivityTier - 1)
                        ? ladder.optJSONObject(inactivityTier - 1) : null;
                if (rung != null && rung.optBoolean("imageAvailable", false)) {
                    target = rung;
                } else {
                    // 阶梯图未就绪时停在上一档 tier，渲染基础 slot。
                    targetTier = applied;
                }
            }
            slots[i] = target;
            tier[i] = targetTier;
            if (tier[i] != applied) tiersChanged = true;
        }
        if (!dayChanged && !tiersChanged) return ListenableWorker.Result.success(); // 同日同档，无需重渲染

        if (slots[0] == null && slots[1] == null) {
            // 两尺寸都没有可渲染的 slot（无 descriptor / abOn 关闭）：走 renderAll。
            WidgetRenderer.renderAll(ctx);
        } else {
            // A null entry here means that size has no slot in the descriptor; it is passed
            // through unchanged.
            WidgetRenderer.renderEntries(ctx, descriptor, slots[0], slots[1]);
        }
        WidgetContentStore.setLastRenderDay(ctx, today);
        // Tiers are stored as computed, including a tier held back because its rung image was not
        // ready.
        for (int i = 0; i < SIZES.length; i++) WidgetContentStore.setAppliedTier(ctx, SIZES[i], tier[i]);
        appendRefreshReports(ctx, SIZES, slots);
        return ListenableWorker.Result.success();
    }

    /** 每个渲染的尺寸一份上报 → pending 队列。返回追加的条数。 */
    private static int appendRefreshReports(Context ctx, String[] sizes, JSONObject[] slots) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < sizes.length; i++) {
            JSONObject slot = slots[i];
            // Sizes without a slot get no report; when no size has one, nothing is appended and 0
            // is returned.
            if (slot == null) continue;
            try {
                JSONObject r = new JSONObject();
                r.put("size", sizes[i]);
                r.put("contentId", slot.optString("contentId", ""));
                r.put("category", slot.optString("category", ""));
                r.put("bgName", slot.optString("bgName", ""));
                arr.put(r);
            } catch (JSONException e) {
                // 单条 build 失败不影响其余尺寸上报
                Log.w(TAG, "build report failed size=" + sizes[i], e);
            }
        }
        if (arr.length() == 0) return 0;
        WidgetContentStore.appendPendingRefreshReports(ctx, arr.toString());
        return arr.length();
    }
}
