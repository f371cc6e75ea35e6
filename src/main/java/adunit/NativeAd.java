package adunit;

import ads.banner.NativeBannerLoader;

/** A placement of the native format, shown in a container and refreshed there. */
public class NativeAd extends AdInstance {
    public NativeAd(String placementId) {
        super(new NativeBannerLoader(placementId));
    }
}
