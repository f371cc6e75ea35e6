package com.minovex.adsdk.mediation.applovinmax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pairs a banner's revenue with its show: MAX may pay a banner's revenue as soon as it loads, but
 * the revenue event must follow the show. Revenue that comes first waits for the show; a show that
 * comes first lets the next revenue through at once.
 */
class AdRevenueDispatcher {
    private static final Map<String, List<Runnable>> waiting = new HashMap<>();
    private static final Set<String> shown = new HashSet<>();

    static synchronized void dispatch(String adUnitId, Runnable revenue) {
        if (shown.remove(adUnitId)) {
            revenue.run();
            return;
        }
        waiting.computeIfAbsent(adUnitId, k -> new ArrayList<>()).add(revenue);
    }

    static synchronized void markShown(String adUnitId) {
        List<Runnable> revenues = waiting.remove(adUnitId);
        if (revenues == null) {
            shown.add(adUnitId);
            return;
        }
        for (Runnable revenue : revenues) {
            revenue.run();
        }
    }
}
