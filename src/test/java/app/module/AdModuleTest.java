/*
 * Drives the ad module end to end under Robolectric and checks what reaches Unity. It seeds demand
 * on the ad SDKs, starts AdModule.init with a ModuleConfig whose callback records events in
 * `heard`, and then calls the Unity bridge. Results are read back from the strings that
 * UnityMessages captured. Every wait pumps the main looper and sleeps in 10 ms steps, so
 * asynchronous SDK work gets to finish. The first test needs its steps in order: reset, activity,
 * demand, init, listeners, load, readiness, show. The second test checks that settings calls
 * change SDK state and that the debug screens print to standard out.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almevia.prebidadapter.MSP;
import com.applovin.sdk.AppLovinSdk;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.unity.unikit.module.AdModuleBridge;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import config.ModuleCallback;
import config.ModuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.core.AdManager;
import app.mediation.MediationManager;
import testutil.KitReset;
import testutil.UnityMessages;

/** The ad SDK from its start: the shipped config, the adapters, and Unity's ad calls. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    /**
     * Collects every message sent to Unity as "Object.Method args" strings, in order; the tests
     * search all() for exact strings or prefixes.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();
    /**
     * Callback events from config(); await accepts a match here or among the Unity messages.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Polls up to 500 rounds, idling the main looper each round so posted callbacks run, then
     * asserts; the failure text lists both sources so a miss shows what did arrive.
     */
    private void await(String message) throws InterruptedException {
        for (int i = 0; i < 500 && !heard.contains(message) && !unity.all().contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(message + " in " + heard + unity.all(), heard.contains(message) || unity.all().contains(message));
    }

    /**
     * Builds the module config with the name "vita" and the test application; only the two ad
     * callbacks record anything, and the remaining callbacks are left empty.
     */
    static ModuleConfig config(List<String> heard) {
        return new ModuleConfig.Builder("vita", RuntimeEnvironment.getApplication()).callback(new ModuleCallback() {
            public void onAdInitSuccess() {
                heard.add("ad init");
            }

            public void onAdInitError(AdError adError) {
                heard.add("ad init error " + adError);
            }

            public void onAnalyzeInitSuccess() {}
            public void onPushInitSuccess() {}
            public void onPurchaseInitSuccess() {}
            public void onPurchaseRestored(PurchaseData purchaseData) {}
            public void onPurchaseInitFail(PurchaseError error) {}
            public void onUserTagInitSuccess() {}
            public void onGrtInitSuccess() {}
            public void onAbTestInit(Map<String, Object> configs) {}
            public void onAbTestRemoteConfigResult() {}
            public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> configs) {}
        }).build();
    }

    @Test
    public void unitysAdCallsLoadShowAndReportThroughTheMediations() throws Exception {
        // Resets the kit first so state left by another test cannot satisfy the waits below.
        KitReset.reset();
        // Robolectric's setup() takes the activity through create, start and resume, and the
        // result is used as Unity's current activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // Fill is seeded per unit before init: two MAX units and an MSP unit with a value, and an
        // in-house unit without one; the rewarded unit gets no demand, which the last check
        // depends on.
        AppLovinSdk.addDemand("max_inter_1", 0.02);
        AppLovinSdk.addDemand("max_banner_1", 0.001);
        MSP.addDemand("msp_inter_1", 15);
        LiteAdSDK.addDemand("pangle_inter_1");
        AdModule.init(config(heard));
        await("ad init");
        assertTrue(MediationManager.getInstance().getAdapter(Mediation.MAX) != null);
        // "default" means the shipped config is the one in use.
        assertEquals("default", AdManager.getInstance().getConfigSource());

        // Ad events go to the Unity object "Ads" and impressions to "Impressions", which gives the
        // prefixes searched below.
        AdModuleBridge.setADListener("interstitial", "Ads");
        AdModuleBridge.setADListener("rewarded", "Ads");
        AdModuleBridge.setAdImpressionListener("Impressions");
        AdModuleBridge.load("interstitial");
        AdModuleBridge.load("rewarded");
        // the first unit of the plan to fill is told (MAX or in-house, or MSP in the A/B test's other plan)
        String mediation = null;
        // Rescans all messages each round and keeps the suffix of the last OnADLoaded seen; the
        // loop ends as soon as any has arrived.
        for (int i = 0; i < 500 && mediation == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (String message : unity.all()) {
                mediation = message.startsWith("Ads.OnADLoaded ") ? message.substring("Ads.OnADLoaded ".length()) : mediation;
            }
        }
        // The expected mediation follows the A/B plan of the interstitial group: under
        // "plan_inter" it is max or inhouse, and under any other plan it must be msp.
        assertTrue(mediation, AdManager.getInstance().findGroup("interstitial").getPlanId().equals("plan_inter")
                ? "max".equals(mediation) || "inhouse".equals(mediation) : "msp".equals(mediation));

        // The reply goes to object "Game" with the request id echoed, so id 7 yields "Game.IsReady
        // true 7".
        AdModuleBridge.isReady("interstitial", "level_3", "after_level", "Game", 7);
        await("Game.IsReady true 7");
        AdModuleBridge.show("interstitial", "0", "after_level");
        // the valid unit of the highest value shows
        String shown = null;
        // The unit that is about to show is taken from OnADWillShow, and the wait then needs the
        // close event of that same unit.
        for (int i = 0; i < 500 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (String message : unity.all()) {
                shown = message.startsWith("Ads.OnADWillShow ") ? message.substring("Ads.OnADWillShow ".length()) : shown;
            }
        }
        await("Ads.OnADClose " + shown);
        // The last impression message wins; its payload is JSON.
        String impression = null;
        for (String message : unity.all()) {
            if (message.startsWith("Impressions.OnAdImpression ")) {
                impression = message.substring("Impressions.OnAdImpression ".length());
            }
        }
        JSONObject data = new JSONObject(impression);
        // PlacementId carries the ad type given to show, and Position carries its position
        // argument.
        assertEquals("interstitial", data.getString("PlacementId"));
        assertEquals("after_level", data.getString("Position"));

        // the rewarded unit has no demand: no fill, so nothing is ready
        AdModuleBridge.isValid("rewarded", "", "Game", 8);
        await("Game.IsValid false 8");
        assertFalse(unity.all().contains("Ads.OnADLoaded max_reward_1"));
    }

    @Test
    public void unitysSettingsAndDebugScreensReachTheAdSdk() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream original = System.out;
        // Standard out is swapped to capture what the debug screens print, and it is restored in
        // finally even if a bridge call throws.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            AdModuleBridge.setMuteAd(true);
            AdModuleBridge.registerUid2("uid2-token");
            AdModuleBridge.disableAdaptiveBanner();
            AdModuleBridge.showNetworkDebugger();
            AdModuleBridge.showNetworkAdInspector();
            // Runs the work posted to the main looper before any state is checked.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(original);
        }
        assertTrue(com.minovex.adsdk.common.AdMute.isMuteAd());
        assertEquals("uid2-token", ads.mediation.MaxAdUtil.getUid2Token(RuntimeEnvironment.getApplication()));
        assertTrue(com.minovex.adsdk.common.util.AdaptiveBannerUtil.isDisableAdaptiveBanner());
        // Both the mediation debugger line and the ad inspector line must be printed.
        assertTrue(out.toString(), out.toString().contains("AppLovin mediation debugger opened")
                && out.toString().contains("AdMob ad inspector opened"));
    }
}
