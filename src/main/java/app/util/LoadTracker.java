package app.util;

import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/** Counts the load rounds each mediation's loader starts, for the ad SDK's log. */
public class LoadTracker {
    private static final Map<Mediation, Integer> rounds = new EnumMap<>(Mediation.class);

    public static synchronized void onLoadStart(Mediation mediation) {
        int round = rounds.merge(mediation, 1, Integer::sum);
        LogUtil.i("ADSDK_LoadTracker", mediation.name + " load round " + round);
    }
}
