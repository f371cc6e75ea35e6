/*
 * Checks parsed ad configuration objects, returning nothing on success and throwing
 * IllegalArgumentException that names the first field to fail. validateAssetConfig checks the AB
 * parameters, then plans, units and the network map. It then cross-checks that each placement
 * default plan exists and that each network a plan uses is configured. validateRemoteAdConfig does
 * the same for a RemoteAdConfig, with placement calc results in place of defaults. Inhouse units
 * carry a subIds JSON string that validateSubIds rewrites in serialized form, so validation also
 * mutates units. hasMissingStrategy is a separate boolean query.
 */
package ads.context;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * 配置验证器
 * 负责验证广告配置的完整性和有效性，确保配置数据符合广告SDK的要求
 * 提供多种配置类型的验证方法，包括资源配置、远程配置等
 */
public class ConfigValidator {

    /**
     * Requires AB parameters with at least one strategy and one flow domain. Each flow domain
     * needs an id, a domain tag and at least one bucket. Example: a domain with an empty bucket
     * list throws flow_domain_buckets is null or empty.
     */
    private static void validateAbParams(AssetAdConfig assetAdConfig) {
        AbConfigV6 abTestParams = assetAdConfig.getAbTestParams();
        requireNonNull(abTestParams, "abTestParams");
        requireNonEmptyList(abTestParams.getStrategyList(), "v6_strategy");
        requireNonEmptyList(abTestParams.getFlowDomainList(), "flow_domain");

        for (AbFlowDomainTree abFlowDomainConfig : abTestParams.getFlowDomainList()) {
            requireNonNull(abFlowDomainConfig.getId(), "flow_domain");
            requireNonNull(abFlowDomainConfig.getDomainTag(), "domain_tag");
            requireNonEmptyList(abFlowDomainConfig.getFlowDomainBucketList(), "flow_domain_buckets");
        }
    }

    /**
     * Among units whose mediation equals Mediation.ADMOBMEDIATION.name, counts those with rmGoogle
     * 0. A plan with no such units passes; otherwise exactly one must have rmGoogle 0. Example:
     * units with rmGoogle 1, 0, 0 count 2 and throw.
     */
    private static void validateAdmobUnits(List<OptionMediationUnit> units) {
        boolean hasAdmobUnit = false;
        int rmGoogleZeroCount = 0;
        // Both callers run this only after each unit of the plan passed its null check, so unit is
        // non-null here.
        for (OptionMediationUnit unit : units) {
            if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, unit.getMediation())) {
                hasAdmobUnit = true;
                if (unit.getRmGoogle() == 0) {
                    rmGoogleZeroCount++;
                }
            }
        }
        if (hasAdmobUnit && rmGoogleZeroCount != 1) {
            throw new IllegalArgumentException("admobmediation plan must have exactly 1 unit with rmGoogle=0, found: " + rmGoogleZeroCount);
        }
    }

    /**
     * Checks the asset maps and plans for presence and non-blank strings. Cross-references between
     * them are left to validatePlacementNetworks, which runs afterwards.
     */
    private static void validateAssetPlans(AssetAdConfig assetAdConfig) {

        requireNonEmptyMap(assetAdConfig.getPlacementDefaultConf(), "placementDefaultConf");
        // Each default maps a non-blank placement key to a non-blank plan id; whether that plan
        // exists is checked later.
        for (String defPlanIdKey : assetAdConfig.getPlacementDefaultConf().keySet()) {
            requireNonBlank(defPlanIdKey, "defPlanIdKey");
            requireNonBlank(assetAdConfig.getPlacementDefaultConf().get(defPlanIdKey), "defPlanIdValue");
        }

        requireNonEmptyList(assetAdConfig.getPlanList(), "planList");
        requireNonEmptyMap(assetAdConfig.getNetworkConfigMap(), "networkConfigMap");
        // The inhouse key match here is exact and case-sensitive, unlike the remote path's
        // equalsIgnoreCase.
        for (Map.Entry<String, NetworkConfig> entry : assetAdConfig.getNetworkConfigMap().entrySet()) {
            String networkConfigMapKey = entry.getKey();
            NetworkConfig networkConfig = entry.getValue();
            requireNonBlank(networkConfigMapKey, "networkConfigMapKey");
            requireNonNull(networkConfig, "networkConfig: " + networkConfigMapKey);
            // inhouse 不校验 appId
            if (!"inhouse".equals(networkConfigMapKey)) {
                requireNonBlank(networkConfig.getAppId(), networkConfigMapKey + " appId");
            }
        }

        for (Plan plan : assetAdConfig.getPlanList()) {
            requireNonBlank(plan.getPlanId(), "planId");
            requireNonEmptyList(plan.getOptionMediationUnits(), "optionMediationUnits");
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                validateUnit(mediationUnit);
            }
            // The ADMOBMEDIATION count runs after every unit passed validateUnit, which already
            // rejected null units and rmGoogle values other than 0 or 1.
            validateAdmobUnits(plan.getOptionMediationUnits());
            requireNonBlank(plan.getPlacementName(), "placementName");
            requireNonBlank(plan.getPlacementType(), "placementType");
        }
    }

    /**
     * 验证资源广告配置（Asset Ad Config）的完整性和有效性
     *
     * <p>验证内容包括：
     * <ul>
     * <li><b>配置存在性</b>：确保资源配置对象不为空</li>
     * <li><b>AB测试参数</b>：验证策略列表、流量域树和分桶列表</li>
     * <li><b>计划验证</b>：检查广告计划、网络配置和默认配置</li>
     * <li><b>网络关联</b>：验证计划所使用的网络都在网络配置中定义</li>
     * </ul>
     *
     * @param assetAdConfig 待验证的资源广告配置对象
     * @throws IllegalArgumentException 当配置缺失、格式错误或不一致时抛出
     */
    public static void validateAssetConfig(AssetAdConfig assetAdConfig) {
        // Order matters: validatePlacementNetworks iterates the default map, the plan list and the
        // network map without null checks, relying on validateAssetPlans having required them
        // non-empty.
        requireNonNull(assetAdConfig, "assetAdConfig");
        validateAbParams(assetAdConfig);
        validateAssetPlans(assetAdConfig);
        validatePlacementNetworks(assetAdConfig);
    }

    /**
     * 验证附加网络列表的完整性和有效性
     *
     * <p>验证流程：
     * <ol>
     * <li><b>列表有效性检查</b>：如果列表为 null 或空，直接返回</li>
     * <li><b>NULL 元素检查</b>：拒绝列表中的 null 网络对象</li>
     * <li><b>广告单元ID</b>：验证 adUnitId 不为空</li>
     * <li><b>应用ID</b>：验证 appId 不为空</li>
     * <li><b>网络名称</b>：验证 networkName 不为空</li>
     * </ol>
     *
     * @param attachNetworks 待验证的附加网络列表，可为 null 或空列表
     * @throws IllegalArgumentException 当网络对象为 null 或任一必需字段为空时抛出
     */
    private static void validateAttachNetworks(List<AttachNetwork> attachNetworks) {
        // Attach networks are optional. Null or empty passes, but each present entry must be
        // non-null with all three fields non-blank.
        if (attachNetworks == null || attachNetworks.isEmpty()) {
            return;
        }
        for (AttachNetwork attachNetwork : attachNetworks) {
            requireNonNull(attachNetwork, "attachNetwork");
            requireNonBlank(attachNetwork.getAdUnitId(), "attachNetwork adUnitId");
            requireNonBlank(attachNetwork.getAppId(), "attachNetwork appId");
            requireNonBlank(attachNetwork.getNetworkName(), "attachNetwork networkName");
        }
    }

    /**
     * 验证远程缓存广告配置（Remote Cache Ad Config）的完整性和有效性
     *
     * <p>验证内容包括：
     * <ul>
     * <li><b>配置存在性</b>：确保远程配置对象不为空</li>
     * <li><b>配置源</b>：验证数据源映射的完整性和非空性</li>
     * <li><b>计算结果</b>：验证各个广位的计算结果映射</li>
     * <li><b>网络配置</b>：检查各个平台的网络配置完整性</li>
     * <li><b>广告计划</b>：验证广告计划、广告单元和附加网络</li>
     * </ul>
     *
     * @param remoteCacheAdConfig 待验证的远程缓存广告配置对象
     * @throws IllegalArgumentException 当配置缺失、格式错误或不一致时抛出
     */
    private static void validateRemoteConfig(RemoteAdConfig remoteCacheAdConfig) {
        // Checks each part on its own; cross-references between calc results, plans and networks
        // are made afterwards by validateRemotePlacements.
        requireNonNull(remoteCacheAdConfig, "remoteCacheAdConfig");
        validateConfigSource(remoteCacheAdConfig.getConfigSourceMap(), "configSource");

        requireNonEmptyMap(remoteCacheAdConfig.getPlacementCalcResultMap(), "placementCalcResult");
        // Each placement key must be non-blank and map to a calc result with non-blank plan,
        // strategy and domain ids.
        for (String calcResultKey : remoteCacheAdConfig.getPlacementCalcResultMap().keySet()) {
            requireNonBlank(calcResultKey, "calcResultPlacementKey");
            validateCalcResult(remoteCacheAdConfig.getPlacementCalcResultMap().get(calcResultKey));
        }

        requireNonEmptyMap(remoteCacheAdConfig.getNetworkConfigMap(), "networkConfigMap");
        for (Map.Entry<String, NetworkConfig> entry : remoteCacheAdConfig.getNetworkConfigMap().entrySet()) {
            String networkConfigMapKey = entry.getKey();
            NetworkConfig networkConfig = entry.getValue();
            requireNonBlank(networkConfigMapKey, "networkConfigMapKey");
            requireNonNull(networkConfig, "networkConfig: " + networkConfigMapKey);
            // Unlike the asset path, the inhouse exemption here uses Mediation.IN_HOUSE.name and
            // ignores case.
            if (!Mediation.IN_HOUSE.name.equalsIgnoreCase(networkConfigMapKey)) {
                requireNonBlank(networkConfig.getAppId(), networkConfigMapKey + " appId");
            }
        }

        requireNonEmptyList(remoteCacheAdConfig.getPlanList(), "planList");
        for (Plan plan : remoteCacheAdConfig.getPlanList()) {
            requireNonBlank(plan.getPlanId(), "planId");
            requireNonEmptyList(plan.getOptionMediationUnits(), "optionMediationUnits");
            // These unit checks match validateUnit step for step, so asset and remote plans obey
            // the same unit rules.
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                requireNonNull(mediationUnit, "optionMediationUnit");
                // An inhouse unit needs a non-empty request network set and a valid subIds array;
                // every other unit needs an adType instead.
                if (TextUtils.equals(Mediation.IN_HOUSE.name, mediationUnit.getMediation())) {
                    requireNonEmptySet(mediationUnit.getRequestNetWorkSet(), "subIds");
                    validateSubIds(mediationUnit);
                } else {
                    requireNonBlank(mediationUnit.getAdType(), "adType");
                }
                // A blank mediation id is reported under the label optionMediationUnit.
                requireNonBlank(mediationUnit.getMediationId(), "optionMediationUnit");
                requireNonBlank(mediationUnit.getMediation(), "mediation");
                validateAttachNetworks(mediationUnit.getAttachNetwork());
                if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, mediationUnit.getMediation())) {
                    validateAdmobUnit(mediationUnit);
                }
            }
            validateAdmobUnits(plan.getOptionMediationUnits());
            requireNonBlank(plan.getPlacementName(), "placementName");
            requireNonBlank(plan.getPlacementType(), "placementType");
        }
    }

    /**
     * 验证 Admob 类型广告单元的字段值是否合法
     *
     * <p>验证内容：
     * <ul>
     *   <li><b>loadType</b>：必须能被 {@link AdLoadType#fromStr} 成功解析为有效枚举值</li>
     *   <li><b>rmGoogle</b>：必须为 0 或 1</li>
     * </ul>
     *
     * @param unit 待验证的 mediationType 为 ADMOBMEDIATION 的广告单元
     * @throws IllegalArgumentException 当 loadType 无法解析或 rmGoogle 值非法时抛出
     */
    private static void validateAdmobUnit(OptionMediationUnit unit) {
        // A null from fromStr marks an unknown load type; the raw value goes into the message.
        if (AdLoadType.fromStr(unit.getLoadType()) == null) {
            throw new IllegalArgumentException("admobmediation loadType is invalid: " + unit.getLoadType());
        }
        int rmGoogle = unit.getRmGoogle();
        if (rmGoogle != 0 && rmGoogle != 1) {
            throw new IllegalArgumentException("admobmediation rmGoogle must be 0 or 1, got: " + rmGoogle);
        }
    }

    private static void validateCalcResult(RemoteAdConfig.PlacementCalcResult calcResult) {
        requireNonNull(calcResult, "calcResultPlacementValue");
        requireNonBlank(calcResult.getPlanId(), "calcResultPlanId");
        requireNonBlank(calcResult.getAdStrategyId(), "calcResultAdStrategyId");
        requireNonBlank(calcResult.getDomainId(), "calcResultDomainId");
    }

    /**
     * Linear scan using equals on the given id. planId must be non-null, which both callers
     * guarantee through earlier non-blank checks.
     */
    private static void requirePlanExists(List<Plan> plans, String planId) {
        for (Plan plan : plans) {
            if (planId.equals(plan.getPlanId())) {
                return;
            }
        }
        throw new IllegalArgumentException(planId + " is not in PlanList");
    }

    /**
     * 验证远程广告配置的完整性和有效性
     * <p>
     * 验证内容包括：
     * <ul>
     * <li><b>配置存在性</b>：确保远程配置对象不为空</li>
     * <li><b>配置源</b>：验证数据源映射的完整性和非空性</li>
     * <li><b>计算结果</b>：验证各个广位的计算结果映射</li>
     * <li><b>网络配置</b>：检查各个平台的网络配置完整性</li>
     * <li><b>广告计划</b>：验证广告计划、广告单元和附加网络</li>
     * <li><b>交叉验证</b>：确保计算结果的计划都存在、计划中使用的网络都已配置</li>
     * </ul>
     *
     * @param remoteAdConfig 待验证的远程广告配置对象
     * @throws IllegalArgumentException 当配置缺失、格式错误或不一致时抛出
     */
    public static void validateRemoteAdConfig(RemoteAdConfig remoteAdConfig) {
        // validateRemoteConfig runs first, so validateRemotePlacements can assume the calc map,
        // plan list, unit lists, inhouse request sets and network map are all non-empty.
        validateRemoteConfig(remoteAdConfig);
        validateRemotePlacements(remoteAdConfig);
    }


    /**
     * 验证远程配置中广位（Placement）与网络的协调性和完整性
     *
     * <p>验证流程：
     * <ol>
     * <li><b>计划存在性检查</b>：验证所有广位的计划 ID 对应实际存在的广告计划</li>
     * <li><b>网络覆盖检查</b>：验证所有计划中使用的网络都已在网络配置中定义</li>
     * </ol>
     *
     * @param remoteCacheAdConfig 待验证的原始远程广告配置对象
     * @throws IllegalArgumentException 当计划不存在或网络未定义时抛出
     */
    private static void validateRemotePlacements(RemoteAdConfig remoteCacheAdConfig) {
        // Each calc result's plan id must name a listed plan. Example: plan id p2 against plans p1
        // and p3 throws p2 is not in PlanList.
        for (String placementType : remoteCacheAdConfig.getPlacementCalcResultMap().keySet()) {
            requireNonNull(remoteCacheAdConfig.getPlacementCalcResultMap().get(placementType), "placementCalcResult");
            requirePlanExists(remoteCacheAdConfig.getPlanList(), remoteCacheAdConfig.getPlacementCalcResultMap().get(placementType).getPlanId());
        }

        // Collects each network the plans will request: an inhouse unit adds every entry of its
        // request network set, and any other unit adds its mediation name.
        Set<String> requestNetWorkSet = new HashSet<>();
        for (Plan plan : remoteCacheAdConfig.getPlanList()) {
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                if (Mediation.IN_HOUSE.name.equals(mediationUnit.getMediation())) {
                    requestNetWorkSet.addAll(mediationUnit.getRequestNetWorkSet());
                } else {
                    requestNetWorkSet.add(mediationUnit.getMediation());
                }
            }
        }
        // A new HashSet of the keys is used for the lookups; the config's map is left unchanged.
        Set<String> allNetworks = new HashSet<>(remoteCacheAdConfig.getNetworkConfigMap().keySet());
        validateNetworksCovered(allNetworks, requestNetWorkSet);
    }

    /**
     * 检查策略结果中是否存在缺失的策略
     * <p>该方法遍历给定的子占位符集合，检查每个子占位符是否在策略结果映射中存在对应的策略。
     * 如果策略结果映射为 null，则直接返回 true；如果任何子占位符对应的策略不存在，
     * 也返回 true 表示存在缺失。如果所有子占位符都有对应的策略，则返回 false。
     *
     * @param subPlacementSet 子占位符集合，表示需要检查的子占位符列表
     * @param strategyResultMap 策略结果映射，键为子占位符名称，值为对应的策略结果；可能为 null
     * @return true 表示存在缺失的策略或策略结果映射为 null；false 表示所有子占位符都有对应的策略
     */
    public static boolean hasMissingStrategy(Set<String> subPlacementSet, Map<String, AdConfigResult.StrategyResult> strategyResultMap) {
        // A null map counts as missing. With a non-null map, an empty set returns false. Example:
        // set {a, b} with a map holding only a returns true at b.
        if (strategyResultMap == null) {
            return true;
        }
        for (String networkName : subPlacementSet) {
            AdConfigResult.StrategyResult strategyResult = strategyResultMap.get(networkName);
            if (strategyResult == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证给定值是否大于0
     *
     * 该方法用于验证价格等数值是否为正数。
     *
     * @param value 待验证的数值
     * @param field 字段名称，用于在异常信息中标识具体哪个字段出错
     *
     * @throws IllegalArgumentException 如果value小于或等于0，则抛出此异常，异常信息包含字段名称
     */
    private static void validatePositive(double value, String field) {
        // Rejects zero and negatives. Example: price 0.5 passes, while 0 throws subIdsPrice is <=
        // 0.
        if (value <= 0) {
            throw new IllegalArgumentException(field + " is <= 0");
        }
    }

    /**
     * 验证广位（Placement）与网络的协调性和完整性
     * <p>
     * 该方法验证广告配置中的广位部分，确保：
     * <ul>
     * <li>所有默认计划 ID 都对应实际存在的广告计划</li>
     * <li>所有计划中使用的网络都已在网络配置中定义</li>
     * </ul>
     *
     * <p>验证流程：
     * <ol>
     * <li><b>计划存在性检查</b>：验证所有广位的默认计划 ID 对应实际的广告计划</li>
     * <li><b>网络收集</b>：统计所有计划中直接指定和 inhouse 单元请求的网络</li>
     * <li><b>网络覆盖检查</b>：验证所有使用的网络都在网络配置中定义</li>
     * </ol>
     *
     * @param config 待验证的资源广告配置对象
     * @throws IllegalArgumentException 当默认计划 ID 为空、计划不存在或网络未定义时抛出
     */
    private static void validatePlacementNetworks(AssetAdConfig config) {
        // Each default's plan id must match a listed plan; the earlier non-blank check already
        // rules out null here.
        for (String placementName : config.getPlacementDefaultConf().keySet()) {
            requireNonNull(config.getPlacementDefaultConf().get(placementName), "placementDefaultConf");
            requirePlanExists(config.getPlanList(), config.getPlacementDefaultConf().get(placementName));
        }

        // Uses the same collection rule as the remote path, and every collected name must be a key
        // of the network config map.
        Set<String> requestNetWorkSet = new HashSet<>();
        for (Plan plan : config.getPlanList()) {
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                if (Mediation.IN_HOUSE.name.equals(mediationUnit.getMediation())) {
                    requestNetWorkSet.addAll(mediationUnit.getRequestNetWorkSet());
                } else {
                    requestNetWorkSet.add(mediationUnit.getMediation());
                }
            }
        }
        Set<String> allNetworks = new HashSet<>(config.getNetworkConfigMap().keySet());
        validateNetworksCovered(allNetworks, requestNetWorkSet);
    }

    /**
     * 确保集合非空
     * @param set 待检查的集合
     * @param field 该集合所对应的字段名
     * @throws IllegalArgumentException 如果集合为null或空，则抛出异常，异常信息包含字段名
     */
    private static void requireNonEmptySet(Set<?> set, String field) {
        if (set == null || set.isEmpty()) {
            throw new IllegalArgumentException(field + " is null or empty");
        }
    }

    /**
     * 确保列表非空
     *
     * @param list 待检查的列表
     * @param field 该列表所对应的字段名
     *
     * @throws IllegalArgumentException 当列表为null或空时抛出，异常信息包含对应的字段名
     */
    private static void requireNonEmptyList(List<?> list, String field) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(field + " is null or empty");
        }
    }


    /**
     * 确保映射表（Map）不为 null 且不为空
     *
     * @param map   需要检查的 Map 对象
     * @param field 字段名称，用于在异常信息中标识出是哪个 Map 字段为空或 null
     * @throws IllegalArgumentException 如果 Map 为 null 或者 Map 为空，则抛出此异常
     */
    private static void requireNonEmptyMap(Map<?, ?> map, String field) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(field + " is null or empty");
        }
    }

    /**
     * 验证资源配置中单个广告单元的必需字段
     *
     * @param mediationUnit 待验证的广告单元
     * @throws IllegalArgumentException 当广告单元为 null 或字段缺失、非法时抛出
     */
    private static void validateUnit(OptionMediationUnit mediationUnit) {
        // Per-unit rules for asset plans. All units need a mediation id and a mediation name, and
        // any attach networks must be well formed. ADMOBMEDIATION units also need a parseable
        // loadType and an rmGoogle of 0 or 1.
        requireNonNull(mediationUnit, "mediationUnit");
        if (TextUtils.equals(Mediation.IN_HOUSE.name, mediationUnit.getMediation())) {
            requireNonEmptySet(mediationUnit.getRequestNetWorkSet(), "subIds");
            validateSubIds(mediationUnit);
        } else {
            requireNonBlank(mediationUnit.getAdType(), "adType");
        }
        requireNonBlank(mediationUnit.getMediationId(), "optionMediationUnit");
        requireNonBlank(mediationUnit.getMediation(), "mediation");
        validateAttachNetworks(mediationUnit.getAttachNetwork());
        if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, mediationUnit.getMediation())) {
            validateAdmobUnit(mediationUnit);
        }
    }

    /**
     * 确保对象不为null
     *
     * @param value 待验证的对象，可以是任意类型的对象引用
     * @param field 字段名称，用于在异常信息中标识是哪个字段（或参数）不满足非空要求
     *
     * @throws IllegalArgumentException 如果value为null，则抛出此异常，异常信息包含字段名
     */
    private static void requireNonNull(Object value, String field) {
        if (value == null) {
            throw new IllegalArgumentException(field + " is null");
        }
    }

    /**
     * 验证子 adUnit 列表的完整性和有效性
     *
     * <p>每个元素应是包含以下字段的 JSON 对象：
     * <ul>
     *   <li>{@code adUnitId}（String）— 广告单元 ID</li>
     *   <li>{@code adType}（String）— 广告类型标识</li>
     *   <li>{@code idType}（String）— 广告单元 ID 的类型</li>
     *   <li>{@code requestNetwork}（String）— 请求网络名称</li>
     *   <li>{@code price}（double）— 单元价格，必须大于 0</li>
     * </ul>
     *
     * <p>若 subIds 无法解析为 JSON 数组或元素不是 JSON 对象，抛出 {@link IllegalArgumentException}。
     * 验证后将规范化的 JSON 字符串写回 subIds。
     *
     * @param unit 广告单元配置对象，其子 adUnit 列表将被验证
     * @throws IllegalArgumentException 当 subIds 不是 JSON 数组或元素缺少必需字段时抛出
     */
    private static void validateSubIds(OptionMediationUnit unit) {
        // Parses subIds as a JSON array and checks every element; on success, writes the array's
        // serialized form back to the unit.
        String subIdsJsonStr = unit.getSubIds();
        JSONArray jsonArray = null;
        // Only JSONException is caught; an IllegalArgumentException from a field check in the loop
        // propagates with its own field name.
        try {
            jsonArray = new JSONArray(subIdsJsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which ends
                // in the subIds is null error below.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                requireNonNull(jsonObject, "adUnit");
                requireNonBlank(JsonUtils.getString(jsonObject, "adUnitId"), "adUnitId");
                requireNonBlank(JsonUtils.getString(jsonObject, "adType"), "subIdsAdType");
                requireNonBlank(JsonUtils.getString(jsonObject, "idType"), "subIdsIdType");
                requireNonBlank(JsonUtils.getString(jsonObject, "requestNetwork"), "subIdsRequestNetwork");
                // A missing price, or one optDouble cannot read as a number, becomes 0 and fails
                // validatePositive.
                double price = jsonObject.optDouble("price", 0);
                validatePositive(price, "subIdsPrice");
            }
        } catch (JSONException e) {
            jsonArray = null;
        }
        // jsonArray is null when the string did not parse as an array or an element is not an
        // object; that case surfaces as "subIds is null".
        requireNonNull(jsonArray, "subIds");
        // Later readers of getSubIds get the JSONArray.toString output rather than the string that
        // was passed in.
        unit.setSubIds(jsonArray.toString());
    }

    /**
     * 验证配置源映射的完整性和有效性
     * <p>
     * 该方法检查配置源映射中的所有键值对是否满足以下要求：
     * <ul>
     * <li>映射不为空且非null</li>
     * <li>所有键都不为空字符串</li>
     * <li>所有值都不为空字符串</li>
     * </ul>
     *
     * @param configSourceMap 待验证的配置源映射，包含配置源的名称与值
     * @param field 该配置源所对应的字段名，用于在异常信息中标识出具体的错误字段
     * @throws IllegalArgumentException 当配置源映射为null、为空、键为空或值为空时抛出
     */
    private static void validateConfigSource(Map<String, String> configSourceMap, String field) {
        // Applies the same null-or-empty rule as requireNonEmptyMap, then requires every key and
        // value to be non-blank. Labels embed the key; for example, a blank value under key k
        // reports configSource-value:k.
        if (configSourceMap == null || configSourceMap.isEmpty()) {
            throw new IllegalArgumentException(field + " is null or empty");
        }
        for (String key : configSourceMap.keySet()) {
            requireNonBlank(key, field + "-key:" + key);
            requireNonBlank(configSourceMap.get(key), field + "-value:" + key);
        }
    }

    /**
     * 验证给定的字符串既不为空也不只包含空白字符
     *
     * @param value 需要验证的字符串
     * @param field 字段名称，用于在验证失败时提供错误信息
     *
     * @throws IllegalArgumentException 如果字符串为空或只包含空白字符
     */
    private static void requireNonBlank(String value, String field) {
        // Null, empty and whitespace-only strings all fail, since "  " trims to empty; all three
        // report null or empty.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            throw new IllegalArgumentException(field + " is null or empty");
        }
    }

    /**
     * 验证网络是否被完全覆盖
     *
     * 该方法检查需要覆盖的网络集合（requiredNetworks）中的每个网络是否都在实际的网络集合（allNetworks）中。
     * 如果有任何一个不在其中，则抛出异常。
     *
     * @param allNetworks 实际存在和可用的网络集合
     * @param requiredNetworks 需要被覆盖或验证的网络集合
     *
     * @throws IllegalArgumentException 如果requiredNetworks中的任何网络不存在于allNetworks中
     */
    private static void validateNetworksCovered(Set<String> allNetworks, Set<String> requiredNetworks) {
        // Stops at the first uncovered network. Since requiredNetworks is a HashSet, which one
        // gets reported is not fixed when several are missing.
        for (String network : requiredNetworks) {
            if (!allNetworks.contains(network)) {
               throw new IllegalArgumentException(network + " is not contains");
            }
        }
    }
}
