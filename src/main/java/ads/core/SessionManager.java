package ads.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The ad SDK's ids for events: one session per process; per ad unit the current load request and
 * when its load started; per placement the position it was last asked from (the place in the
 * game), and per placement and position the current show id.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private final String sessionId = UUID.randomUUID().toString();
    private final Map<String, String> requestIds = new HashMap<>();
    private final Map<String, Long> startTimes = new HashMap<>();
    private final Map<String, String> positions = new HashMap<>();
    private final Map<String, String> showIds = new HashMap<>();
    private final Map<String, String> showPositions = new HashMap<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** A new load request for the unit. */
    public synchronized void startRequest(AdUnitInfo info) {
        requestIds.put(info.getMediationId(), UUID.randomUUID().toString());
    }

    /** The unit's current request id; one is made if the unit has none yet. */
    public synchronized String getRequestId(String mediationId) {
        return requestIds.computeIfAbsent(mediationId, k -> UUID.randomUUID().toString());
    }

    public synchronized void onLoadStart(AdUnitInfo info) {
        startTimes.put(info.getMediationId(), System.currentTimeMillis());
    }

    /** When the unit's load started, -1 if none did. */
    public synchronized long getStartTime(String mediationId) {
        Long time = startTimes.get(mediationId);
        return time == null ? -1 : time;
    }

    /** How long the unit's load has taken so far, -1 if none started. */
    public synchronized long getLoadSession(String mediationId) {
        long start = getStartTime(mediationId);
        return start == -1 ? -1 : System.currentTimeMillis() - start;
    }

    /** A shown ad ends its unit's request: the next load makes a new one. */
    public synchronized void onAdShow(String mediationId) {
        requestIds.remove(mediationId);
        startTimes.remove(mediationId);
    }

    /**
     * The game asked for (or whether it may show) a placement's ad at a place in the game, which
     * the relation key names; the level or cooling time it gives beside is not kept.
     */
    public synchronized void recordAccess(String placement, String levelOrCoolingTime, String relationKey) {
        positions.put(placement, relationKey);
    }

    public synchronized void recordBannerAccess(String placement, String position) {
        positions.put(placement, position);
    }

    public synchronized String getPosition(String placement) {
        return positions.get(placement);
    }

    /** A new show id for the placement at its current position. */
    public synchronized String acquireAdShowId(String placement) {
        String adShowId = UUID.randomUUID().toString();
        updateSession(placement, getPosition(placement), adShowId);
        return adShowId;
    }

    public synchronized void updateSession(String placement, String position, String adShowId) {
        showIds.put(placement + "|" + position, adShowId);
        showPositions.put(adShowId, position);
    }

    public synchronized String getAdShowId(String placement, String position) {
        return showIds.get(placement + "|" + position);
    }

    /** The position a show id was given at. */
    public synchronized String getShowContext(String placement, String adShowId) {
        return showPositions.get(adShowId);
    }

    /** A banner unit's request key: the show session of its placement, else its request id. */
    public synchronized String getSessionKey(String mediationId) {
        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(mediationId);
        String adShowId = info == null ? null : getAdShowId(info.getPlacement(), getPosition(info.getPlacement()));
        return adShowId != null ? adShowId : getRequestId(mediationId);
    }
}
