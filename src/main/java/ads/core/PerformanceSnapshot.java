/*
 * Holds one reading of the device's state as public fields, which DeviceStatusProvider.getStatus
 * fills and toJson writes out under the same names.
 */
package ads.core;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's state at one moment: memory, heap, battery, power saving, storage and heat. */
public class PerformanceSnapshot {
    /**
     * Megabytes here are units of 1048576 bytes, as DeviceStatusProvider divides by that number.
     */
    public double memoryLeftMb;
    public double memoryTotalMb;
    public boolean isLowMemory;
    public boolean isLowPowerMode;
    public double memoryHeapUsedMb;
    public double memoryHeapTotalMb;
    public int batteryLevel;
    public boolean isCharging;
    public double storageLeftMb;
    public int thermalState;
    public double thermalHeadroom;

    /**
     * The JSON keys match the field names; a NaN or infinite double would make put throw
     * JSONException.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("memoryLeftMb", memoryLeftMb)
                .put("memoryTotalMb", memoryTotalMb)
                .put("isLowMemory", isLowMemory)
                .put("isLowPowerMode", isLowPowerMode)
                .put("memoryHeapUsedMb", memoryHeapUsedMb)
                .put("memoryHeapTotalMb", memoryHeapTotalMb)
                .put("batteryLevel", batteryLevel)
                .put("isCharging", isCharging)
                .put("storageLeftMb", storageLeftMb)
                .put("thermalState", thermalState)
                .put("thermalHeadroom", thermalHeadroom);
    }
}
