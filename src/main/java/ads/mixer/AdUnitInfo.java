package ads.mixer;

/** The answer to the game about a placement: whether it has a valid ad, and that ad's data. */
public class AdUnitInfo {
    private final boolean valid;
    private final AdFilledData adFilledData;

    /** No valid ad: its data is that of no ad. */
    public AdUnitInfo() {
        this(false, AdFilledData.none());
    }

    private AdUnitInfo(boolean valid, AdFilledData adFilledData) {
        this.valid = valid;
        this.adFilledData = adFilledData;
    }

    /** The answer for the unit a strategy gave; no unit means no valid ad. */
    public static AdUnitInfo of(ads.core.AdUnitInfo info) {
        return info == null ? new AdUnitInfo() : new AdUnitInfo(true, AdFilledData.of(info));
    }

    public static AdUnitInfo empty() {
        return new AdUnitInfo();
    }

    public boolean isValid() {
        return valid;
    }

    public AdFilledData getAdFilledData() {
        return adFilledData;
    }
}
