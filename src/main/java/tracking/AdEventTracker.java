package tracking;

import android.os.Bundle;

import com.minovex.adsdk.common.util.LogUtil;

import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.mixer.AdFilledData;
import sdk.facade.SdkFacade;
import uc.AdEvent;

/** Tells the game of each paid impression, with the data of the ad shown. */
public class AdEventTracker {
    /** Hears each paid impression. */
    public interface Listener {
        void onAdImpression(AdFilledData adFilledData);
    }

    private static final AdEventTracker instance = new AdEventTracker();
    private volatile Listener listener;

    public static AdEventTracker getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAdLoaded(String mediationId) {
        LogUtil.d("ADSDK_AdEventTracker", "loaded " + mediationId);
    }

    /** The revenue event of a shown ad: its revenue joins the user's, and the game hears the data of its unit. */
    public void onAdRevenue(String mediationId, Bundle bundle) {
        if (bundle != null) {
            SdkFacade.getInstance().addAdEvent(new AdEvent(bundle.getDouble("ad_value")));
        }
        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(mediationId);
        Listener current = listener;
        if (info == null || current == null) {
            return;
        }
        current.onAdImpression(AdFilledData.of(info));
    }
}
