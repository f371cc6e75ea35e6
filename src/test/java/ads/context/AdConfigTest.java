/*
 * Checks where the ad config comes from and how it is validated. A fetch answered by the server
 * gives a remote result, which is also kept in the adsdk_shared preferences. With the server
 * stopped, that kept copy answers as backup; with the preferences cleared as well, the shipped
 * asset answers as default. A remote config that fails validation falls through to the next
 * source, and the validator's messages are pinned one defect at a time. Results are passed to
 * AdManager to check the groups, retry settings and domain they yield.
 */
package ads.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;
import com.minovex.vitastudio.VitaDelegateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ads.core.AdGroup;
import ads.core.AdManager;
import ads.mixer.AdConfigSettings;
import stubserver.StubServer;

/** The ad config: its sources in order, their validation, and what the ad manager makes of it. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * One interstitial placement whose calc result points at plan r_inter with strategy s1 and
     * domain d1. The plan lists a max unit before an msp unit, both networks have config, and max
     * retries on a fixed 5-second interval up to 2 times. The tests assert these exact values and
     * cut single pieces out of this text by string replacement, so an edit here must keep those
     * substrings intact.
     */
    static final String REMOTE = "{\"placementCalcResult\":{\"interstitial\":{\"planId\":\"r_inter\",\"adStrategyId\":\"s1\",\"domainId\":\"d1\"}},"
            + "\"planList\":[{\"planId\":\"r_inter\",\"placementName\":\"interstitial\",\"placementType\":\"interstitial\","
            + "\"optionMediationUnits\":[{\"mediation\":\"max\",\"mediationId\":\"max_inter_r\",\"adType\":\"interstitial\"},"
            + "{\"mediation\":\"msp\",\"mediationId\":\"msp_inter_r\",\"adType\":\"interstitial\"}]}],"
            + "\"networkConfigMap\":{\"max\":{\"appId\":\"max-sdk-key\"},\"msp\":{\"appId\":\"1001\",\"appKey\":\"msp-key\"}},"
            + "\"configSource\":{\"plan\":\"server\"},\"retryConfig\":{\"max\":{\"type\":\"fixed_interval\",\"interval\":5,\"maxRetryCount\":2}}}";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Initialises the config manager with product vita and the shipped asset path, then starts
     * either a remote-control refresh or the app-to-front fetch. The callback stores the result or
     * the error in an AtomicReference, which the test thread polls by idling the main looper and
     * sleeping 10 ms, up to 500 times. An error is rethrown inside an AssertionError so callers
     * can inspect its cause. If nothing arrives in time, the method returns null.
     */
    private static AdConfigResult fetch(boolean remoteOnly) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(VitaDelegateActivity.class).setup();
        AdConfigManager.getInstance().init(new AdConfigSettings.Builder(app).setProductionId("vita")
                .setConfigPath("config/ad_config.json").build());
        AtomicReference<Object> answer = new AtomicReference<>();
        AdConfigManager.ConfigCallback callback = new AdConfigManager.ConfigCallback() {
            public void onSuccess(AdConfigResult result) {
                answer.set(result);
            }

            public void onError(Throwable throwable) {
                answer.set(throwable);
            }
        };
        if (remoteOnly) {
            AdConfigManager.getInstance().refreshConfig(adconfig.AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL, callback, ConfigTrigger.REMOTE_CONTROL);
        } else {
            AdConfigManager.getInstance().fetchOnAppEnterFront(callback);
        }
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        return (AdConfigResult) answer.get();
    }

    @Test
    public void theServersConfigIsTakenAndKeptAsBackupThenTheShippedOneWhenNeitherIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the preferences drops any copy kept by an earlier fetch, so the server is the
        // first source that can answer.
        app.getSharedPreferences("adsdk_shared", 0).edit().clear().commit();
        StubServer.setAdConfig("vita", REMOTE);
        StubServer.startTls(443);
        AdConfigResult remote = fetch(false);
        assertEquals("remote", remote.getSource());
        // The newest recorded request shows what the fetch sent: the init trigger, the product id
        // and the latest interstitial events.
        JSONObject request = StubServer.getAdConfigRequests().get(StubServer.getAdConfigRequests().size() - 1);
        assertEquals("init", request.getString("initConfigSource"));
        assertEquals("vita", request.getJSONObject("userAdInfo").getString("productId"));
        assertTrue(request.getJSONObject("userAdInfo").getJSONObject("latestEvents").has("interstitial"));
        AdManager.getInstance().updateConfig(remote);
        AdGroup group = AdManager.getInstance().findGroup("interstitial");
        assertEquals(AdType.INTERSTITIAL, group.getAdType());
        assertEquals("s1", group.getStrategyId());
        assertEquals("max_inter_r", group.getAdUnits().get(0).getMediationId());
        assertEquals(Mediation.MSP, group.getAdUnits().get(1).getMediation());
        assertEquals(5, AdManager.getInstance().getRetryConfig(Mediation.MAX).getInterval());
        assertEquals("d1", AdManager.getInstance().getDomainId());

        // unchanged on the server: a refresh hears "no update" and changes nothing
        try {
            // fetch reports the expected error as an AssertionError. If fetch returns normally,
            // the IllegalStateException below is not taken by this catch, so the test fails.
            fetch(true);
            throw new IllegalStateException("no update expected");
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof adconfig.AdConfigExceptions.NoUpdateException);
        }

        // the server is gone: the kept copy of its config serves
        StubServer.stop();
        // Only the preferences still hold the earlier remote result, so that copy answers.
        assertEquals("backup", fetch(false).getSource());

        // nothing kept either: the shipped config, its A/B test choosing the interstitial's plan
        app.getSharedPreferences("adsdk_shared", 0).edit().clear().commit();
        AdConfigResult shipped = fetch(false);
        assertEquals("default", shipped.getSource());
        AdManager.getInstance().updateConfig(shipped);
        assertEquals(3, shipped.getStrategyResultMap().size());
        String plan = AdManager.getInstance().findGroup("interstitial").getPlanId();
        // The shipped config's A/B split may land on either interstitial plan, so both are
        // accepted. The next check ties strategy inter_msp to the plan: it must hold exactly when
        // the plan is not plan_inter.
        assertTrue(plan, plan.equals("plan_inter") || plan.equals("plan_inter_msp"));
        assertEquals(!plan.equals("plan_inter"), AdManager.getInstance().findGroup("interstitial").getStrategyId().equals("inter_msp"));
        assertEquals("ad_main", AdManager.getInstance().getDomainId());
        assertNull(AdManager.getInstance().findGroup("unknown"));
    }

    @Test
    public void anInvalidServerConfigIsRejectedAndTheNextSourceServes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("adsdk_shared", 0).edit().clear().commit();
        // Renaming the calc result's plan id to one the plan list lacks makes the remote config
        // invalid. With the preferences cleared there is no backup, so the shipped asset answers.
        StubServer.setAdConfig("vita", REMOTE.replace("\"r_inter\",\"adStrategyId\"", "\"missing\",\"adStrategyId\""));
        StubServer.startTls(443);
        assertEquals("default", fetch(false).getSource());
    }

    /**
     * Runs a validation and returns null when it passes, or the message of the
     * IllegalArgumentException it throws. Any other exception propagates and fails the test.
     */
    private static String rejection(Runnable check) {
        try {
            check.run();
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theValidatorNamesTheFirstDefect() throws Exception {
        JSONObject remote = new JSONObject(REMOTE);
        // The unedited remote config passes. Each case below removes one piece and expects the
        // message for that defect alone.
        assertNull(rejection(() -> ConfigValidator.validateRemoteAdConfig(RemoteAdConfig.getFromJson(remote.toString()))));
        assertEquals("configSource is null or empty", rejection(() -> ConfigValidator.validateRemoteAdConfig(
                RemoteAdConfig.getFromJson(REMOTE.replace("{\"plan\":\"server\"}", "{}")))));
        assertEquals("msp appId is null or empty", rejection(() -> ConfigValidator.validateRemoteAdConfig(
                RemoteAdConfig.getFromJson(REMOTE.replace("\"appId\":\"1001\",", "")))));
        assertEquals("msp is not contains", rejection(() -> ConfigValidator.validateRemoteAdConfig(
                RemoteAdConfig.getFromJson(REMOTE.replace(",\"msp\":{\"appId\":\"1001\",\"appKey\":\"msp-key\"}", "")))));
        assertEquals("adType is null or empty", rejection(() -> ConfigValidator.validateRemoteAdConfig(
                RemoteAdConfig.getFromJson(REMOTE.replace(",\"adType\":\"interstitial\"}]", "}]")))));

        JSONObject shipped = new JSONObject(new String(readAsset(), "UTF-8"));
        assertNull(rejection(() -> ConfigValidator.validateAssetConfig(AssetAdConfig.getFromJson(shipped))));
        String text = shipped.toString();
        assertEquals("subIdsPrice is <= 0", rejection(() -> ConfigValidator.validateAssetConfig(
                asset(text.replace("\"price\":12.5", "\"price\":0")))));
        // A missing price gets the same message as a zero price.
        assertEquals("subIdsPrice is <= 0", rejection(() -> ConfigValidator.validateAssetConfig(
                asset(text.replace(",\"price\":12.5", "")))));
        assertEquals("pangle is not contains", rejection(() -> ConfigValidator.validateAssetConfig(
                asset(text.replace(",\"pangle\":{\"appId\":\"pangle-app\"}", "")))));
        assertEquals("plan_reward is not in PlanList", rejection(() -> ConfigValidator.validateAssetConfig(
                asset(text.replace("\"planId\":\"plan_reward\"", "\"planId\":\"plan_other\"")))));
        // The max rewarded unit is swapped for two preloaded units of the mediation the message
        // names, and that network's config is added. This leaves the unit count as the only
        // defect: two found where exactly one is required.
        assertEquals("admobmediation plan must have exactly 1 unit with rmGoogle=0, found: 2", rejection(() -> ConfigValidator.validateAssetConfig(
                asset(text.replace("{\"mediation\":\"max\",\"mediationId\":\"max_reward_1\",\"adType\":\"rewarded\"}",
                        "{\"mediation\":\"admobmediation\",\"mediationId\":\"a1\",\"adType\":\"rewarded\",\"loadType\":\"preload\"},"
                                + "{\"mediation\":\"admobmediation\",\"mediationId\":\"a2\",\"adType\":\"rewarded\",\"loadType\":\"preload\"}")
                        .replace("\"inhouse\":{}", "\"inhouse\":{},\"admobmediation\":{\"appId\":\"g\"}")))));
    }

    /**
     * Wraps the checked exception from JSON parsing so the helper can be called inside a Runnable
     * lambda.
     */
    private static AssetAdConfig asset(String json) {
        try {
            return AssetAdConfig.getFromJson(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the same asset path given to setConfigPath, so the validator sees the config the fetch
     * falls back to.
     */
    private static byte[] readAsset() throws Exception {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config/ad_config.json")) {
            return in.readAllBytes();
        }
    }
}
