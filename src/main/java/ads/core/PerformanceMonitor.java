/*
 * Reports process memory and CPU usage through AdEventReporter at fixed stages around an ad's show
 * and close. trackShow and trackClose first drop ad units that isNotSampled rejects, then queue
 * one report right away and another five seconds later on the performance thread. CPU usage is a
 * rate measured against the baseline in lastCpuTime and lastRealtime, which every report moves
 * forward, so each figure covers the time since the previous report or since the show baseline.
 */
package ads.core;

import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import ads.context.AdSdkContext;
import app.util.MathUtils;

/**
 * 广告性能监控统计
 */

public class PerformanceMonitor {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PerformanceMonitor instance;

    private static final String PERFORMANCE_TAG = "PerformanceMonitor";
    /**
     * -1 marks that no baseline exists yet; getCpuUsage then only records one.
     */
    private long lastCpuTime = -1;
    private long lastRealtime = -1;

    private PerformanceMonitor() {
    }

    private void report(String adUnitId, TrackingContext trackingContext, String stage, Bundle cacheExtras) {

        // Memory is read before CPU; both values pass through MathUtils.roundOrDefault with -1.0
        // as the fallback, and the device status is read from the SDK's shared context.
        double memoryMb = MathUtils.roundOrDefault(getMemoryUsageMb(), -1.0d);
        double cpuUsage = MathUtils.roundOrDefault(getCpuUsage(), -1.0d);
        AdEventReporter.reportAdPerformance(adUnitId, trackingContext, stage, memoryMb, cpuUsage,
                DeviceStatusProvider.getStatus(AdSdkContext.getInstance().getContext()), cacheExtras);
    }


    /**
     * Returns process CPU time as a percentage of wall time, per processor, since the last
     * baseline, then moves the baseline to now.
     */
    private double getCpuUsage() {
        try {
            long cpuTime = Process.getElapsedCpuTime();
            long cpuTimeStamp = SystemClock.elapsedRealtime();
            // The first call only records the baseline and reports 0.
            if (lastCpuTime < 0) {
                lastCpuTime = cpuTime;
                lastRealtime = cpuTimeStamp;
                return 0;
            }

            long deltaCpu = cpuTime - lastCpuTime;
            long deltaReal = cpuTimeStamp - lastRealtime;
            lastCpuTime = cpuTime;
            lastRealtime = cpuTimeStamp;
            // Avoids dividing by zero when two reads fall in the same millisecond.
            if (deltaReal <= 0) {
                return 0;
            }


            // Example: 500 ms of CPU over 2000 ms gives 25.0, and with 4 processors 6.25; the
            // result is then clamped to the range 0 to 100.
            double cpuUsage = (deltaCpu * 100.0) / deltaReal;
            int processors = Math.max(1, Runtime.getRuntime().availableProcessors());
            cpuUsage = cpuUsage / processors;
            return Math.min(100.0, Math.max(0.0, cpuUsage));
        } catch (Throwable e) {
            // Any failure yields -1 instead of a percentage.
            return -1;
        }
    }

    private double getMemoryUsageMb() {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            int totalPssKb = memoryInfo.getTotalPss();
            // Total PSS is in kB, so 153600 kB gives 150.0.
            return totalPssKb / 1024.0;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * A unit counts as not sampled when AdManager has no info for it or when the group found for
     * its placement is not enabled.
     */
    private boolean isNotSampled(String adUnit) {
        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adUnit);
        if (info == null) {
            return true;
        }
        String placement = info.getPlacement();
        AdGroup network = AdManager.getInstance().findGroup(placement);
        return !network.isEnabled();
    }

    public static PerformanceMonitor getInstance() {
        if (instance == null) {
            synchronized (PerformanceMonitor.class) {
                if (instance == null) {
                    instance = new PerformanceMonitor();
                }
            }
        }
        return instance;
    }

    private void reportClose(String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        report(adUnitId, trackingContext, "close", cacheExtras);
    }

    private void reportClose5s(String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        report(adUnitId, trackingContext, "close_5s", cacheExtras);
    }

    /**
     * The before_show CPU figure covers the time up to the show; then the values taken in trackShow
     * become the baseline, so the show_5s figure covers the time since the ad was shown.
     */
    private void reportBeforeShow(long cpuTime, long cpuTimeStamp, String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        report(adUnitId, trackingContext, "before_show", cacheExtras);
        // The order matters: report has already moved the baseline to the moment it ran, and these
        // lines replace that with the instant captured in trackShow.
        lastCpuTime = cpuTime;
        lastRealtime = cpuTimeStamp;
    }

    private void reportShow5s(String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        report(adUnitId, trackingContext, "show_5s", cacheExtras);
    }

    public void trackClose(String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        if (isNotSampled(adUnitId)) {
            LogUtil.i(PERFORMANCE_TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + adUnitId);
            return;
        }
        ThreadUtils.runOnPerformanceThread(() -> reportClose(adUnitId, trackingContext, cacheExtras));
        // 5 * SECOND_IN_MILLIS is 5000 ms; the close_5s CPU figure covers the time since the close
        // report ran, unless another report ran in between.
        ThreadUtils.runOnPerformanceThreadDelayed(() -> reportClose5s(adUnitId, trackingContext, cacheExtras),5 * DateUtils.SECOND_IN_MILLIS);

    }

    public void trackShow(String adUnitId, TrackingContext trackingContext, Bundle cacheExtras) {
        if (isNotSampled(adUnitId)) {
            LogUtil.i(PERFORMANCE_TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + adUnitId);
            return;
        }
        // The clock is read on the calling thread at show time, not when the queued task runs, so
        // the show_5s baseline marks the show itself.
        long cpuTime = Process.getElapsedCpuTime();
        long cpuTimeStamp = SystemClock.elapsedRealtime();
        ThreadUtils.runOnPerformanceThread(() -> reportBeforeShow(cpuTime, cpuTimeStamp, adUnitId, trackingContext, cacheExtras));
        ThreadUtils.runOnPerformanceThreadDelayed(() -> reportShow5s(adUnitId, trackingContext, cacheExtras), 5 * DateUtils.SECOND_IN_MILLIS);

    }

}
