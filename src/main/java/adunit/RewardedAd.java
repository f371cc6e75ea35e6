package adunit;

/** A placement of the rewarded format. */
public class RewardedAd extends AdInstance {
    public RewardedAd(String placementId) {
        super(new FullScreenAdStrategy(placementId));
    }
}
