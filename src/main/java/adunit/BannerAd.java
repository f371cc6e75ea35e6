package adunit;

import ads.banner.NativeBannerLoader;

/** A placement of the banner format, shown in a container and refreshed there. */
public class BannerAd extends AdInstance {
    public BannerAd(String placementId) {
        super(new NativeBannerLoader(placementId));
    }
}
