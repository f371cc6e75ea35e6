package adunit;

/** A placement of the interstitial format. */
public class InterstitialAd extends AdInstance {
    public InterstitialAd(String placementId) {
        super(new FullScreenAdStrategy(placementId));
    }
}
