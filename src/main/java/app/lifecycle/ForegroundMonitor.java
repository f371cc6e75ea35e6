/*
 * Turns Activity lifecycle callbacks into app-level foreground and background events, counting
 * started Activities and ignoring classes the launch reporter excludes. The first counted creation
 * reports the launch source, fires onAppStart and starts a heartbeat. The stop that drops the
 * count to zero stamps the time, cancels the heartbeat and fires onBackground. The next counted
 * start reverses this: it restarts the heartbeat, checks the background timeout and reports the
 * launch source again. The listener must be set before these callbacks fire to receive them.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import launch.LaunchSourceReporter;

import config.ForegroundConfig;
import config.TimingConfig;

/**
 * 应用前后台状态监测器
 * 通过 ActivityLifecycleCallbacks 跟踪 Activity 生命周期，统计前后台切换时机。
 * 前台期间通过心跳机制周期性通知监听器。
 */
public class ForegroundMonitor {

    // 单例
    private static volatile ForegroundMonitor instance;
    private ForegroundListener listener;

    // 统计当前处于 Started 状态的 Activity 数量
    private int activityCount;

    // 所有 Activity 均停止后置为 true，返回前台时复位
    private volatile boolean inForeground;

    // 标记启动意图是否已处理过
    private volatile boolean intentHandled;

    // 记录应用进入后台的时间
    private long backgroundTimestamp;

    // 主线程 Handler，用于心跳调度
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ForegroundMonitor() {}

    /** 获取单例实例 */
    public static ForegroundMonitor getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance, and volatile publishes the finished object to them.
        if (instance == null) {
            synchronized (ForegroundMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundMonitor();
                }
            }
        }
        return instance;
    }

    /** ActivityLifecycleCallbacks 空白适配器，让调用方只需实现关注的回调 */
    private static abstract class ActivityCallbackAdapter implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * 注册生命周期回调
     * <ul>
     *   <li>onActivityCreated：首个 Activity 创建时处理初始启动意图（冷启动）</li>
     *   <li>onActivityStarted：从后台返回前台时处理启动意图（热启动）</li>
     *   <li>onActivityStopped：所有 Activity 均不可见时标记进入后台</li>
     * </ul>
     * 被 {@link LaunchSourceReporter#isExcluded(Class)} 排除的 Activity 不参与计数
     */
    public void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Passes only for the first counted creation, because intentHandled is then set.
                // It is set even when there is no listener, and in that case onAppStart is never
                // delivered.
                if (!LaunchSourceReporter.getInstance().isExcluded(activity.getClass()) && !intentHandled) {
                    handleLaunchIntent(activity.getIntent());
                    if (listener != null) {
                        listener.onAppStart();
                        postHeartbeat();
                    }
                    intentHandled = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!LaunchSourceReporter.getInstance().isExcluded(activity.getClass())) {
                    // The old count is compared. With one Activity, a cold start moves 0 to 1 and
                    // returns because inForeground is still false. After that Activity stops
                    // (count 0, inForeground true), the next start passes. Switching between
                    // Activities never passes, because the new one starts before the old one
                    // stops.
                    if (activityCount++ < 0 || !inForeground) {
                        return;
                    }
                    inForeground = false;
                    if (listener == null) {
                        return;
                    }
                    postHeartbeat();
                    // Example: stopped at 1,000,000 ms and back at 1,400,000 ms fires
                    // onBackgroundTimeout only if backgroundTimeout is under 400,000. abs keeps a
                    // backward clock change from hiding the gap.
                    if (Math.abs(System.currentTimeMillis() - backgroundTimestamp) > ForegroundConfig.backgroundTimeout) {
                        listener.onBackgroundTimeout();
                    }
                    handleLaunchIntent(activity.getIntent());
                    listener.onBackToForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!LaunchSourceReporter.getInstance().isExcluded(activity.getClass())) {
                    // activityCount 减至 <= 0 时表示应用已退至后台
                    inForeground = --activityCount <= 0;
                    if (inForeground && listener != null) {
                        backgroundTimestamp = System.currentTimeMillis();
                        removeHeartbeat();
                        // Clearing the extras stops a later return through the same Intent from
                        // being reported again as a push or widget launch.
                        removeClickExtras(activity.getIntent());
                        listener.onBackground();
                    }
                }
            }
        });
    }

    /** 设置状态监听器 */
    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    /** 启动心跳定时任务 */
    private void postHeartbeat() {
        handler.postDelayed(this::onHeartbeat, TimingConfig.heartbeatInterval);
    }

    /** 停止心跳定时任务 */
    private void removeHeartbeat() {
        // Null removes every pending item on this handler, which here holds only the
        // self-reposting heartbeat.
        handler.removeCallbacksAndMessages(null);
    }

    /** 心跳回调，执行后重新调度下一次 */
    private void onHeartbeat() {
        listener.onHeartbeat();
        postHeartbeat();
    }

    /**
     * 处理启动 Intent
     * 根据 Intent 附加的标记位判定启动来源：
     * <ul>
     *   <li>2：通过推送通知启动</li>
     *   <li>3：通过桌面微件启动</li>
     *   <li>1：普通启动</li>
     * </ul>
     */
    private void handleLaunchIntent(Intent intent) {
        try {
            // The push branch removes both extras, so an Intent carrying both is reported once, as
            // 2.
            if (intent != null && intent.getBooleanExtra("hms_push_click_intent", false)) {
                LaunchSourceReporter.getInstance().reportLaunchSource(2);
                intent.removeExtra("hms_push_click_intent");
                intent.removeExtra("widget_click_intent");
            } else if (intent != null && intent.getBooleanExtra("widget_click_intent", false)) {
                LaunchSourceReporter.getInstance().reportLaunchSource(3);
                intent.removeExtra("widget_click_intent");
            } else {
                LaunchSourceReporter.getInstance().reportLaunchSource(1);
            }
        } catch (Exception e) {
            LaunchSourceReporter.getInstance().reportLaunchSource(1);
            e.printStackTrace();
        }
    }

    /** 清除推送/微件点击标记，防止同一 Intent 被重复识别 */
    private void removeClickExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            intent.removeExtra("hms_push_click_intent");
            intent.removeExtra("widget_click_intent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 启动意图是否已完成解析 */
    public boolean isReady() {
        return intentHandled;
    }
}
