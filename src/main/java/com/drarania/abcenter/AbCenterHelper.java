/*
 * Computes the v6 A/B result for one user from a parsed config. It adds strategy parameters whose
 * conditions match the user's tags, picks one bucket per flow domain tree, adds the parameters of
 * experiment groups the user keeps hitting, then adds groups hit through the layers, storing each
 * new hit as kept. Every value goes into one AbResult map keyed by parameter name, so a later
 * write for a key replaces an earlier one. excludeParam is a separate pass the caller runs on that
 * result. Each call builds its own checker and modules from the context, source SDK and dyeing
 * flag held here.
 */
package com.drarania.abcenter;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.calculate.v6.module.LayerModule;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExp;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.model.v6.AbStrategy;
import com.drarania.abcenter.model.v6.AbValue;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The v6 A/B calculation, for the A/B test SDK and the ad SDK alike: strategies by the user's
 * tags, the flow domain the user falls in, kept experiment hits, one bucket per layer, then the
 * exclusion rules.
 */
public class AbCenterHelper {
    private final Context context;
    private final From from;
    /**
     * Passed to every module this helper builds; it decides whether new hits wait to be dyed
     * before they are kept. It is false until setDyeing is called.
     */
    private boolean dyeing;

    /**
     * Which SDK is calculating; its name prefixes the config checker's log lines.
     */
    public enum From {
        ABTEST_SDK("abtest_sdk"), AD_SDK("ad_sdk");

        private final String name;

        From(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public AbCenterHelper(Context context, From from) {
        this.context = context;
        this.from = from;
    }

    public AbCenterHelper setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
        return this;
    }

    /**
     * Sets the logging switch through a static call on AbCenterLogUtil, not on this helper.
     */
    public AbCenterHelper setShowLog(boolean showLog) {
        AbCenterLogUtil.setShowLog(showLog);
        return this;
    }

    private KeepHitExpModule keepHitModule(ConfigChecker checker) {
        return new KeepHitExpModule(context, dyeing, from, checker);
    }

    /** The dyed tags (comma-separated) mark the kept hits they name as seen. */
    public void markKeepHittingDyeing(String tags, String source, AbResult.AbGroupStatus status) {
        AbCenterLogUtil.log("dyeing " + tags + " from " + source + " (" + status + ")");
        // Here source and status are only logged. The tags are split on commas without trimming,
        // so "a, b" yields "a" and " b".
        keepHitModule(new ConfigChecker(from)).markKeepHittingDyeing(tagList(tags));
    }

    private static List<String> tagList(String tags) {
        // Null or empty text gives an empty list. Otherwise the parts are split on commas: "t1,t2"
        // gives [t1, t2], trailing empty parts are dropped, and a leading comma in ",t1" gives
        // ["", t1]. The Arrays.asList result has a fixed size.
        return TextUtils.isEmpty(tags) ? new ArrayList<>() : Arrays.asList(tags.split(","));
    }

    public AbResult calculateAbResult(AbConfigV6 config, AbUserTagData abUserTagData, String dyeingTag) {
        ConfigChecker checker = new ConfigChecker(from);
        KeepHitExpModule keepHitModule = keepHitModule(checker);
        // Runs first even with no tag: it also moves kept hits stored in the old form.
        keepHitModule.markKeepHittingDyeing(tagList(dyeingTag));
        AbResult result = new AbResult();
        result.setVersionCode(config.getVersionCode());
        // The rules are copied onto the result so excludeParam can work from the result alone,
        // without the config.
        result.setParamExcludeRuleList(config.getParamExcludeRuleList());
        Map<String, String> tags = abUserTagData.getAllTagData();
        // Strategy values are written first, so experiment groups written later override the same
        // keys. When two matching strategies set one key, the later strategy wins.
        if (config.getStrategyList() != null) {
            for (AbStrategy strategy : config.getStrategyList()) {
                if (strategy.matches(tags) && strategy.getParams() != null) {
                    for (Map.Entry<String, Object> param : strategy.getParams().entrySet()) {
                        put(result, param.getKey(), param.getValue(), null, AbResult.AbResultType.STRATEGY, AbResult.AbGroupStatus.UNKNOWN);
                    }
                }
            }
        }
        LayerModule layerModule = new LayerModule(context, dyeing, from, checker);
        for (AbFlowDomainTree tree : config.getFlowDomainList()) {
            // The index comes from hashing the user's group id with the tree id, so a user lands
            // in the same bucket of a tree on every run. An empty bucket list gives -1, which
            // checkIndexOfBounds rejects, and the tree is then skipped.
            int index = layerModule.calculateIndex(tree.getId(), tree.getFlowDomainBucketList().size());
            if (checker.checkIndexOfBounds(tree.getFlowDomainBucketList(), index)) {
                continue;
            }
            AbFlowDomainTree.Bucket bucket = tree.getFlowDomainBucketList().get(index);
            AbResult.AbFlowDomainResult domain = new AbResult.AbFlowDomainResult(tree.getId(), tree.getDomainTag());
            domain.getAbFlowDomainDataList().add(new AbResult.AbFlowDomainResult.AbFlowDomainData(bucket.id, bucket.value));
            result.getFlowDomainResultList().add(domain);
        }
        // Kept hits are written before the layer hits, so a group hit in a layer now overrides a
        // kept group's value for the same key. kept is also passed to the layer calculation.
        KeepHitExpModule.KeepHitExpResult kept = keepHitModule.calculate(config);
        if (kept != null && kept.getAbExpGroupData() != null) {
            for (AbExpGroup group : kept.getAbExpGroupData().values()) {
                putGroup(result, group, AbResult.AbGroupStatus.KEEP_HIT);
            }
        }
        // The layers receive the flow domains chosen above and the kept hits. A null list of hit
        // tags is treated as empty.
        List<String> hitTags = layerModule.calculate(config, result.getFlowDomainResultList(), kept);
        for (String tag : hitTags == null ? new ArrayList<String>() : hitTags) {
            AbExp exp = findExp(config, tag);
            AbExpGroup group = exp == null ? null : exp.getAbExpGroup(tag);
            // A tag with no experiment, no group or no group data is recorded as empty. It sets no
            // parameters and is not stored as kept.
            if (group == null || CheckUtil.isMapNullOrEmpty(group.getGroupData())) {
                result.getEmptyExpTagSet().add(tag);
                continue;
            }
            putGroup(result, group, AbResult.AbGroupStatus.HIT);
            // Only new layer hits are stored as kept here. Groups that were already kept are
            // written with status KEEP_HIT but not stored again.
            keepHitModule.addKeepHittingData(exp, group, from);
        }
        return result;
    }

    /**
     * Scans the experiments in parse order, and the first one holding a group for the tag wins. A
     * tag shared by two experiments therefore resolves to the earlier one.
     */
    private static AbExp findExp(AbConfigV6 config, String tag) {
        for (AbExp exp : config.getExpMap().values()) {
            if (exp.getAbExpGroup(tag) != null) {
                return exp;
            }
        }
        return null;
    }

    private static void putGroup(AbResult result, AbExpGroup group, AbResult.AbGroupStatus status) {
        // The group tag is recorded even if its keys are later replaced by another group or
        // removed by an exclusion rule.
        result.getAbCacheData().add(group.getGroupTag());
        for (Map.Entry<String, Object> param : group.getGroupData().entrySet()) {
            put(result, param.getKey(), param.getValue(), group.getGroupTag(), AbResult.AbResultType.EXP, status);
        }
    }

    /**
     * Keyed by parameter name only, so a second write of a key replaces the whole first entry,
     * including its tag, type and status.
     */
    private static void put(AbResult result, String key, Object value, String tag, AbResult.AbResultType type, AbResult.AbGroupStatus status) {
        AbResult.AbResultData data = new AbResult.AbResultData();
        data.setKey(key);
        data.setValue(value);
        data.setTag(tag);
        data.setType(type);
        data.setGroupStatus(status);
        result.getAllDataMap().put(key, data);
    }

    /**
     * Applies the exclusion rules, highest priority first: a rule whose conditions hold on the
     * result's values (all of them for logic "and", any for "or") removes its parameters.
     */
    public void excludeParam(AbResult result) {
        List<AbParamExcludeRule> rules = result.getParamExcludeRuleList();
        if (CheckUtil.isListNullOrEmpty(rules)) {
            return;
        }
        // Sorts a copy so the result's own rule list keeps its order. Comparing b to a puts the
        // higher priority first, and rules of equal priority keep their list order because
        // List.sort is stable.
        List<AbParamExcludeRule> ordered = new ArrayList<>(rules);
        ordered.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        for (AbParamExcludeRule rule : ordered) {
            // A rule without exclude info or without conditions is skipped, so an empty condition
            // list never counts as holding.
            if (rule.getExcludeInfo() == null || CheckUtil.isListNullOrEmpty(rule.getExcludeConditionList())) {
                continue;
            }
            // Any logic other than "or", including null, means "and". holds starts at false for or
            // and true for and; with one met and one unmet condition, and gives false while or
            // gives true.
            boolean any = "or".equalsIgnoreCase(rule.getLogic());
            boolean holds = !any;
            for (AbParamExcludeRule.AbExcludeCondition condition : rule.getExcludeConditionList()) {
                // A null condition, or a parameter absent from the map, counts as unmet. A
                // parameter removed by a higher-priority rule therefore fails every later
                // condition that reads it.
                AbResult.AbResultData data = condition == null ? null : result.getAllDataMap().get(condition.getParam());
                boolean met = data != null && AbValue.matches(data.getValue(), condition.getFunc(), condition.getArgs());
                holds = any ? holds || met : holds && met;
            }
            if (holds && rule.getExcludeInfo().getEffectParamKeyList() != null) {
                AbCenterLogUtil.log("exclude " + rule.getExcludeInfo().getEffectParamKeyList());
                // Removing through keySet removes the entries from the result map itself.
                result.getAllDataMap().keySet().removeAll(rule.getExcludeInfo().getEffectParamKeyList());
            }
        }
    }
}
