/*
 * Tests the v6 AB calculation by building configs from JSON fragments and checking which parameter
 * keys AbCenterHelper returns. config() places each body just inside the v6_strategy array, so
 * every body closes that array itself and may add further top-level sections such as layers or
 * exclusion rules. userIn() tries group ids until the bucket calculator puts the user in the
 * wanted buckets of layers A and B, which is how the layer tests pick their cases. The helper is
 * built with dyeing set to true, which the retained-hit test relies on.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v6.module.BaseCalculateModule;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.provider.v6.config.RemoteConfigProcessorV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the v6 calculation: strategies, layers, combined layers, kept hits, exclusion. */
@RunWith(RobolectricTestRunner.class)
public class AbCenterHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK).setDyeing(true);
    /**
     * Uses the same context and source as the helper. It computes the bucket index a layer gives
     * the current group id, so userIn can predict the helper's choice.
     */
    private final BaseCalculateModule buckets = new BaseCalculateModule(context, true, AbCenterHelper.From.ABTEST_SDK, null);

    /**
     * One flow-domain bucket feeds layers A and B, each with two buckets: its own tag first, then
     * x. ea sits in A and retains hits, eb sits in B, and ex is a cross-layer experiment over A
     * and B taking tag x. So bucket 0 of a layer hits its own experiment and bucket 1 hits x.
     */
    private static final String LAYERS = "\"flow_domain\":[{\"id\":\"d\",\"domain_tag\":\"main\",\"flow_domain_buckets\":[{\"id\":\"on\",\"value\":\"applied\"}]}],"
            + "\"layer\":[{\"id\":\"A\",\"flow_domain_id\":\"on\",\"layer_buckets\":[\"a0\",\"x\"]},"
            + "{\"id\":\"B\",\"flow_domain_id\":\"on\",\"layer_buckets\":[\"b0\",\"x\"]}],"
            + "\"exp\":[{\"id\":\"ea\",\"layer_id\":\"A\",\"retain_experiment_hit\":true,\"groups\":[{\"tag\":\"a0\",\"index\":0,\"data\":{\"a\":0}}]},"
            + "{\"id\":\"eb\",\"layer_id\":\"B\",\"groups\":[{\"tag\":\"b0\",\"index\":0,\"data\":{\"b\":0}}]},"
            + "{\"id\":\"ex\",\"cross_layer\":true,\"cross_layer_ids\":[\"A\",\"B\"],\"groups\":[{\"tag\":\"x\",\"index\":0,\"data\":{\"x\":1}}]}]";

    /**
     * The body must close the strategy array and the outer object itself. version_code is fixed at
     * 2.
     */
    private static AbConfigV6 config(String body) {
        return AbConfigV6.getFromJson("{\"version_code\":2,\"v6_strategy\":[" + body + "}");
    }

    /**
     * A null key gives empty tags, for configs whose strategies have no conditions. The tag
     * version is 1.0.
     */
    private static AbUserTagData tags(String key, String value) {
        return new AbUserTagData(key == null ? Collections.emptyMap() : Collections.singletonMap(key, value), "1.0");
    }

    /** Sets a group id whose buckets in layers A and B are the given ones. */
    private void userIn(int bucketA, int bucketB) {
        // No upper bound: tries user-0, user-1 and so on until both indexes match. It never ends
        // if no id gives the pair.
        for (int i = 0; ; i++) {
            AbCenterUtil.setGroupId(context, "user-" + i);
            if (buckets.calculateIndex("A", 2) == bucketA && buckets.calculateIndex("B", 2) == bucketB) {
                return;
            }
        }
    }

    /**
     * Copied into a HashSet, so assertEquals compares plain sets of keys.
     */
    private static Set<String> keys(AbResult result) {
        return new HashSet<>(result.getAllDataMap().keySet());
    }

    @Test
    public void strategiesApplyWhenTheUserTagsMeetTheirConditions() {
        // The first strategy has no conditions and gives forest. The second needs country in JP or
        // KR and gives sakura. KR yields sakura, so a later matching strategy overrides the
        // earlier one's theme, while US falls back to forest.
        AbConfigV6 config = config("{\"params\":{\"theme\":\"forest\"}},"
                + "{\"conditions\":[{\"param\":\"country\",\"func\":\"in\",\"args\":[\"JP\",\"KR\"]}],\"params\":{\"theme\":\"sakura\"}}]");
        assertEquals("forest", helper.calculateAbResult(config, tags("country", "US"), "").getAllDataMap().get("theme").getValue());
        assertEquals("sakura", helper.calculateAbResult(config, tags("country", "KR"), "").getAllDataMap().get("theme").getValue());
        // Only tag keys used in conditions are collected; here that is just country.
        assertEquals(Collections.singleton("country"), config.getConditionTagKeys());
    }

    @Test
    public void aTagThatIsNotANumberFailsItsOrderedConditionAndTheOthersStillApply() {
        // level gte 5 meets the tag value lots, which is not a number. That condition fails rather
        // than throwing, so hard_mode is absent while the country rule still adds theme.
        AbConfigV6 config = config("{\"conditions\":[{\"param\":\"level\",\"func\":\"gte\",\"args\":[5]}],\"params\":{\"hard_mode\":true}},"
                + "{\"conditions\":[{\"param\":\"country\",\"func\":\"in\",\"args\":[\"JP\"]}],\"params\":{\"theme\":\"sakura\"}}]");
        Map<String, String> tags = new java.util.HashMap<>();
        tags.put("level", "lots");
        tags.put("country", "JP");
        assertEquals(Collections.singleton("theme"), keys(helper.calculateAbResult(config, new AbUserTagData(tags, "1.0"), "")));
    }

    @Test
    public void eachLayerGivesItsBucketAndAHalfHitCombinedLayerIsDropped() {
        // The body closes the strategy array empty, then adds the layers and a combined layer
        // tying tag x across A and B.
        AbConfigV6 config = config("]," + LAYERS + ",\"combined_layer\":[{\"exp_tag\":\"x\",\"cross_layer_ids\":[\"A\",\"B\"]}]}");
        // Buckets (0,0): A gives a and B gives b.
        userIn(0, 0);
        assertEquals(new HashSet<>(java.util.Arrays.asList("a", "b")), keys(helper.calculateAbResult(config, tags(null, null), "")));
        // Buckets (1,1): both layers land on ex, so only its x appears.
        userIn(1, 1);
        assertEquals("both layers hit the cross-layer experiment", Collections.singleton("x"),
                keys(helper.calculateAbResult(config, tags(null, null), "")));
        // Buckets (0,1): A gives a. B alone hits x, and A does not share that hit.
        userIn(0, 1);
        assertEquals("B's half of the cross-layer hit is dropped", Collections.singleton("a"),
                keys(helper.calculateAbResult(config, tags(null, null), "")));
    }

    @Test
    public void aRetainedHitIsKeptOnlyOnceDyed() {
        // No combined layer here. The test follows ea's retain_experiment_hit flag.
        AbConfigV6 config = config("]," + LAYERS + "}");
        userIn(0, 0);
        assertEquals(AbResult.AbGroupStatus.HIT, helper.calculateAbResult(config, tags(null, null), "").getAllDataMap().get("a").getGroupStatus());
        userIn(1, 0);
        // Moving to bucket 1 of A before any dyed hit loses a.
        assertFalse("not dyed: not kept", keys(helper.calculateAbResult(config, tags(null, null), "")).contains("a"));
        userIn(0, 0);
        // The third argument a0 is what records the hit as dyed in this test; the result itself is
        // ignored.
        helper.calculateAbResult(config, tags(null, null), "a0");
        userIn(1, 0);
        Map<String, AbResult.AbResultData> kept = helper.calculateAbResult(config, tags(null, null), "").getAllDataMap();
        // Back in bucket 1 of A, a is still returned, now marked KEEP_HIT.
        assertEquals(AbResult.AbGroupStatus.KEEP_HIT, kept.get("a").getGroupStatus());
        assertFalse("the non-retained experiment moves on", kept.containsKey("b") && kept.get("b").getGroupStatus() == AbResult.AbGroupStatus.KEEP_HIT);
    }

    @Test
    public void exclusionRulesDropParametersByLogicAndPriority() {
        // The priority-1 or-rule drops coins if speed > 5 or mode is hard. The priority-9 and-rule
        // drops mode if speed <= 5 and mode is hard.
        String rules = ",\"param_exclude_rule\":["
                + "{\"logic\":\"or\",\"priority\":1,\"exclude_info\":{\"effect_param_key\":[\"coins\"]},\"conditions\":[{\"param\":\"speed\",\"func\":\"gt\",\"args\":[5]},{\"param\":\"mode\",\"func\":\"eq\",\"args\":[\"hard\"]}]},"
                + "{\"logic\":\"and\",\"priority\":9,\"exclude_info\":{\"effect_param_key\":[\"mode\"]},\"conditions\":[{\"param\":\"speed\",\"func\":\"lte\",\"args\":[5]},{\"param\":\"mode\",\"func\":\"eq\",\"args\":[\"hard\"]}]}]}";
        // speed 3 and mode hard meet both rules at first. The or-rule's speed test fails (3 > 5 is
        // false), so once mode is gone it has nothing left to match.
        AbResult slowHard = helper.calculateAbResult(config("{\"params\":{\"speed\":3,\"mode\":\"hard\",\"coins\":5}}]" + rules), tags(null, null), "");
        helper.excludeParam(slowHard);
        assertEquals("priority 9 drops mode first, so the or-rule no longer holds", new HashSet<>(java.util.Arrays.asList("speed", "coins")), keys(slowHard));
        // speed 8 and mode easy: the and-rule fails both conditions, while the or-rule holds by 8
        // > 5, so coins is dropped.
        AbResult fastEasy = helper.calculateAbResult(config("{\"params\":{\"speed\":8,\"mode\":\"easy\",\"coins\":5}}]" + rules), tags(null, null), "");
        helper.excludeParam(fastEasy);
        assertEquals(new HashSet<>(java.util.Arrays.asList("speed", "mode")), keys(fastEasy));
    }

    @Test
    public void aRemoteConfigAppliesOnlyWhenNewerAndValid() throws Exception {
        RemoteConfigProcessorV6 remote = new RemoteConfigProcessorV6(new AbInitParams().setContext(context), helper);
        // The stored version code is 2, so only a remote config with a higher version is used.
        AbConfigVersionUtil.setAbVersionCode(2);
        String body = "\"v6_strategy\":[{\"params\":{\"theme\":\"snow\"}}]}";
        assertNull("same version", remote.calculateAbResult(new AbTotalConfig("{\"v6\":{\"version_code\":2," + body + "}"), tags(null, null)));
        assertNull("no strategy list", remote.calculateAbResult(new AbTotalConfig("{\"v6\":{\"version_code\":3}}"), tags(null, null)));
        // Version 3 with a strategy list is accepted. Both the result and getLastAbConfigV6
        // reflect it.
        AbResult newer = remote.calculateAbResult(new AbTotalConfig("{\"v6\":{\"version_code\":3," + body + "}"), tags(null, null));
        assertEquals("snow", newer.getAllDataMap().get("theme").getValue());
        assertEquals(3, newer.getVersionCode());
        assertTrue(remote.getLastAbConfigV6() != null);
    }
}
