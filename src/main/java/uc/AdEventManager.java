package uc;

import app.device.PerformanceLevel;

/** The user's ad revenue so far, and the ad value level it puts the user at. */
public class AdEventManager {
    private static final AdEventManager instance = new AdEventManager();
    private double total;

    public static AdEventManager getInstance() {
        return instance;
    }

    public synchronized void addEvent(AdEvent event) {
        total += event.getRevenue();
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
