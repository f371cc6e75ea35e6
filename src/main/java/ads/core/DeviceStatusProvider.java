/*
 * Reads the device's memory, heap, power, battery and storage state into a PerformanceSnapshot.
 * getInstance makes a new provider around the given context on every call, and getDeviceStatus
 * turns the result of the static getStatus into JSON. Each system service is checked for null
 * before use, so a missing service leaves its fields at their defaults.
 */
package ads.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's state for the ad SDK: as a snapshot for the performance events, or as JSON for
 * the config request.
 */
public class DeviceStatusProvider {
    private final Context context;

    private DeviceStatusProvider(Context context) {
        this.context = context;
    }

    public static DeviceStatusProvider getInstance(Context context) {
        return new DeviceStatusProvider(context);
    }

    public JSONObject getDeviceStatus() throws JSONException {
        return getStatus(context).toJson();
    }

    /** Values that cannot be read stay 0 (false). */
    public static PerformanceSnapshot getStatus(Context context) {
        PerformanceSnapshot snapshot = new PerformanceSnapshot();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // 1048576 is 1024 × 1024, so bytes become megabytes: 2147483648 available bytes give
            // 2048.0.
            snapshot.memoryLeftMb = info.availMem / 1048576.0;
            snapshot.memoryTotalMb = info.totalMem / 1048576.0;
            snapshot.isLowMemory = info.lowMemory;
        }
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is what the VM has claimed minus what is free within it; the total is the
        // most the heap may grow to (maxMemory), not what it holds now.
        snapshot.memoryHeapUsedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0;
        snapshot.memoryHeapTotalMb = runtime.maxMemory() / 1048576.0;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            snapshot.isLowPowerMode = pm.isPowerSaveMode();
            snapshot.thermalState = pm.getCurrentThermalStatus();
            float headroom = pm.getThermalHeadroom(0);
            // A NaN headroom is stored as 0 because JSONObject.put throws on NaN, which would make
            // toJson fail.
            snapshot.thermalHeadroom = Float.isNaN(headroom) ? 0 : headroom;
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            snapshot.batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            snapshot.isCharging = bm.isCharging();
        }
        // Storage left is measured on the data partition only.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        snapshot.storageLeftMb = stat.getAvailableBytes() / 1048576.0;
        return snapshot;
    }
}
