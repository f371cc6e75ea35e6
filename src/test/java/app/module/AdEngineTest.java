/*
 * Exercises the ad engine end to end on a config served by the stub server, with network SDK
 * classes whose demand the tests add. startAds gives each test a fresh kit, a started activity and
 * an initialised ad module, and sends every placement's events to the Unity object Ads. Tests
 * drive AdModuleBridge as Unity would, then idle the main looper while waiting for the messages
 * Unity receives. They check retries, display rules, bidding between networks, sub-id prices,
 * cache expiry, background loading and config refreshes.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.almevia.prebidadapter.MSP;
import com.applovin.sdk.AppLovinSdk;
import com.drarania.unity.unikit.module.AdModuleBridge;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import adconfig.AdConfigLoader;
import ads.context.AdDisplayManager;
import ads.context.ConfigTrigger;
import ads.mixer.AdMixer;
import ads.storage.AdHistoryStorage;
import ads.tracking2.AdShowHistory;
import ads.tracking2.AdShowRecord;
import app.mediation.MediationManager;
import stubserver.StubServer;
import testutil.AndroidStart;
import testutil.KitReset;
import testutil.UnityMessages;

/** The ad engine's rules on a config from the server: retries, bids, expiry, display rules, background. */
@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {
    /**
     * Interstitial uses one max unit. Rewarded uses one inhouse unit with two waterfall sub ids
     * priced 3 and 30. Banner has a max and an msp unit. max retries every 5 seconds up to 3
     * times. The interstitial's shieldControl is allowed with times 1, which the first test sees
     * as one held-back readiness check.
     */
    private static final String CONFIG = "{\"placementCalcResult\":{"
            + "\"interstitial\":{\"planId\":\"e_inter\",\"adStrategyId\":\"s\",\"domainId\":\"d\"},"
            + "\"rewarded\":{\"planId\":\"e_reward\",\"adStrategyId\":\"s\",\"domainId\":\"d\"},"
            + "\"banner\":{\"planId\":\"e_banner\",\"adStrategyId\":\"s\",\"domainId\":\"d\"}},"
            + "\"planList\":[{\"planId\":\"e_inter\",\"placementName\":\"interstitial\",\"placementType\":\"interstitial\","
            + "\"optionMediationUnits\":[{\"mediation\":\"max\",\"mediationId\":\"e_max_inter\",\"adType\":\"interstitial\"}]},"
            + "{\"planId\":\"e_reward\",\"placementName\":\"rewarded\",\"placementType\":\"rewarded\",\"optionMediationUnits\":[{\"mediation\":\"inhouse\","
            + "\"mediationId\":\"e_ih_reward\",\"subIds\":[{\"adUnitId\":\"e_pangle_low\",\"adType\":\"rewarded\",\"idType\":\"waterfall\",\"requestNetwork\":\"pangle\",\"price\":3},"
            + "{\"adUnitId\":\"e_pangle_high\",\"adType\":\"rewarded\",\"idType\":\"waterfall\",\"requestNetwork\":\"pangle\",\"price\":30}]}]},"
            + "{\"planId\":\"e_banner\",\"placementName\":\"banner\",\"placementType\":\"banner\",\"bannerHeight\":50,\"optionMediationUnits\":["
            + "{\"mediation\":\"max\",\"mediationId\":\"e_max_banner\",\"adType\":\"banner\"},{\"mediation\":\"msp\",\"mediationId\":\"e_msp_banner\",\"adType\":\"banner\"}]}],"
            + "\"networkConfigMap\":{\"max\":{\"appId\":\"k\"},\"msp\":{\"appId\":\"1001\",\"appKey\":\"msp-key\"},\"inhouse\":{},\"pangle\":{\"appId\":\"p\"}},"
            + "\"configSource\":{\"plan\":\"server\"},\"retryConfig\":{\"max\":{\"type\":\"fixed_interval\",\"interval\":5,\"maxRetryCount\":3}},"
            + "\"controlConfig\":{\"config\":{\"shieldControl\":{\"interstitial\":{\"allowed\":true,\"times\":1}}}}}";

    @Rule
    public final UnityMessages unity = new UnityMessages();
    private final List<String> heard = new ArrayList<>();
    /**
     * Kept so a test can pause and stop the activity and find views in it.
     */
    private ActivityController<VitaDelegateActivity> activity;

    /**
     * Runs main-looper tasks and sleeps 10 ms at a time until the given wall-clock span has
     * passed, giving work on other threads real time to finish.
     */
    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for a message in either the module callbacks or Unity's messages, up to 500 rounds of
     * at least 10 ms each, then asserts with both lists shown.
     */
    private void await(String message) throws InterruptedException {
        for (int i = 0; i < 500 && !heard.contains(message) && !unity.all().contains(message); i++) {
            idle(10);
        }
        assertTrue(message + " in " + heard + unity.all(), heard.contains(message) || unity.all().contains(message));
    }

    @Before
    public void startAds() throws Exception {
        AndroidStart.complete();
        KitReset.reset();
        StubServer.setAdConfig("vita", CONFIG);
        StubServer.startTls(443);
        activity = Robolectric.buildActivity(VitaDelegateActivity.class).setup();
        UnityPlayer.currentActivity = activity.get();
        // The callback from AdModuleTest.config records events into heard, where ad init appears
        // once the module is ready.
        AdModule.init(AdModuleTest.config(heard));
        await("ad init");
        // Each listener names the Unity object Ads, so messages arrive as Ads.<event> <mediation>.
        AdModuleBridge.setADListener("interstitial", "Ads");
        AdModuleBridge.setADListener("rewarded", "Ads");
        AdModuleBridge.setADListener("banner", "Ads");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aFailedLoadIsRetriedAndTheDisplayRulesAndTheRepeatGuardHoldShows() throws Exception {
        AdModuleBridge.load("interstitial");
        idle(300);
        assertFalse("no demand, no fill", unity.all().contains("Ads.OnADLoaded max"));
        // Demand added after the failed load is only picked up by a retry. Advancing the looper's
        // clock by 5 seconds reaches the config's fixed retry interval.
        AppLovinSdk.addDemand("e_max_inter", 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("Ads.OnADLoaded max");

        // the server's display rule holds back the first show once
        AdModuleBridge.isReady("interstitial", "level_1", "start", "Game", 1);
        // The number after IsReady echoes the callback id. shieldControl's times 1 holds back the
        // first check, so id 1 answers false and id 2 answers true.
        await("Game.IsReady false 1");
        AdModuleBridge.isReady("interstitial", "level_1", "start", "Game", 2);
        await("Game.IsReady true 2");
        AdModuleBridge.show("interstitial", "0", "start");
        // The second show is issued right after the first, and the count below expects only one
        // show to start.
        AdModuleBridge.show("interstitial", "0", "start");
        await("Ads.OnADClose max");
        assertEquals("a second show within a second is ignored", 1, Collections.frequency(unity.all(), "Ads.OnADWillShow max"));

        // a click on the shown ad is stored with its show, for the config requests of later starts
        AdDisplayManager.getInstance().preloadAd("e_max_inter");
        // The latch opens once ThreadUtils.runOnSingleThread runs its task. The history is then
        // flushed so storage can be read back.
        CountDownLatch saved = new CountDownLatch(1);
        ThreadUtils.runOnSingleThread(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        AdShowHistory.getInstance().flush();
        // Reads the interstitial records back from storage: exactly one show, marked clicked.
        List<AdShowRecord> stored = new AdHistoryStorage(activity.get()).loadEvents("interstitial").get("interstitial");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isClicked());
    }

    @Test
    public void aRewardedAdRewardsAndReportsItsImpressionAndNothingLoadsInTheBackground() throws Exception {
        // Both sub ids have demand, and the impression must report the one priced 30, not the one
        // priced 3.
        LiteAdSDK.addDemand("e_pangle_low");
        LiteAdSDK.addDemand("e_pangle_high");
        AdModuleBridge.setAdImpressionListener("Impressions");
        AdModuleBridge.load("rewarded");
        await("Ads.OnADLoaded inhouse");
        AdModuleBridge.show("rewarded", "0", "shop");
        // The reward message names the unit's mediation id, not the sub id that filled.
        await("Ads.OnRewardedVideoCompleted e_ih_reward");
        await("Ads.OnADClose inhouse");
        assertTrue(unity.all().toString(), unity.all().stream().anyMatch(m -> m.startsWith("Impressions.OnAdImpression ")
                && m.contains("\"Ecpm\":30") && m.contains("\"SecondaryAdUnitId\":\"e_pangle_high\"")));

        AppLovinSdk.addDemand("e_max_banner", 0.02);
        // With the activity paused and stopped, a banner load starts nothing: the max adapter is
        // neither loading nor holding an ad.
        activity.pause().stop();
        AdModuleBridge.load("banner");
        idle(300);
        assertFalse(MediationManager.getInstance().getAdapter(Mediation.MAX).isRunning("e_max_banner"));
        assertFalse(MediationManager.getInstance().getAdapter(Mediation.MAX).isValid("e_max_banner"));
    }

    @Test
    public void theBannerShowsTheBestBidTheLoserIsToldAndCachedBidsExpire() throws Exception {
        // The refresh test reads a max demand of 0.01 back as Ecpm 10. So 0.02 here stands at 20
        // against MSP's 5, and max should win.
        AppLovinSdk.addDemand("e_max_banner", 0.02);
        MSP.addDemand("e_msp_banner", 5);
        AdModuleBridge.load("banner");
        // Waits until both networks hold an ad, so the show compares two bids.
        for (int i = 0; i < 300 && !(MediationManager.getInstance().getAdapter(Mediation.MAX).isValid("e_max_banner")
                && MediationManager.getInstance().getAdapter(Mediation.MSP).isValid("e_msp_banner")); i++) {
            idle(10);
        }
        // Counting losses before the show lets the assertions find the one notice this show adds.
        int losses = MSP.INSTANCE.getLosses().size();
        AdModuleBridge.showBanner("banner", 0, 0, "home", false, "");
        await("Ads.OnADWillShow max");
        ViewGroup container = (ViewGroup) activity.get().findViewById(com.drarania.unity.unikit.R.id.ad_banner_layout);
        assertEquals(1, container.getChildCount());
        assertEquals(losses + 1, MSP.INSTANCE.getLosses().size());
        // The notice sent to the losing MSP starts with the winner's name.
        assertTrue(MSP.INSTANCE.getLosses().get(losses).startsWith("max:"));

        // the losing MSP bid stays cached for an hour (the paused banner shows nothing), then
        // expires and is loaded again
        assertTrue(MediationManager.getInstance().getAdapter(Mediation.MSP).isValid("e_msp_banner"));
        AdModuleBridge.pause("banner");
        // Clearing the log first means only an expiry logged after this point can satisfy the
        // search below.
        ShadowLog.clear();
        // 61 minutes on the looper's clock passes the hour the MSP bid is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        for (int i = 0; i < 300 && ShadowLog.getLogsForTag("AnalyzeModule").stream().noneMatch(e -> e.msg.contains("eventName=adsdk_clear_cache ")); i++) {
            idle(10);
        }
        assertTrue("the expiry is reported", ShadowLog.getLogsForTag("AnalyzeModule").stream().anyMatch(e -> e.msg.contains("eventName=adsdk_clear_cache ")));
        // After the expiry, the MSP unit loads again and holds a fresh ad.
        idle(300);
        assertTrue(MediationManager.getInstance().getAdapter(Mediation.MSP).isValid("e_msp_banner"));
    }

    /** The answer Unity gets to getValidAdInfo with the callback id. */
    private JSONObject validAdInfo(String placement, int callbackId) throws Exception {
        AdModuleBridge.getValidAdInfo(placement, "level_1", "Game", callbackId);
        for (int i = 0; i < 500; i++) {
            idle(10);
            for (String message : unity.all()) {
                // The comma after the id stops id 1 from matching a message for id 10 or 12.
                if (message.startsWith("Game.GetValidAdInfo ") && message.contains("\"CallbackId\":" + callbackId + ",")) {
                    return new JSONObject(message.substring("Game.GetValidAdInfo ".length())).getJSONObject("AdUnitInfo");
                }
            }
        }
        throw new AssertionError("no answer " + callbackId + " in " + unity.all());
    }

    @Test
    public void aPlacementWithNoValidAdAnswersNotValid() throws Exception {
        // No load was requested, so the interstitial has no valid ad. An unknown placement still
        // answers, with platform unknown.
        assertFalse("not loaded", validAdInfo("interstitial", 1).getBoolean("IsValid"));
        JSONObject unknown = validAdInfo("nowhere", 2);
        assertFalse(unknown.getBoolean("IsValid"));
        assertEquals("unknown", unknown.getJSONObject("AdFilledData").getString("Platform"));
    }

    /**
     * Builds one interstitial plan over the given units, with max and msp network config and a
     * shieldControl entry that is not allowed.
     */
    private static String interstitialOn(String units) {
        return "{\"placementCalcResult\":{\"interstitial\":{\"planId\":\"r_inter\",\"adStrategyId\":\"s\",\"domainId\":\"d\"}},"
                + "\"planList\":[{\"planId\":\"r_inter\",\"placementName\":\"interstitial\",\"placementType\":\"interstitial\",\"optionMediationUnits\":["
                + units + "]}],\"networkConfigMap\":{\"max\":{\"appId\":\"k\"},\"msp\":{\"appId\":\"1001\",\"appKey\":\"msp-key\"}},"
                + "\"configSource\":{\"plan\":\"server\"},\"controlConfig\":{\"config\":{\"shieldControl\":{\"interstitial\":{\"allowed\":false}}}}}";
    }

    @Test
    public void aRefreshedConfigBringsItsNewNetworkAndAnAdFilledBeforeKeepsItsValue() throws Exception {
        String max = "{\"mediation\":\"max\",\"mediationId\":\"r_max_inter\",\"adType\":\"interstitial\"}";
        // Restarting the kit on a config without msp means no MSP adapter exists until the refresh
        // adds one.
        KitReset.reset();
        heard.clear();
        StubServer.setAdConfig("vita", interstitialOn(max));
        AdModule.init(AdModuleTest.config(heard));
        await("ad init");
        assertEquals(null, MediationManager.getInstance().getAdapter(Mediation.MSP));
        AdModuleBridge.setADListener("interstitial", "Ads");
        AppLovinSdk.addDemand("r_max_inter", 0.01);
        AdModuleBridge.load("interstitial");
        await("Ads.OnADLoaded max");

        MSP.addDemand("r_msp_inter", 5);
        StubServer.setAdConfig("vita", interstitialOn(max + ",{\"mediation\":\"msp\",\"mediationId\":\"r_msp_inter\",\"adType\":\"interstitial\"}"));
        // A remote-control refresh of the whole config picks up the msp unit and creates its
        // adapter.
        AdMixer.getInstance().updateAdConfig(AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL, ConfigTrigger.REMOTE_CONTROL);
        for (int i = 0; i < 300 && !(MediationManager.getInstance().getAdapter(Mediation.MSP) != null
                && MediationManager.getInstance().getAdapter(Mediation.MSP).isValid("r_msp_inter")); i++) {
            idle(10);
        }
        assertTrue("the new network filled", MediationManager.getInstance().getAdapter(Mediation.MSP).isValid("r_msp_inter"));
        JSONObject valid = validAdInfo("interstitial", 3).getJSONObject("AdFilledData");
        // Though MSP now holds an ad, the max ad filled earlier is still reported, with the value
        // of 10 that came from its 0.01 demand.
        assertEquals("max", valid.getString("Platform"));
        assertEquals(10, valid.getDouble("Ecpm"), 0);
    }

    @Test
    public void aUnitWhoseNetworkHasNoAdapterIsPassedOverAndTheOthersLoadAndShow() throws Exception {
        KitReset.reset();
        heard.clear();
        // The first unit uses a mediation that has network config but no adapter. The replacement
        // adds that network's config ahead of msp's.
        StubServer.setAdConfig("vita", interstitialOn("{\"mediation\":\"admobmediation\",\"mediationId\":\"n_admob_inter\",\"adType\":\"interstitial\",\"loadType\":\"normal_load\"},"
                + "{\"mediation\":\"msp\",\"mediationId\":\"n_msp_inter\",\"adType\":\"interstitial\"}")
                .replace("\"msp\":{\"appId\"", "\"admobmediation\":{\"appId\":\"g\"},\"msp\":{\"appId\""));
        AdModule.init(AdModuleTest.config(heard));
        await("ad init");
        AdModuleBridge.setADListener("interstitial", "Ads");
        MSP.addDemand("n_msp_inter", 5);
        AdModuleBridge.load("interstitial");
        // Only the msp unit loads, and that ad then shows and closes.
        await("Ads.OnADLoaded msp");
        AdModuleBridge.show("interstitial", "0", "start");
        await("Ads.OnADClose msp");
    }
}
