/*
 * Drives the A/B test module through its start and through Unity's bridge calls against the stub
 * server. The first test waits for results from the bundled config, then for the server's
 * version-2 config to replace them. It then reads, dyes and regroups those results through
 * AbTestModuleBridge. The second test initialises from a JSON string and shows that the device's
 * country, a local user tag and a country set from Unity each select strategies whose parameters
 * reach Unity. Callbacks record event names in a list that await polls.
 */
package app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.unity.unikit.LearningsKitBridge;
import com.drarania.unity.unikit.module.AbTestModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import config.ModuleCallback;
import config.ModuleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.KitReset;
import testutil.UnityMessages;

/** The A/B test module from its start: the bundled config, the callbacks, and Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class AbTestModuleTest {
    /**
     * Collects the messages sent to Unity, which the tests read through unity.all().
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();
    private final List<String> heard = new ArrayList<>();
    private Map<String, Object> initial;

    /**
     * Idles the main looper and sleeps 10 ms, up to 500 times, until the event is recorded. It
     * then asserts the event arrived, so a missing callback fails with the events heard so far.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !heard.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + heard, heard.contains(event));
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void resultsComeFromTheBundledConfigThenTheServerAndUnityReadsAndDyesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Server config version 2 holds several parts. A strategy sets theme to snow. A flow
        // domain has bucket main_applied with value applied. A layer in that bucket is split into
        // level_slow and level_fast. Experiment exp_level maps those groups to level_speed 1 and
        // 2, with retain_experiment_hit on.
        StubServer.setAbConfig("vita", "{\"v6\":{\"version_code\":2,\"v6_strategy\":[{\"params\":{\"theme\":\"snow\"}}],"
                + "\"flow_domain\":[{\"id\":\"main\",\"domain_tag\":\"main\",\"flow_domain_buckets\":[{\"id\":\"main_applied\",\"value\":\"applied\"}]}],"
                + "\"layer\":[{\"id\":\"layer_level\",\"flow_domain_id\":\"main_applied\",\"layer_buckets\":[\"level_slow\",\"level_fast\"]}],"
                + "\"exp\":[{\"id\":\"exp_level\",\"layer_id\":\"layer_level\",\"retain_experiment_hit\":true,\"groups\":["
                + "{\"tag\":\"level_slow\",\"index\":0,\"data\":{\"level_speed\":1}},{\"tag\":\"level_fast\",\"index\":1,\"data\":{\"level_speed\":2}}]}]}}");
        // Parameters for the server-side split, where gift takes one of two values.
        StubServer.setLocSerParams("vita", "{\"gift\":[\"coins\",\"gems\"]}");
        StubServer.startTls(443);
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // legacy_tutorial goes in the filter list; the first results are expected to still hold
        // that key with value true.
        AbTestModule.init2(new ModuleConfig.Builder("vita", app)
                .filterGroupKeyList(Collections.singletonList("legacy_tutorial"))
                .callback(new ModuleCallback() {
                    // Only the A/B test callbacks are used here; the others stay empty.
                    public void onAdInitSuccess() {}
                    public void onAdInitError(AdError adError) {}
                    public void onAnalyzeInitSuccess() {}
                    public void onPushInitSuccess() {}
                    public void onPurchaseInitSuccess() {}
                    public void onPurchaseRestored(PurchaseData purchaseData) {}
                    public void onPurchaseInitFail(PurchaseError error) {}
                    public void onUserTagInitSuccess() {}
                    public void onGrtInitSuccess() {}

                    public void onAbTestInit(Map<String, Object> configs) {
                        initial = configs;
                        heard.add("init");
                    }

                    public void onAbTestRemoteConfigResult() {
                        heard.add("remote");
                    }

                    public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> configs) {
                        heard.add(updateType.name());
                    }
                }).build());
        await("init");
        assertEquals("forest", initial.get("theme"));
        // The user may fall in either group of the level split, so both values pass. Later checks
        // derive the group tag from the value seen here.
        assertTrue(initial.get("level_speed").equals(1) || initial.get("level_speed").equals(2));
        assertEquals("the kept v5 key survives the applied flow domain", true, initial.get("legacy_tutorial"));
        // the exclusion rule drops the daily reward for the big shop discount
        assertEquals(Integer.valueOf(20).equals(initial.get("shop_discount")), !initial.containsKey("daily_reward"));
        // the server's newer config (version 2) replaces the bundled one
        await("REMOTE_CONFIG");
        // The REMOTE_CONFIG update and the remote-result callback are separate events, and both
        // are awaited before the new values are read.
        await("remote");
        assertEquals("snow", AbTestManager.getInstance().get("theme"));
        // 2 is the server config's version_code.
        assertEquals("the next fetch asks for newer than the applied version", 2, com.minovex.abtest.util.AbConfigVersionUtil.getAbVersionCode());
        // The server config has no shop layer, so shop_discount leaves the experiments once that
        // config applies.
        assertFalse("the shop layer left with the bundled config", AbTestManager.getInstance().getAllExperiments().containsKey("shop_discount"));

        // the server-side split answers Unity and its parameters can be read
        AbTestModuleBridge.getRemoteLocSerAbResult();
        // Polls until Unity receives any message. The split's success message carries no payload,
        // hence the trailing space in the expected text.
        for (int i = 0; i < 500 && unity.all().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("ABTestManager.OnRemoteLocSerAbResultSuccess "), unity.all());
        // getLocSerParam answers a JSON object keyed by the parameter name.
        String gift = new JSONObject(AbTestModuleBridge.getLocSerParam("gift")).getString("gift");
        assertTrue(gift, gift.equals("coins") || gift.equals("gems"));

        assertEquals("snow", new JSONObject(AbTestModuleBridge.getExperimentValue("theme")).getString("theme"));
        assertEquals("applied", new JSONArray(AbTestModuleBridge.getFlowDomainResult()).getString(0));
        // Maps the starting level_speed back to its group tag as the server config defines it: 1
        // is level_slow, 2 is level_fast.
        String levelTag = initial.get("level_speed").equals(1) ? "level_slow" : "level_fast";
        assertTrue(AbTestModuleBridge.getAllTag().contains(levelTag));
        assertEquals("hit", AbTestModuleBridge.getGroupStatus("level_speed"));
        assertFalse(AbTestModuleBridge.isDyeing(levelTag));
        AbTestModuleBridge.dyeingTag(levelTag);
        // The dye is checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AbTestModuleBridge.isDyeing(levelTag));
        assertFalse(AbTestModuleBridge.getDyeingTime(levelTag).isEmpty());

        // a new group id moves the user in every split, but the dyed level group is kept
        for (int i = 0; i < 8; i++) {
            // Removing the old event makes await wait for the update this call starts, not an
            // earlier one.
            heard.remove("GROUP_ID");
            AbTestModuleBridge.setGroupIdAndCountry("player-" + i, "JP");
            await("GROUP_ID");
            assertEquals(initial.get("level_speed"), AbTestManager.getInstance().get("level_speed"));
            assertEquals("keep_hit", AbTestModuleBridge.getGroupStatus("level_speed"));
        }
        // The getters return the last values set: player-7 from the final loop pass, and JP.
        assertEquals("player-7", AbTestModuleBridge.getGroupId());
        assertEquals("JP", AbTestModuleBridge.getCountry());
    }

    @Test
    public void theUsersTagsChooseStrategiesAndAnObjectValueReachesUnityAsJson() throws Exception {
        // Resets the kit so this test starts without the first test's state.
        KitReset.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The SIM reports jp in lower case, yet the japan strategy that lists JP is expected to
        // apply.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        // Three strategies: japan (country in JP) sets theme sakura; veteran (level at least 5)
        // sets an object-valued reward; france (country in FR) sets theme lavender.
        StubServer.setAbConfig("vita", "{\"v6\":{\"version_code\":2,\"v6_strategy\":["
                + "{\"id\":\"japan\",\"conditions\":[{\"param\":\"country\",\"func\":\"in\",\"args\":[\"JP\"]}],\"params\":{\"theme\":\"sakura\"}},"
                + "{\"id\":\"veteran\",\"conditions\":[{\"param\":\"level\",\"func\":\"gte\",\"args\":[5]}],"
                + "\"params\":{\"reward\":{\"coins\":5,\"items\":[\"rose\"]}}},"
                + "{\"id\":\"france\",\"conditions\":[{\"param\":\"country\",\"func\":\"in\",\"args\":[\"FR\"]}],\"params\":{\"theme\":\"lavender\"}}]}}");
        StubServer.startTls(443);
        UnityPlayer.currentActivity = Robolectric.buildActivity(VitaDelegateActivity.class).setup().get();
        // Initialises through the kit bridge from a JSON string carrying the product id and a
        // first-open time.
        LearningsKitBridge.initialize("{\"productionId\":\"vita\",\"firstOpenTime\":1700000000000}", false);
        for (int i = 0; i < 500 && !unity.all().toString().contains("sakura"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("the device's country", "sakura", AbTestManager.getInstance().get("theme"));
        // No level tag exists yet, so the veteran strategy does not match.
        assertFalse(AbTestManager.getInstance().getAllExperiments().containsKey("reward"));

        // Level 7 meets veteran's gte 5 condition, so a recompute adds the reward, which the loop
        // waits for.
        UserTagModuleBridge.addLocalTag("level", "7");
        for (int i = 0; i < 500 && !AbTestManager.getInstance().getAllExperiments().containsKey("reward"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An object value reaches the bridge as JSON text keyed by the parameter name, with nested
        // values kept.
        assertEquals("{\"reward\":{\"coins\":5,\"items\":[\"rose\"]}}", AbTestModuleBridge.getExperimentValue("reward"));
        assertEquals("7", new JSONObject(AbTestModuleBridge.getAbUserInfoJson()).getString("level"));

        // a country set from Unity chooses the strategies in the recompute it starts
        AbTestModuleBridge.setGroupIdAndCountry("", "FR");
        for (int i = 0; i < 500 && !unity.all().toString().contains("lavender"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(unity.all().toString(), unity.all().get(unity.all().size() - 1).matches("ABTestManager.OnUpdate .*group_id.*lavender.*"));
    }
}
