/*
 * Keeps a per-mediationId snapshot of each ad unit's fill state, price and strategy IDs, and turns
 * it into JSON arrays and Bundles for reporting. Request and fill events (markRequesting,
 * updateEntry, markNoFill and the reset methods) write into the entries map. refreshAndCollect and
 * clearAndCollect first re-derive every unit's state from its mediation adapter through
 * refreshState, then collect one placement's entries with collectReportArray. updateEntry copies a
 * filled entry it replaces into savedEntries, and buildClearSavedBundle later removes that copy to
 * report it. initiatedIds lets refreshState tell a never-requested unit from one that got no fill.
 */
package ads.tracking2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adconfig.AdConfigLoader;

import app.mediation.MediationManager;
import app.util.ParamUtils;

import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告缓存管理器。
 * <p>
 * 维护每个广告单元（mediationId）的运行时状态快照，
 * 提供填充、重置、清理上报等操作，以及基于当前缓存状态
 * 构建上报 / 配置下发所需的 JSON 结构。
 */
public class AdCacheManager {

    // 以 mediationId 为键的缓存条目
    private final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();

    // 被新填充覆盖前的已填充条目副本（供清理上报使用）
    private final Map<String, CacheEntry> savedEntries = new ConcurrentHashMap<>();

    // 已发起请求的 mediationId 集合
    private final Set<String> initiatedIds = ConcurrentHashMap.newKeySet();

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AdCacheManager instance;

    private AdCacheManager(){}

    /**
     * Lazily creates the one shared manager; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static AdCacheManager getInstance(){
        if(instance==null){
            synchronized (AdCacheManager.class) {
                if(instance==null){
                    instance = new AdCacheManager();
                }
            }
        }

        return instance;
    }


    /**
     * Each unit becomes an object with mediation name, network, ad unit ID and USD value. Any
     * failure, including a null list, ends the loop and returns whatever was collected so far.
     */
    private JSONArray toAdValueArray(List<AdUnitInfo> units) {
        JSONArray result = new JSONArray();
        try {
            for (AdUnitInfo unit : units) {
                JSONObject obj = new JSONObject();
                obj.put("mediation", unit.getMediation().name);
                obj.put("network", unit.getNetworkName());
                obj.put("ad_unit_id", unit.getAdUnitId());
                obj.put("ad_value", unit.getAdValueInUsd());
                result.put(obj);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Same shape as toAdValueArray, but each object carries the given duration as a decimal string
     * instead of a value, so 30000 becomes "30000". A null list throws inside the loop, which the
     * catch absorbs, giving an empty array.
     */
    private JSONArray toExpireArray(List<AdUnitInfo> units, long duration) {
        JSONArray result = new JSONArray();
        try {
            for (AdUnitInfo unit : units) {
                JSONObject obj = new JSONObject();
                obj.put("mediation", unit.getMediation().name);
                obj.put("network", unit.getNetworkName());
                obj.put("ad_unit_id", unit.getAdUnitId());
                obj.put("duration", String.valueOf(duration));
                result.put(obj);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * 扫描缓存，收集属于 {@code targetPlacement} 的条目，构建上报数组。
     *
     * @param targetPlacement 目标广告位标识
     * @param requestingIds   广告位当前的 mediationId 集合；不在其中的条目仅在请求中或已填充时收集
     * @param excludeId       排除的 mediationId
     */
    public JSONArray collectReportArray(String targetPlacement,
                                        @Nullable Set<String> requestingIds,
                                        @Nullable String excludeId) {
        JSONArray result = new JSONArray();
        // An empty placement matches no entry, so an empty array is returned without scanning.
        if (TextUtils.isEmpty(targetPlacement)) return result;

        try {
            for (CacheEntry entry : entries.values()) {
                if (!targetPlacement.equals(entry.placement)) continue;
                // A null excludeId never matches because equals(null) is false, so no entry is
                // skipped.
                if (entry.mediationId.equals(excludeId)) continue;

                // An entry of the placement is kept when no ID set is given, when its ID is in the
                // set, or while it is requesting or holding an ad. For requestingIds {A, B}, an
                // entry C of the same placement is reported while REQUESTING but dropped while
                // NO_FILLED or INITIATING.
                boolean shouldInclude = requestingIds == null
                        || requestingIds.contains(entry.mediationId)
                        || entry.fillState == FillState.REQUESTING
                        || entry.fillState == FillState.FILLED
                        || entry.fillState == FillState.SHIELD;

                if (shouldInclude) {
                    result.put(toStrategyJson(entry));
                }
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * 构建策略广告配置 JSON，按广告类型分组并仅收集已填充的广告。
     *
     * @param configType 配置类型过滤器
     */
    public JSONObject buildConfigJson(AdConfigLoader.AdConfigType configType) {
        // Holds only the arrays the config type asks for. An error part-way leaves the keys added
        // so far.
        JSONObject config = new JSONObject();
        try {
            // Interstitial shares this flag, so CONFIG_TYPE_REWARDED and CONFIG_TYPE_INTERSTITIAL
            // both produce the reward and interstitial arrays, and CONFIG_TYPE_ALL produces all
            // three.
            boolean needsRewarded = configType == AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL
                    || configType == AdConfigLoader.AdConfigType.CONFIG_TYPE_REWARDED
                    || configType == AdConfigLoader.AdConfigType.CONFIG_TYPE_INTERSTITIAL;

            boolean needsBanner = configType == AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL
                    || configType == AdConfigLoader.AdConfigType.CONFIG_TYPE_BANNER;

            JSONArray rewardedArr = new JSONArray();
            JSONArray interstitialArr = new JSONArray();
            JSONArray bannerArr = new JSONArray();

            for (CacheEntry entry : entries.values()) {
                if (!entry.isFilled()) continue;

                // The ad type comes from the group registered for the entry's placement. Filled
                // entries whose placement has no group are left out.
                AdGroup ad = AdManager.getInstance().findGroup(entry.placement);
                if (ad == null) continue;

                AdType type = ad.getAdType();

                if (AdType.REWARDED.equals(type) && needsRewarded) {
                    rewardedArr.put(toDetailJson(entry));
                } else if (AdType.INTERSTITIAL.equals(type) && needsRewarded) {
                    interstitialArr.put(toDetailJson(entry));
                } else if (AdType.BANNER.equals(type) && needsBanner) {
                    bannerArr.put(toDetailJson(entry));
                }
            }

            // The keys are written even when their arrays are empty, so a requested type always
            // appears.
            if (needsRewarded) {
                config.put("reward", rewardedArr);
                config.put("interstitial", interstitialArr);
            }
            if (needsBanner) config.put("banner", bannerArr);
        } catch (Throwable ignored) {
        }
        return config;
    }


    /**
     * 标记指定 mediationId 为 NO_FILLED。
     *
     * @param mediationId Cosmos 广告单元 ID
     */
    public void markNoFill(@NonNull String mediationId) {
        if (TextUtils.isEmpty(mediationId)) return;
        // Only an existing entry changes, and an unknown ID adds nothing. Network and ad unit ID
        // keep their values, whereas resetEntry also sets them to "void".
        entries.computeIfPresent(mediationId, (k, v) -> {
            CacheEntry.applyFillState(v, FillState.NO_FILLED);
            CacheEntry.applyPrice(v, 0);
            return v;
        });
    }


    @NonNull
    private static JSONObject toStrategyJson(AdCacheManager.CacheEntry entry) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("strategy_id", entry.strategyId);
        obj.put("domain_id", entry.domainId);
        obj.put("plan_id", entry.planId);
        obj.put("mediation_id", entry.mediationId);
        obj.put("mediation", entry.mediation);
        obj.put("segment", entry.segment);
        obj.put("is_fill", entry.isFilled());
        obj.put("price", entry.price);
        obj.put("ad_request_id", entry.adRequestId);
        obj.put("not_ready_reason", entry.fillState.getLabel());
        obj.put("plan_group_id", ParamUtils.safeValue(entry.planGroupId));
        obj.put("plan_group_condition_id", ParamUtils.safeValue(entry.planGroupConditionId));
        obj.put("network", entry.network);
        obj.put("ad_unit_id", entry.adUnitId);
        return obj;
    }

    /**
     * 目标广告单元的 ID 列表（即 mediationId 集合）
     */
    private Set<String> collectNetworkIds(AdGroup adInfo) {
        // Reads getAdUnits(), while the refresh loops walk getAllAdUnits(). Units seen only by the
        // refresh are reported only while requesting or holding an ad.
        Set<String> networkIds = new HashSet<>();
        if(adInfo != null && adInfo.getAdUnits() != null) {
            for (AdUnitInfo unit : adInfo.getAdUnits()) {
                networkIds.add(unit.getMediationId());
            }
        }
        return networkIds;
    }

    /**
     * 构建广告单元的完整详情 JSON。
     */
    private static JSONObject toDetailJson(AdCacheManager.CacheEntry entry) throws JSONException {
        // Fill time, hit index and original plan ID are set only by updateEntry, so other entries
        // report 0, 1 and the safe value of null.
        JSONObject obj = new JSONObject();
        obj.put("originalPlanId", ParamUtils.safeValue(entry.originalPlanId));
        obj.put("mediationId", entry.mediationId);
        obj.put("mediation", entry.mediation);
        obj.put("adValue", entry.price);
        obj.put("network", ParamUtils.safeValue(entry.network));
        obj.put("adUnitId", ParamUtils.safeValue(entry.adUnitId));
        obj.put("adFillTimestamp", entry.fillTimestamp);
        obj.put("wfHitIndex", entry.wfHitIndex);
        return obj;
    }

    /**
     * 单个广告单元运行时状态的缓存类
     */
    public static class CacheEntry {
        public String strategyId, domainId, planId, mediationId, mediation;
        public String segment;
        public String network, adUnitId;
        public double price;
        @Nullable
        public String adRequestId;
        public FillState fillState;
        public String placement;
        public String planGroupId, planGroupConditionId;

        /**
         * Only updateEntry sets these and the original IDs below; the two factories leave 0, 1 and
         * null, and copy carries them over.
         */
        public long fillTimestamp = 0;
        public int wfHitIndex = 1;
        public String originalPlanId;
        public String originalStrategyId;
        public String originalDomainId;
        public String originalPlanGroupId;
        public String originalPlanGroupConditionId;

        /**
         * Private, so entries are created only through fromAdData, fromTrackingContext and copy.
         */
        private CacheEntry() {}

        /**
         * 将指定条目状态重置为 NO_FILLED。
         *
         * @param entry 目标条目
         */
        static void reset(AdCacheManager.CacheEntry entry) {
            entry.resetToNoFill();
        }

        /**
         * These static helpers are how the outer class reaches the private setters.
         */
        static void applyAdUnitId(AdCacheManager.CacheEntry entry, String adUnitId) {
            entry.setAdUnitId(adUnitId);
        }

        static void applyPrice(AdCacheManager.CacheEntry entry, double price) {
            entry.setPrice(price);
        }

        static void applyNetwork(AdCacheManager.CacheEntry entry, String network) {
            entry.setNetwork(network);
        }

        static void applyFillState(AdCacheManager.CacheEntry entry, AdCacheManager.FillState state) {
            entry.setFillState(state);
        }

        /**
         * Strategy, plan, domain and group IDs come from the unit itself. Network and ad unit ID
         * are taken only for FILLED or SHIELD, otherwise "void", so a unit with no ad never
         * reports one.
         */
        public static CacheEntry fromAdData(AdUnitInfo ad, double price, String adRequestId, FillState state) {
            CacheEntry e = new CacheEntry();
            e.mediationId = ad.getMediationId();
            e.strategyId = ad.getStrategyId();
            e.planId = ad.getPlanId();
            e.domainId = ad.getDomainId();
            e.mediation = ad.getMediation().name;
            e.mediationId = ad.getMediationId();
            e.segment = ad.getSegmentMessage();
            if (state == FillState.FILLED || state == FillState.SHIELD) {
                e.network = ad.getNetworkName();
                e.adUnitId = ad.getAdUnitId();
            } else {
                e.network = "void";
                e.adUnitId = "void";
            }
            e.placement = ad.getPlacement();
            e.planGroupId = ad.getPlanGroupId();
            e.planGroupConditionId = ad.getPlanGroupConditionId();
            e.price = price;
            e.adRequestId = adRequestId;
            e.setFillState(state);
            return e;
        }

        /**
         * Same as fromAdData, except that strategy, plan, domain and group IDs and the request ID
         * come from the tracking context. A null context is replaced with the default one before
         * it is read.
         */
        public static CacheEntry fromTrackingContext(AdUnitInfo ad, TrackingContext ctx, double price, FillState state) {
            CacheEntry e = new CacheEntry();
            ctx = TrackingContext.getOrDefault(ctx);
            e.mediationId = ad.getMediationId();
            e.strategyId = ParamUtils.safeValue(ctx.getStringValue("strategy_id"));
            e.planId = ParamUtils.safeValue(ctx.getStringValue("plan_id"));
            e.domainId = ParamUtils.safeValue(ctx.getStringValue("domain_id"));
            e.planGroupId = ParamUtils.safeValue(ctx.getStringValue("plan_group_id"));
            e.planGroupConditionId = ParamUtils.safeValue(ctx.getStringValue("plan_group_condition_id"));
            e.mediation = ad.getMediation().name;
            e.mediationId = ad.getMediationId();
            e.segment = ad.getSegmentMessage();
            if (state == FillState.FILLED || state == FillState.SHIELD) {
                e.network = ad.getNetworkName();
                e.adUnitId = ad.getAdUnitId();
            } else {
                e.network = "void";
                e.adUnitId = "void";
            }
            e.placement = ad.getPlacement();
            e.adRequestId = ctx.getAdRequestId();
            e.price = price;
            e.setFillState(state);
            return e;
        }

        /**
         * 重置为 NO_FILLED 状态
         */
        private void resetToNoFill() {
            // Clears price and ad identity together with the state, so later reports do not show
            // the lost ad's network or value.
            this.fillState = FillState.NO_FILLED;
            this.price = 0;
            this.network = "void";
            this.adUnitId = "void";
        }


        private void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        private void setPrice(double price) {
            this.price = price;
        }

        private void setNetwork(String network) {
            this.network = network;
        }

        private void setFillState(FillState state) {
            this.fillState = state;
        }

        /**
         * Copies every field, including fill time, hit index and the original IDs. String fields
         * share the same references.
         */
        public CacheEntry copy() {
            AdCacheManager.CacheEntry clone = new AdCacheManager.CacheEntry();
            clone.mediationId = this.mediationId;
            clone.strategyId = this.strategyId;
            clone.domainId = this.domainId;
            clone.planId = this.planId;
            clone.mediation = this.mediation;
            clone.segment = this.segment;
            clone.mediationId = this.mediationId;
            clone.network = this.network;
            clone.adUnitId = this.adUnitId;
            clone.adRequestId = this.adRequestId;
            clone.placement = this.placement;
            clone.planGroupId = this.planGroupId;
            clone.planGroupConditionId = this.planGroupConditionId;

            clone.fillTimestamp = this.fillTimestamp;
            clone.wfHitIndex = this.wfHitIndex;
            clone.originalPlanId = this.originalPlanId;
            clone.originalStrategyId = this.originalStrategyId;
            clone.originalDomainId = this.originalDomainId;
            clone.originalPlanGroupId = this.originalPlanGroupId;
            clone.originalPlanGroupConditionId = this.originalPlanGroupConditionId;

            clone.setPrice(this.price);
            clone.setFillState(this.fillState);

            return clone;
        }

        /**
         * SHIELD counts as filled here, which markRequesting, buildConfigJson and the is_fill flag
         * rely on.
         */
        public boolean isFilled() {
            return this.fillState == FillState.FILLED || this.fillState == FillState.SHIELD;
        }
    }

    /**
     * refreshState derives these states in priority order: a valid ad, then a running request,
     * then whether the unit was ever requested.
     */
    public enum FillState {
        /** 尚未发起过请求（mediationId 不在 initiatedIds 中） */
        INITIATING(-1),
        NO_FILLED(0),
        REQUESTING(1),
        FILLED(2),
        SHIELD(3);

        private final int code;

        FillState(int code) {
            this.code = code;
        }

        /**
         * Used as the not_ready_reason. NO_FILLED and any value without its own case map to
         * "no_fill".
         */
        public String getLabel() {
            switch (this) {
                case REQUESTING:
                    return "requesting";
                case INITIATING:
                    return "initiating";
                case FILLED:
                    return "void";
                case SHIELD:
                    return "shield";
                case NO_FILLED:
                default:
                    return "no_fill";
            }
        }

    }

    /**
     * 构建缓存清理上报所需的 Bundle。
     *
     * @param driveType 清理时机
     */
    public Bundle buildClearBundle(String driveType, List<AdUnitInfo> keptUnits, List<AdUnitInfo> clearedUnits, long duration){
        // Every key is always present, with "void" meaning nothing to report. For example,
        // duration 0 with two cleared units lists both under cleared_cache but gives
        // expire_duration "void".
        Bundle bundle = new Bundle();
        bundle.putString("clear_timing", driveType);
        if(keptUnits != null && !keptUnits.isEmpty()){
            bundle.putString("kept_cache", toAdValueArray(keptUnits).toString());
        }
        else{
            bundle.putString("kept_cache", "void");
        }

        if(clearedUnits != null && !clearedUnits.isEmpty()){
            bundle.putString("cleared_cache", toAdValueArray(clearedUnits).toString());
        }
        else{
            bundle.putString("cleared_cache", "void");
        }

        JSONArray expireDetails = toExpireArray(clearedUnits, duration);
        if(duration>0 && expireDetails.length() != 0){
            bundle.putString("expire_duration", expireDetails.toString());
        }else{
            bundle.putString("expire_duration", "void");
        }

        return bundle;
    }

    /**
     * 将指定 mediationId 的缓存条目重置为 NO_FILLED。
     *
     * @param mediationId Cosmos 广告单元 ID
     */
    public void resetEntry(String mediationId) {
        // Only an existing entry is reset, back to NO_FILLED with price 0 and "void" network and
        // ad unit ID.
        if (TextUtils.isEmpty(mediationId)) return;
        entries.computeIfPresent(mediationId, (k, v) -> {
            CacheEntry.reset(v);
            return v;
        });
    }

    /**
     * 刷新广告位全部 AdUnit 的缓存状态并收集上报数组。
     */
    public JSONArray refreshAndCollect( AdGroup adInfo, String source){
        // Every unit is refreshed before collecting, so the report reflects the adapters' current
        // state. source is used as the drive type, so "shield" marks valid units SHIELD instead of
        // FILLED.
        if(adInfo != null && adInfo.getAllAdUnits() != null) {
            Set<String> networkIds = collectNetworkIds(adInfo);
            for (AdUnitInfo unit : adInfo.getAllAdUnits()) {
                refreshState(unit, source);
            }
            return collectReportArray(adInfo.getId(), networkIds, null);
        }
        else {
            return new JSONArray();
        }
    }

    /**
     * 标记指定 mediationId 为 REQUESTING 状态（已填充的条目保持不变）。
     *
     * @param ad      广告单元
     * @param trackCtx 事件上下文
     */
    public void markRequesting(AdUnitInfo ad, TrackingContext trackCtx) {
        if (ad == null || TextUtils.isEmpty(ad.getMediationId())) return;
        // Recording the ID here is what later makes refreshState report NO_FILLED rather than
        // INITIATING for this unit.
        initiatedIds.add(ad.getMediationId());
        entries.compute(ad.getMediationId(), (k, existing) -> {
            // A filled entry is kept, so a new request does not drop an ad already loaded.
            // Otherwise a fresh REQUESTING entry with price 0 replaces any older entry.
            if (existing != null && existing.isFilled()) return existing;
            return CacheEntry.fromTrackingContext(ad,
                    TrackingContext.getOrDefault(trackCtx), 0, FillState.REQUESTING);
        });
    }

    /**
     * 将指定 mediationId 的缓存条目重置为 NO_FILLED。
     *
     * @param mediationId Cosmos 广告单元 ID
     */
    public void resetEntryById(String mediationId) {
        // Has the same effect as resetEntry on an existing entry and ignores unknown or empty IDs.
        if (TextUtils.isEmpty(mediationId)) return;
        entries.computeIfPresent(mediationId, (k, v) -> {
            CacheEntry.reset(v);
            return v;
        });
    }

    /**
     * 重置被排除的条目，刷新广告位全部 AdUnit 状态并构建上报 JSON 数组。
     *
     * @param adInfo     广告组
     * @param excludeId  重置并排除的 mediationId
     */
    public JSONArray clearAndCollect(AdGroup adInfo,
                                     String excludeId, String driveType) {
        if (adInfo == null) return new JSONArray();
        // The excluded entry is reset before the refresh. refreshState may still set its state
        // again from the adapter, but collectReportArray skips it either way.
        if (!TextUtils.isEmpty(excludeId)) {
            entries.computeIfPresent(excludeId, (k, v) -> {
                CacheEntry.reset(v);
                return v;
            });
        }
        Set<String> networkIds = collectNetworkIds(adInfo);
        if(adInfo.getAllAdUnits() != null) {
            for (AdUnitInfo unit : adInfo.getAllAdUnits()) {
                // A null drive type means valid units become FILLED and never SHIELD.
                refreshState(unit, null);
            }
        }
        return collectReportArray(adInfo.getId(), networkIds, excludeId);
    }
    /**
     * 便捷重载：通过广告位 ID 查找广告组后调用完整版。
     */
    public JSONArray clearAndCollectFor(String unitType,String excludeId, String driveType) {
        // An unknown ID finds no group, so clearAndCollect returns an empty array.
        return clearAndCollect(AdManager.getInstance().findGroup(unitType), excludeId, driveType);
    }

    /**
     * 记录填充成功的广告单元的实时数据到条目中，被覆盖的已填充条目会备份。
     *
     * @param ad          广告单元
     * @param trackCtx    事件参数
     * @param price       广告收益
     * @param renderExtra 填充扩展数据
     */
    public  void updateEntry(AdUnitInfo ad, TrackingContext trackCtx, double price, @Nullable Bundle renderExtra) {
        if (ad == null || TextUtils.isEmpty(ad.getMediationId())) return;
        entries.compute(ad.getMediationId(), (k, existing) -> {
           CacheEntry newEntry = CacheEntry.fromTrackingContext(ad,
                    trackCtx, price, FillState.FILLED);
           // Only a FILLED or SHIELD predecessor is backed up, and a newer backup replaces an
           // unconsumed one for the same ID. The entry is replaced even when it was already
           // filled.
           if(existing != null && (existing.fillState == FillState.FILLED || existing.fillState == FillState.SHIELD)){
               savedEntries.put(k, existing.copy());
           }

            // Fill time in epoch milliseconds, reported as adFillTimestamp.
            newEntry.fillTimestamp = System.currentTimeMillis();
            // Without a bundle or key the hit index is 1, and every original ID below is "void".
            newEntry.wfHitIndex = renderExtra != null ? renderExtra.getInt("wf_hit_index", 1) : 1;

            // Original counterparts
            newEntry.originalPlanId = renderExtra != null ? renderExtra.getString("original_plan_id", "void") : "void";
            newEntry.originalStrategyId = renderExtra != null ? renderExtra.getString("original_strategy_id", "void") : "void";
            newEntry.originalDomainId = renderExtra != null ? renderExtra.getString("original_domain_id", "void") : "void";
            newEntry.originalPlanGroupId = renderExtra != null ? renderExtra.getString("original_plan_group_id", "void") : "void";
            newEntry.originalPlanGroupConditionId = renderExtra != null ? renderExtra.getString("original_plan_group_condition_id", "void") : "void";
            return newEntry;
        });
    }

    /**
     * 根据 mediation 适配器的实时状态更新该广告单元的条目。
     */
    private void refreshState( AdUnitInfo unit, @Nullable String driveType){
        // A unit whose mediation has no adapter is left untouched, so its entry keeps its last
        // state.
        if (unit == null || unit.getMediationId() == null) return;
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(unit.getMediation());
        if (adapter == null) return;
        FillState state;
        if (adapter.isValid(unit.getMediationId()))
            state = "shield".equals(driveType) ? FillState.SHIELD : FillState.FILLED;
        else if (adapter.isRunning(unit.getMediationId()))
            state = FillState.REQUESTING;
        else if (!initiatedIds.contains(unit.getMediationId()))
            state = FillState.INITIATING;
        else
            state = FillState.NO_FILLED;

        // New entries get request ID "void". Existing entries keep their request and strategy IDs,
        // and only state, price and ad identity change. For example, a FILLED entry whose adapter
        // reports neither valid nor running, with its ID already initiated, is reset to NO_FILLED
        // with price 0. An entry moving to REQUESTING or INITIATING keeps its old price and
        // network.
        entries.compute(unit.getMediationId(), (k, existing) -> {
            if (existing == null) {
                double p = (state == FillState.FILLED || state == FillState.SHIELD)
                        ? unit.getAdValueInUsd() : 0;
                return CacheEntry.fromAdData(unit, p, "void", state);
            }
            CacheEntry.applyFillState(existing, state);
            if (state == FillState.FILLED || state == FillState.SHIELD) {
                CacheEntry.applyPrice(existing, unit.getAdValueInUsd());
                CacheEntry.applyNetwork(existing, unit.getNetworkName());
                CacheEntry.applyAdUnitId(existing, unit.getAdUnitId());
            } else if (state == FillState.NO_FILLED) {
                CacheEntry.reset(existing);
            }
            return existing;
        });
    }

    /**
     * 构建清理上报所需的 Bundle，已清除部分取自被覆盖前备份的条目。
     */
    public Bundle buildClearSavedBundle(String driveType, List<AdUnitInfo> keptUnits){
        // The cleared part comes from the backup taken by updateEntry, not from a unit list, and
        // expire_duration is always "void".
        Bundle bundle = new Bundle();
        bundle.putString("clear_timing", driveType);
        if (keptUnits != null && !keptUnits.isEmpty()) {
            bundle.putString("kept_cache", toAdValueArray(keptUnits).toString());
        } else {
            bundle.putString("kept_cache", "void");
        }

        // Only the first kept unit's backup is looked up and removed. A second call for the same
        // unit therefore reports "void" as cleared_cache unless another fill has replaced a filled
        // entry in between.
        JSONArray savedDetails = (keptUnits != null && !keptUnits.isEmpty())
                ? removeSavedJson(keptUnits.get(0).getMediationId()) : null;
        if (savedDetails != null && savedDetails.length() != 0) {
            bundle.putString("cleared_cache", savedDetails.toString());
        } else {
            bundle.putString("cleared_cache", "void");
        }
        bundle.putString("expire_duration", "void");
        return bundle;
    }

    private JSONArray removeSavedJson(String mediationId) {
        JSONArray result = new JSONArray();
        try {
            // Removing, rather than reading, means each backup is reported at most once.
            AdCacheManager.CacheEntry saved = savedEntries.remove(mediationId);
            if (saved != null) {
                JSONObject savedObj = new JSONObject();
                savedObj.put("mediation", saved.mediation);
                savedObj.put("network", saved.network);
                savedObj.put("ad_unit_id", saved.adUnitId);
                savedObj.put("ad_value", saved.price);
                result.put(savedObj);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }
}
