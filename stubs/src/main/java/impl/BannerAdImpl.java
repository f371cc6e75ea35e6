// Stand-in for the in-house ad engine's banner (see com.minovex.adsdk.inhouse.LiteAdSDK): shown as
// a plain text view naming the network and unit.
package impl;

import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.adsdk.inhouse.ads.LiteAd;
import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.mediation.BannerSize;

public class BannerAdImpl extends AdImpl {
    public BannerAdImpl(String pid, BannerSize size) {
        super(pid, AdType.BANNER);
    }

    public void showAd(ViewGroup container, int refreshTimeMillis) {
        LiteAd ad = getLiteAd();
        if (ad == null) {
            return;
        }
        TextView view = new TextView(container.getContext());
        view.setText(ad.getPaymentNetwork() + " " + ad.getAdUnitId());
        container.removeAllViews();
        container.addView(view);
        LiteAdSDK.post(() -> impression(ad));
    }
}
