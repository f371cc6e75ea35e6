// Stand-in for the in-house ad engine's interstitial (see com.minovex.adsdk.inhouse.LiteAdSDK).
package impl;

import com.minovex.adsdk.inhouse.core.AdType;

public class InterstitialAdImpl extends AdImpl {
    public InterstitialAdImpl(String pid) {
        super(pid, AdType.INTERSTITIAL);
    }
}
