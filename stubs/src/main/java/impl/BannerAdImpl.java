// Stand-in for the in-house ad engine's banner (see com.minovex.adsdk.inhouse.LiteAdSDK): shown as
// a plain text view naming the network and unit.
package impl;

import android.view.ViewGroup;

import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.mediation.BannerSize;

public class BannerAdImpl extends AdImpl {
    public BannerAdImpl(String pid, BannerSize size) {
        super(pid, AdType.BANNER);
    }

    public void showAd(ViewGroup container, int refreshTimeMillis) {
        showIn(container);
    }
}
