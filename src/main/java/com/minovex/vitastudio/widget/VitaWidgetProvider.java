/*
 * Serves the 2x2 widget and the host app's static widget calls. System updates redraw through
 * WidgetRenderer.renderAll and keep the day-rollover worker scheduled. Clicks open the app through
 * a launch PendingIntent tagged with the widget size, which consumeLastClickInfo later reads from
 * the Activity intent to pick the matching click record. Pin requests move a stored state from
 * NONE to PENDING, and the PIN_SUCCESS broadcast caught in onReceive moves it to SUCCESS;
 * consumePinResult reads and clears it. Add state comes from live AppWidgetManager instance counts
 * and is independent of the pin state.
 */
package com.minovex.vitastudio.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vita AppWidget:
 * 管理 2x2 widget。4x2 由 VitaWidgetLargeProvider 承接。
 *
 * <p>点击行为：widget 点击打开主 App，launch intent 携带点击的 widget 尺寸。
 */
public class VitaWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "VitaWidgetProvider";

    // RemoteViews 的像素兜底尺寸。
    static final int FALLBACK_W_2X2 = 480;
    static final int FALLBACK_H_2X2 = 480;
    static final int FALLBACK_W_4X2 = 900;
    static final int FALLBACK_H_4X2 = 420;

    /**
     * These extras mark a launch as coming from a widget; of them only EXTRA_WIDGET_SIZE is read
     * back in this class, by launchIntentWidgetSize.
     */
    static final String EXTRA_WIDGET_CLICK_INTENT = "widget_click_intent";
    static final String EXTRA_FROM_WHERE = "from_where";
    static final String FROM_WHERE_WIDGET = "widget";
    /**
     * widget 控件点击启动的 launch intent 携带的 size("2x2" / "4x2")，
     * consumeLastClickInfo 据此选取对应尺寸的 lastClickInfo。
     */
    static final String EXTRA_WIDGET_SIZE = "widget_size";

    /**
     * This is the same preferences file WidgetContentStore uses, so the pin state lives beside the
     * descriptor and click records.
     */
    private static final String PREFS_NAME = "vita_widget_content";
    /** requestPin 的结果状态（API<26 直接记 PIN_STATE_SUCCESS）。值见下方 PIN_STATE_*：
     *  0=未请求 / 1=已拉起待确认 / 2=用户已添加。 */
    static final String KEY_WIDGET_PIN_PENDING = "widget_pin_pending";
    /** 未请求 requestPin。 */
    static final int PIN_STATE_NONE = 0;
    /** 已请求系统拉起添加卡片，等用户确认。 */
    static final int PIN_STATE_PENDING = 1;
    /** 用户已添加（PIN_SUCCESS 回执；API<26 直接记此值）。 */
    static final int PIN_STATE_SUCCESS = 2;
    private static final String ACTION_PIN_SUCCESS = "com.minovex.vitastudio.widget.action.PIN_SUCCESS";
    /**
     * A fixed request code means each requestPin2x2 call reuses one broadcast PendingIntent, which
     * FLAG_UPDATE_CURRENT updates in place.
     */
    private static final int REQUEST_CODE_PIN_SUCCESS = 20260920;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 构造 launch intent（拉起主 App），带 size 标签，供 RemoteViews setOnClickPendingIntent 复用。 */
    static PendingIntent buildLaunchPendingIntent(Context context, int requestCode, String size) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
        if (launchIntent == null) launchIntent = new Intent();
        launchIntent.putExtra(EXTRA_WIDGET_CLICK_INTENT, true);
        launchIntent.putExtra(EXTRA_FROM_WHERE, FROM_WHERE_WIDGET);
        launchIntent.putExtra(EXTRA_WIDGET_SIZE, size);
        // PendingIntent identity ignores extras, so with FLAG_UPDATE_CURRENT two calls sharing a
        // requestCode share one PendingIntent, and the later size overwrites the earlier one;
        // distinct request codes keep the 2x2 and 4x2 clicks apart. Android 12 and later require
        // an explicit mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent buildPinSuccessPendingIntent(Context ctx) {
        Intent i = new Intent(ACTION_PIN_SUCCESS);
        i.setClass(ctx, VitaWidgetProvider.class);
        return PendingIntent.getBroadcast(ctx, REQUEST_CODE_PIN_SUCCESS, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // --- 静态入口 ---

    public static String consumeLastClickInfo(Context ctx) {
        // Example: a launch from a 4x2 click gives "4x2", so only that size's record is read. A
        // normal launcher start gives null, and the store returns whichever size has the newest
        // unixSec.
        String launchSize = launchIntentWidgetSize(ctx);
        return WidgetContentStore.consumeLastClickInfo(ctx, launchSize);
    }

    public static String consumePendingReports(Context ctx) {
        // The store clears the pending list as it returns it, so each batch is handed out once;
        // null means nothing is pending.
        String v = WidgetContentStore.consumePendingRefreshReports(ctx);
        if (v != null) {
            new StringBuilder().append("len=").append(v.length());
        }
        return v;
    }

    /**
     * 静态入口：取出并清除 requestPin 的结果（0/1/2，见 PIN_STATE_*）。null context 返 PIN_STATE_NONE。
     */
    public static int consumePinResult(Context ctx) {
        if (ctx == null) {
            android.util.Log.w(TAG, "consumePinResult null context");
            return PIN_STATE_NONE;
        }
        SharedPreferences sp = prefs(ctx);
        // The value is read and then removed: after a confirmed pin the first call returns 2 and
        // the next returns 0, until requestPin2x2 or the PIN_SUCCESS broadcast writes again.
        int state = sp.getInt(KEY_WIDGET_PIN_PENDING, PIN_STATE_NONE);
        sp.edit().remove(KEY_WIDGET_PIN_PENDING).apply();
        return state;
    }

    /**
     * 静态入口：各尺寸 widget 是否已在桌面上，返回 JSON {"2x2":bool,"4x2":bool}。
     * 走 AppWidgetManager 的实例数，不看 requestPin 回执。
     */
    public static String getWidgetAddState(Context ctx) {
        JSONObject o = new JSONObject();
        try {
            // Each size checks its own provider, so a 4x2 added from the launcher's widget picker
            // yields {"2x2":false,"4x2":true} even though no pin was requested.
            o.put("2x2", hasWidgetInstances(ctx, VitaWidgetProvider.class));
            o.put("4x2", hasWidgetInstances(ctx, VitaWidgetLargeProvider.class));
        } catch (JSONException e) {
            android.util.Log.w(TAG, "getWidgetAddState build failed", e);
        }
        return o.toString();
    }

    /** 该 Provider 在 AWM 里是否有上桌实例。null ctx / 无 AWM -> false。 */
    private static boolean hasWidgetInstances(Context ctx, Class<? extends AppWidgetProvider> provider) {
        if (ctx == null) return false;
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        if (awm == null) return false;
        // appWidgetIds 数组非空 = 至少一个同尺寸 widget 在桌面上（无论是不是 requestPin 加的）
        int[] ids = awm.getAppWidgetIds(new ComponentName(ctx, provider));
        return ids != null && ids.length > 0;
    }

    /** 从宿主 Activity 的启动 intent 取 widget size（"2x2"/"4x2"）；非 widget 启动返回 null（consumeLastClickInfo 回退取最新一份）。 */
    private static String launchIntentWidgetSize(Context ctx) {
        // Only an Activity carries a launch intent. An application or service context yields null,
        // which makes the store fall back to the newest click of any size.
        if (!(ctx instanceof Activity)) return null;
        Intent intent = ((Activity) ctx).getIntent();
        if (intent == null) return null;
        return intent.getStringExtra(EXTRA_WIDGET_SIZE);
    }

    public static void pushWidgetContent(Context ctx, String contentJson) {
        WidgetContentStore.save(ctx, contentJson);
        // 拉到新内容立即重渲染；只渲染，不追加上报。
        WidgetRenderer.renderAll(ctx);
        // Both applied tiers are reset to 0 after the new content is rendered, so the next worker
        // run compares its target tier against 0 and re-renders if a fallback rung with an
        // available image applies.
        WidgetContentStore.setAppliedTier(ctx, "2x2", 0);
        WidgetContentStore.setAppliedTier(ctx, "4x2", 0);
        // 内容首次落地/更新，保证跨天 tick 已注册（幂等）
        WidgetDayRolloverWorker.ensureScheduled(ctx);
    }

    /**
     * 拉起系统的"添加小组件到桌面"对话框（仅 2x2 widget）。
     * 结果通过 PIN_SUCCESS PendingIntent 回执，由 onReceive 记录。
     */
    public static void requestPin2x2(Context ctx) {
        if (ctx == null) {
            android.util.Log.w(TAG, "requestPin2x2 null context, ignored");
            return;
        }
        // 请求点击即记 PENDING（拉起中/待用户确认）；API 26+ 若用户确认，PIN_SUCCESS 回执把它改 SUCCESS。
        prefs(ctx).edit().putInt(KEY_WIDGET_PIN_PENDING, PIN_STATE_PENDING).apply();
        // API<26 没有 AppWidgetManager.requestPinAppWidget，直接早返回。
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // 记一个合成结果 SUCCESS，避免状态一直停在 PENDING。
            prefs(ctx).edit().putInt(KEY_WIDGET_PIN_PENDING, PIN_STATE_SUCCESS).apply();
            android.util.Log.w(TAG, "requestPin2x2 skipped: API<26 has no requestPinAppWidget, mark pin result=2");
            return;
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        if (awm == null) {
            android.util.Log.w(TAG, "requestPin2x2 no AppWidgetManager, pin stays pending");
            return;
        }
        ComponentName cn = new ComponentName(ctx, VitaWidgetProvider.class);
        // The launcher sends the success callback only once the widget is placed, so a dismissed
        // dialog also leaves the stored state at PENDING.
        boolean supported = awm.requestPinAppWidget(cn, null, buildPinSuccessPendingIntent(ctx));
        if (!supported) {
            // 桌面不支持 pin：保持 PENDING。
            android.util.Log.w(TAG, "requestPin2x2 launcher rejected request (pin unsupported), pin stays pending");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A PIN_SUCCESS broadcast is consumed here and never reaches the base class.
        if (intent != null && ACTION_PIN_SUCCESS.equals(intent.getAction())) {
            // PIN_SUCCESS 回执 -> 用户已确认添加。
            prefs(context).edit().putInt(KEY_WIDGET_PIN_PENDING, PIN_STATE_SUCCESS).apply();
            return;
        }
        // AppWidgetProvider 基类处理 ACTION_APPWIDGET_UPDATE/DELETED/ENABLED 等，
        // 命中时回调 onUpdate / onDeleted，由本类的 onUpdate 实际画图。
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The passed appWidgetIds are not forwarded; renderAll gets only the context, the same
        // call the 4x2 provider makes.
        WidgetRenderer.renderAll(context);
        // 跨天 tick 由独立注册的 15min 周期 worker 负责。
        WidgetDayRolloverWorker.ensureScheduled(context);
    }
}
