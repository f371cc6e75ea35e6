package ads.mixer;

/** The answer to the game about a placement: whether it has a valid ad, and that ad's data. */
public class AdUnitInfo {
    private final AdFilledData adFilledData;

    public AdUnitInfo() {
        this(null);
    }

    private AdUnitInfo(AdFilledData adFilledData) {
        this.adFilledData = adFilledData;
    }

    /** The answer for the unit a strategy gave; no unit means no valid ad. */
    public static AdUnitInfo of(ads.core.AdUnitInfo info) {
        return new AdUnitInfo(info == null ? null : AdFilledData.of(info));
    }

    public static AdUnitInfo empty() {
        return new AdUnitInfo();
    }

    public boolean isValid() {
        return adFilledData != null;
    }

    public AdFilledData getAdFilledData() {
        return adFilledData;
    }
}
