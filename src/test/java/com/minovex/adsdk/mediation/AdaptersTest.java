/*
 * Runs MaxAdapter, InHouseAdapter and MspAdapter through the CosmosAdapter API: init, then load,
 * then show, plus expiry and loss reports. The network SDK classes used here take demand through
 * addDemand, so only unit ids given demand fill and every other id fails. Each listener callback
 * is written into heard as a string that carries the unit id and any ad value, and await drains
 * the main looper until the expected string appears. The values reported show each adapter's price
 * conversion: MAX values pass through unchanged, while in-house and MSP prices are divided by
 * 1000.
 */
package com.minovex.adsdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.almevia.prebidadapter.MSP;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;
import com.minovex.adsdk.mediation.inhouse.InHouseAdapter;
import com.minovex.adsdk.mediation.msp.MspAdapter;
import com.minovex.vitastudio.VitaDelegateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each mediation adapter through the engine's adapter API, over its network's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * The ordered log of every callback. Tests match exact strings in it and compare the positions
     * of entries.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The activity is built when the test instance is created, so it exists before any adapter
     * call and serves as the parent for banner and native containers.
     */
    private final Activity activity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();

    private final CosmosAdapter.IAdLoadListener load = new CosmosAdapter.IAdLoadListener() {
        public void onNetworkRequest(String id, TrackingContext context) {
            heard.add("request " + id);
        }

        public void onLoadSuccess(String id, TrackingContext context, Bundle bundle, boolean replace) {
            // The value logged is the bundle's ad_value, so price conversion shows up in the
            // string.
            heard.add("loaded " + id + " " + bundle.getDouble("ad_value"));
        }

        public void onLoadError(String id, TrackingContext context, AdError error) {
            heard.add("error " + id + " " + error.getCode());
        }

        public void onExpired(String id, TrackingContext context, long delta) {
            heard.add("expired " + id);
        }
    };

    private final CosmosAdapter.IAdShowListener show = new CosmosAdapter.IAdShowListener() {
        public void onADShow(String id, TrackingContext context, boolean rewarded, Bundle extra) {
            heard.add("shown " + id);
        }

        // Clicks are not recorded because no test checks them.
        public void onADClick(String id, TrackingContext context, Bundle extra) {
        }

        public void onADClose(String id, TrackingContext context, Bundle extra) {
            heard.add("closed " + id);
        }

        public void onRewardedVideoCompleted(String id, TrackingContext context, Bundle extra) {
            heard.add("rewarded " + id);
        }

        public void onShowError(String id, TrackingContext context, AdError error, Bundle extra) {
            heard.add("show error " + id);
        }

        public void onAdRevenue(String id, TrackingContext context, Bundle bundle) {
            heard.add("revenue " + id + " " + bundle.getDouble("ad_value"));
        }
    };

    private void await(String event) throws InterruptedException {
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, about 3 seconds. On
        // failure the message lists the whole log.
        for (int i = 0; i < 300 && !heard.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + heard, heard.contains(event));
    }

    /**
     * Waits for "init". If init fails instead, the "init error ..." entry appears in the failure
     * message rather than being awaited.
     */
    private void init(CosmosAdapter adapter, String appId, Map<String, Object> params) throws InterruptedException {
        adapter.init(RuntimeEnvironment.getApplication(), appId, params, new IInitListener() {
            public void onSuccess() {
                heard.add("init");
            }

            public void onError(AdError error) {
                heard.add("init error " + error.getErrorMessage());
            }
        });
        await("init");
    }

    private static RequestAd request(String unitId, AdType type) {
        // The request id is the unit id with the "request-" prefix.
        return new RequestAd(unitId, "request-" + unitId, type);
    }

    @Test
    public void maxLoadsAndShowsInterstitialsAndRewardedAdsAndAnswersNoFill() throws Exception {
        // MAX values come back unchanged, 0.01 and 0.04. A unit with no demand answers with
        // NoFill.
        AppLovinSdk.addDemand("a_max_inter", 0.01);
        AppLovinSdk.addDemand("a_max_reward", 0.04);
        MaxAdapter max = new MaxAdapter();
        init(max, "max-sdk-key", new HashMap<>());
        max.loadInterstitialAd(request("a_max_inter", AdType.INTERSTITIAL), load);
        max.loadRewardedAd(request("a_max_reward", AdType.REWARDED), load);
        max.loadInterstitialAd(request("a_max_none", AdType.INTERSTITIAL), load);
        await("loaded a_max_inter 0.01");
        await("loaded a_max_reward 0.04");
        await("error a_max_none " + AdError.NoFill.getCode());
        max.showRewardedAd("a_max_reward", show);
        await("rewarded a_max_reward");
        await("closed a_max_reward");
        assertTrue(heard.contains("revenue a_max_reward 0.04"));
        // The show must be reported before the close, and the revenue must carry the same 0.04 as
        // the load.
        assertTrue(heard.indexOf("shown a_max_reward") < heard.indexOf("closed a_max_reward"));
    }

    @Test
    public void inHouseLoadsAndShowsBannersAndInterstitialsAndAnswersNoFill() throws Exception {
        LiteAdSDK.addDemand("a_bigo_inter");
        LiteAdSDK.addDemand("a_pangle_banner");
        // The a_ih_inter entry lists two sub-units, pangle at price 50 and bigo at price 8. Only
        // bigo has demand, so the load reports 8 / 1000 = 0.008. The banner's price 2 becomes
        // 0.002. a_ih_none's only sub-unit has no demand.
        String config = "{\"adInfo\":[{\"mediationId\":\"a_ih_inter\",\"planId\":\"p\",\"subIds\":["
                + "{\"adUnitId\":\"a_pangle_inter\",\"requestNetwork\":\"pangle\",\"price\":50},"
                + "{\"adUnitId\":\"a_bigo_inter\",\"requestNetwork\":\"bigo\",\"price\":8}]},"
                + "{\"mediationId\":\"a_ih_banner\",\"subIds\":[{\"adUnitId\":\"a_pangle_banner\",\"requestNetwork\":\"pangle\",\"price\":2}]},"
                + "{\"mediationId\":\"a_ih_none\",\"subIds\":[{\"adUnitId\":\"a_nobody\",\"requestNetwork\":\"pangle\",\"price\":9}]}]}";
        InHouseAdapter inHouse = new InHouseAdapter();
        // The in-house adapter takes an empty app id, and its unit layout comes from the "config"
        // parameter.
        init(inHouse, "", Collections.singletonMap("config", config));
        inHouse.loadInterstitialAd(request("a_ih_inter", AdType.INTERSTITIAL), load);
        inHouse.loadBannerAd(request("a_ih_banner", AdType.BANNER), BannerSize.HEIGHT_SMALL, load);
        inHouse.loadInterstitialAd(request("a_ih_none", AdType.INTERSTITIAL), load);
        await("loaded a_ih_inter 0.008");
        await("loaded a_ih_banner 0.002");
        // In-house reports AdLoadFail where MAX reported NoFill.
        await("error a_ih_none " + AdError.AdLoadFail.getCode());
        inHouse.showInterstitialAd("a_ih_inter", show);
        await("closed a_ih_inter");
        FrameLayout container = new FrameLayout(activity);
        inHouse.showBannerAd("a_ih_banner", container, show);
        await("revenue a_ih_banner 0.002");
        // Showing the banner adds exactly one view to the container given.
        assertEquals(1, container.getChildCount());

        // an ad not shown within the hour expires
        inHouse.loadInterstitialAd(request("a_ih_inter", AdType.INTERSTITIAL), load);
        // Removing the earlier entry makes the next await wait for the reload's own callback.
        heard.remove("loaded a_ih_inter 0.008");
        await("loaded a_ih_inter 0.008");
        // Moving the main looper clock forward 61 minutes passes the one-hour lifetime, so the
        // loaded ad expires.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
        await("expired a_ih_inter");
    }

    @Test
    public void mspShowsInterstitialsAndNativeBannersAndTellsTheNetworkOfALoss() throws Exception {
        // MSP demand of 6 and 3 is reported as 0.006 and 0.003.
        MSP.addDemand("a_msp_inter", 6);
        MSP.addDemand("a_msp_native", 3);
        MspAdapter msp = new MspAdapter();
        init(msp, "1001", Collections.singletonMap("appKey", "msp-key"));
        msp.loadInterstitialAd(request("a_msp_inter", AdType.INTERSTITIAL), load);
        msp.loadNativeAd(request("a_msp_native", AdType.NATIVE), load);
        msp.loadInterstitialAd(request("a_msp_none", AdType.INTERSTITIAL), load);
        await("loaded a_msp_inter 0.006");
        await("loaded a_msp_native 0.003");
        await("error a_msp_none " + AdError.AdLoadFail.getCode());
        msp.showInterstitialAd("a_msp_inter", show);
        await("closed a_msp_inter");
        FrameLayout container = new FrameLayout(activity);
        msp.showNativeAd("a_msp_native", container, -100, show);
        await("revenue a_msp_native 0.003");
        assertEquals(1, container.getChildCount());

        msp.loadInterstitialAd(request("a_msp_inter", AdType.INTERSTITIAL), load);
        heard.remove("loaded a_msp_inter 0.006");
        await("loaded a_msp_inter 0.006");
        // Counting the losses first makes the new entry's index equal to that count. The entry
        // starts with the winning network and its price.
        int losses = MSP.INSTANCE.getLosses().size();
        msp.notifyLoss("a_msp_inter", "max", 0.02);
        assertTrue(MSP.INSTANCE.getLosses().get(losses).startsWith("max:0.02:"));
    }

    @Test
    public void anMspInitWithoutItsAppKeyFails() throws Exception {
        MspAdapter msp = new MspAdapter();
        // Init without the "appKey" parameter must fail.
        msp.init(RuntimeEnvironment.getApplication(), "1001", new HashMap<>(), new IInitListener() {
            public void onSuccess() {
                heard.add("init");
            }

            public void onError(AdError error) {
                heard.add("init error");
            }
        });
        await("init error");
        msp.loadInterstitialAd(request("a_msp_late", AdType.INTERSTITIAL), load);
        // A load after the failed init reports AdapterInitFail instead of reaching the network.
        await("error a_msp_late " + AdError.AdapterInitFail.getCode());
    }
}
