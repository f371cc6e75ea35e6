/*
 * Builds the read-only view the game gets of one ad. The constructor copies each field once from
 * an ads.core.AdUnitInfo and adds the position that SessionManager holds for the unit's placement.
 * none() gives the empty view that ads.mixer.AdUnitInfo carries when there is no valid ad.
 */
package ads.mixer;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;

import ads.core.AdUnitInfo;
import ads.core.SessionManager;

/** What the game is told of a filled (or shown) ad: where, from which network, and its eCPM. */
public class AdFilledData {
    private final String placementId;
    private final String position;
    private final Mediation platform;
    private final String adUnitId;
    private final AdType adType;
    private final double ecpm;
    private final String secondaryNetwork;
    private final String secondaryAdUnitId;

    AdFilledData(AdUnitInfo info) {
        placementId = info.getPlacement();
        // The position is not stored on the unit; it is looked up by placement from the session
        // when the view is built, so a position set later is not seen here.
        position = SessionManager.getInstance().getPosition(info.getPlacement());
        platform = info.getMediation();
        // adUnitId holds the mediation-level id, while secondaryAdUnitId below holds the unit's
        // own ad unit id.
        adUnitId = info.getMediationId();
        adType = info.getPlacementType();
        ecpm = info.getAdValue();
        secondaryNetwork = info.getNetworkName();
        secondaryAdUnitId = info.getAdUnitId();
    }

    /** No ad: empty names, an unknown network and type, no value. */
    private AdFilledData() {
        // Empty strings rather than null, so a caller can read any getter of the no-ad view
        // without a null check.
        placementId = position = adUnitId = secondaryNetwork = secondaryAdUnitId = "";
        platform = Mediation.UNKNOWN;
        adType = AdType.UNKNOWN;
        ecpm = 0;
    }

    /**
     * Package-private: only code in ads.mixer, such as AdUnitInfo, can build the no-ad view.
     */
    static AdFilledData none() {
        return new AdFilledData();
    }

    public static AdFilledData of(AdUnitInfo info) {
        return new AdFilledData(info);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPosition() {
        return position;
    }

    public Mediation getPlatform() {
        return platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdType getAdType() {
        return adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getSecondaryNetwork() {
        return secondaryNetwork;
    }

    public String getSecondaryAdUnitId() {
        return secondaryAdUnitId;
    }
}
