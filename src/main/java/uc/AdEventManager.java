package uc;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.PerformanceLevel;

/** The user's ad revenue since install, kept on the device, and the ad value level it puts the user at. */
public class AdEventManager {
    private static final AdEventManager instance = new AdEventManager();
    private double total;
    private SharedPreferences store;

    public static AdEventManager getInstance() {
        return instance;
    }

    /** Takes up the revenue kept by earlier runs. */
    public synchronized void load(Context context) {
        store = context.getSharedPreferences("ad_event_store", Context.MODE_PRIVATE);
        total = Double.parseDouble(store.getString("total_revenue", "0"));
    }

    public synchronized void addEvent(AdEvent event) {
        total += event.getRevenue();
        if (store != null) {
            store.edit().putString("total_revenue", String.valueOf(total)).apply();
        }
    }

    public synchronized double getTotal() {
        return total;
    }

    /** Below $0.05 low, below $0.50 medium, else high; nothing yet is unset. */
    public synchronized PerformanceLevel getLevel() {
        if (total <= 0) {
            return PerformanceLevel.UNSET;
        }
        return total < 0.05 ? PerformanceLevel.LOW : total < 0.5 ? PerformanceLevel.MEDIUM : PerformanceLevel.HIGH;
    }
}
