// Stand-in for the in-house ad engine's ad (see com.minovex.adsdk.inhouse.LiteAdSDK): loads through
// the engine's waterfall; a loaded ad not shown within an hour expires; a show makes one
// impression, pays the ad's revenue, rewards a rewarded ad, and closes. Callbacks come on the main
// thread.
package impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.AdRevenue;
import com.minovex.adsdk.inhouse.ads.LiteAd;
import com.minovex.adsdk.inhouse.ads.RewardItem;
import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;
import com.minovex.adsdk.inhouse.ads.listener.OnPaidRevenueListener;
import com.minovex.adsdk.inhouse.ads.listener.OnRewardedAdShowListener;
import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.core.config.model.AdPlacementAdUnit;
import com.minovex.adsdk.inhouse.core.config.model.AdUnit;

import app.ads.model.AdRevenueImpl;

import java.util.List;

public class AdImpl {
    private final String pid;
    private final AdType adType;
    private OnAdLoadListener loadListener;
    private OnAdShowListener showListener;
    private OnPaidRevenueListener revenueListener;
    private OnAdExpiredListener expiredListener;
    private LiteAd liteAd;
    private boolean shown;

    public AdImpl(String pid, AdType adType) {
        this.pid = pid;
        this.adType = adType;
    }

    public void setAdLoadListener(OnAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdShowListener(OnAdShowListener listener) {
        showListener = listener;
    }

    public void setAdRevenueListener(OnPaidRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdExpiredListener(OnAdExpiredListener listener) {
        expiredListener = listener;
    }

    public LiteAd getLiteAd() {
        return liteAd;
    }

    public boolean isReady() {
        return liteAd != null;
    }

    public void destroy() {
        liteAd = null;
    }

    public void loadAd(String ruleId) {
        LiteAdSDK.post(() -> {
            List<AdUnit> waterfall = LiteAdSDK.waterfall(pid);
            for (int i = 0; i < waterfall.size(); i++) {
                AdUnit sub = waterfall.get(i);
                if (LiteAdSDK.hasDemand(sub.getAdUnitId())) {
                    LiteAd ad = new FilledLiteAd(LiteAdSDK.placement(pid), sub, adType, i + 1);
                    liteAd = ad;
                    shown = false;
                    loadListener.onAdLoaded(ad);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> expire(ad), 3600000L);
                    return;
                }
            }
            loadListener.onAdLoadFailed(20001, "no fill");
        });
    }

    private void expire(LiteAd ad) {
        if (liteAd == ad && !shown && expiredListener != null) {
            liteAd = null;
            expiredListener.onAdExpired(ad);
        }
    }

    public void showAd(Activity activity) {
        LiteAd ad = liteAd;
        LiteAdSDK.post(() -> {
            if (ad == null) {
                showListener.onAdShowError(new SDKError(30002, "ad not ready"));
                return;
            }
            impression(ad);
            if (showListener instanceof OnRewardedAdShowListener) {
                ((OnRewardedAdShowListener) showListener).onUserRewarded(new RewardItem());
            }
            showListener.onAdClosed();
        });
    }

    /** Shows the loaded ad in the container as a plain text view naming the network and unit. */
    void showIn(ViewGroup container) {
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

    void impression(LiteAd ad) {
        shown = true;
        if (showListener != null) {
            showListener.onAdImpression();
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad.getAdRevenue());
        }
    }

    /**
     * The sub unit that filled, as the engine fills its config's unit (value from its price, the
     * revenue's currency and precision, its creative and cache time), with the ids of the
     * placement's plan it was loaded under.
     */
    private static class FilledLiteAd implements LiteAd {
        private final AdPlacementAdUnit placement;
        private final AdUnit unit;
        private final AdType adType;
        private final int wfHitIndex;

        FilledLiteAd(AdPlacementAdUnit placement, AdUnit sub, AdType adType, int wfHitIndex) {
            this.placement = placement;
            this.adType = adType;
            this.wfHitIndex = wfHitIndex;
            unit = new AdUnit(sub, true);
            unit.updatePrice(sub.getPrice());
            unit.setCurrencyCode("USD");
            unit.setPrecisionType(1);
            unit.setCreativeId(sub.getAdUnitId() + "-creative");
            unit.setCachedTime(SystemClock.elapsedRealtime());
        }

        public Platform getPlatform() {
            return unit.getPlatform();
        }

        /** The network that pays: the config's, else the one the ad was requested from. */
        public String getPaymentNetwork() {
            return unit.getPaymentNetwork() != null ? unit.getPaymentNetwork() : unit.getRequestNetwork();
        }

        public String getAdUnitId() {
            return unit.getAdUnitId();
        }

        public String getCreativeId() {
            return unit.getCreativeId();
        }

        public String getIdType() {
            return unit.getIdType();
        }

        public AdType getAdType() {
            return adType;
        }

        public AdRevenue getAdRevenue() {
            return new AdRevenueImpl(unit.getCurrencyCode(), unit.getAdValue(), unit.getPrecisionType());
        }

        public long getCachedSystemClockTime() {
            return unit.getCachedTime();
        }

        public int getWfHitIndex() {
            return wfHitIndex;
        }

        public String getOriginalPlanId() {
            return placement.getPlanId();
        }

        public String getOriginalStrategyId() {
            return placement.getStrategyId();
        }

        public String getOriginalDomainId() {
            return placement.getDomainId();
        }

        public String getOriginalPlanGroupId() {
            return placement.getPlanGroupId();
        }

        public String getOriginalPlanGroupConditionId() {
            return placement.getPlanGroupConditionId();
        }
    }
}
