package adunit;

/** A placement of the splash (app-open) format. */
public class SplashAd extends AdInstance {
    public SplashAd(String placementId) {
        super(new FullScreenAdStrategy(placementId));
    }
}
