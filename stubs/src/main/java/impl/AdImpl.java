// Stand-in for the in-house ad engine's ad (see com.minovex.adsdk.inhouse.LiteAdSDK): loads through
// the engine's waterfall; a loaded ad not shown within an hour expires; a show makes one
// impression, pays the ad's revenue, rewards a rewarded ad, and closes. Callbacks come on the main
// thread.
package impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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

import org.json.JSONObject;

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
            List<JSONObject> waterfall = LiteAdSDK.waterfall(pid);
            for (int i = 0; i < waterfall.size(); i++) {
                JSONObject sub = waterfall.get(i);
                if (LiteAdSDK.hasDemand(sub.optString("adUnitId"))) {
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

    void impression(LiteAd ad) {
        shown = true;
        if (showListener != null) {
            showListener.onAdImpression();
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad.getAdRevenue());
        }
    }

    /** The sub unit that filled, with the ids of the placement's plan it was loaded under. */
    private static class FilledLiteAd implements LiteAd, AdRevenue {
        private final JSONObject placement;
        private final JSONObject sub;
        private final AdType adType;
        private final int wfHitIndex;
        private final long cachedTime = SystemClock.elapsedRealtime();

        FilledLiteAd(JSONObject placement, JSONObject sub, AdType adType, int wfHitIndex) {
            this.placement = placement;
            this.sub = sub;
            this.adType = adType;
            this.wfHitIndex = wfHitIndex;
        }

        public Platform getPlatform() {
            return new Platform(sub.optString("requestNetwork"));
        }

        public String getPaymentNetwork() {
            return sub.optString("requestNetwork");
        }

        public String getAdUnitId() {
            return sub.optString("adUnitId");
        }

        public String getCreativeId() {
            return sub.optString("adUnitId") + "-creative";
        }

        public String getIdType() {
            return sub.optString("idType");
        }

        public AdType getAdType() {
            return adType;
        }

        public AdRevenue getAdRevenue() {
            return this;
        }

        public long getCachedSystemClockTime() {
            return cachedTime;
        }

        public int getWfHitIndex() {
            return wfHitIndex;
        }

        public String getOriginalPlanId() {
            return placement.optString("planId");
        }

        public String getOriginalStrategyId() {
            return placement.optString("strategyId");
        }

        public String getOriginalDomainId() {
            return placement.optString("domainId");
        }

        public String getOriginalPlanGroupId() {
            return placement.optString("planGroupId");
        }

        public String getOriginalPlanGroupConditionId() {
            return placement.optString("planGroupConditionId");
        }

        /** The sub unit's price is an eCPM; one impression pays a thousandth of it. */
        public double getValue() {
            return sub.optDouble("price") / 1000;
        }

        public String getCurrencyCode() {
            return "USD";
        }

        public int getPrecisionType() {
            return 1;
        }
    }
}
