// Stand-in for the in-house ad engine's native ad (see com.minovex.adsdk.inhouse.LiteAdSDK): shown in
// the game's container as the banner is.
package impl;

import android.view.ViewGroup;

import com.minovex.adsdk.inhouse.core.AdType;

public class NativeAdImpl extends AdImpl {
    public NativeAdImpl(String pid) {
        super(pid, AdType.NATIVE);
    }

    public void showAd(ViewGroup container, int refreshTimeMillis) {
        showIn(container);
    }
}
