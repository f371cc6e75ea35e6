package ads.core;

import android.text.TextUtils;

import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;
import com.minovex.adsdk.core.config.model.Plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.SampleBucketUtils;

/**
 * One placement as the config in use runs it: its format, and the ad units of its plan, kept in
 * value order, each carrying the plan, strategy and domain ids that events report. A refreshed
 * config updates the group in place, so the strategies and loaders that hold it see the change;
 * units the new plan dropped stay known to the cache reports.
 */
public class AdGroup {
    private final String id;
    private AdType adType;
    private Plan plan;
    private AdConfigResult.StrategyResult result;
    private final List<AdUnitInfo> adUnits = new ArrayList<>();
    private final Set<AdUnitInfo> allAdUnits = new LinkedHashSet<>();

    AdGroup(String placement, AdConfigResult.StrategyResult result) {
        this.id = placement;
        update(result);
    }

    synchronized void update(AdConfigResult.StrategyResult result) {
        this.result = result;
        this.plan = result.getPlan();
        this.adType = AdType.fromStr(plan.getPlacementType());
        adUnits.clear();
        for (OptionMediationUnit unit : plan.getOptionMediationUnits()) {
            AdUnitInfo info = known(unit.getMediationId());
            info.setPlacement(id);
            info.setPlacementType(adType);
            info.setPlanId(plan.getPlanId());
            info.setStrategyId(result.getStrategyId());
            info.setDomainId(result.getDomainId());
            info.setPlanGroupId(result.getPlanGroupId());
            info.setPlanGroupConditionId(result.getPlanGroupConditionId());
            info.setMediation(unit.getMediation());
            info.setMediationId(unit.getMediationId());
            info.setMediationAdType(TextUtils.isEmpty(unit.getAdType()) ? adType : AdType.fromStr(unit.getAdType()));
            info.setLoadType(AdLoadType.fromStr(unit.getLoadType()));
            info.setPriority(unit.getPriority());
            info.setBidFloor(unit.getBidFloor());
            info.setRank(unit.getRmGoogle());
            info.setSubIds(unit.getSubIds());
            info.setSegment(unit.getSegment());
            List<AttachedNetwork> networks = new ArrayList<>();
            if (unit.getAttachNetwork() != null) {
                for (AttachNetwork network : unit.getAttachNetwork()) {
                    networks.add(AttachedNetwork.fromAttachNetwork(network));
                }
            }
            info.setNetworks(networks);
            adUnits.add(info);
        }
        allAdUnits.addAll(adUnits);
    }

    /** The unit the group already runs under this id, which keeps its fill state; else a new one. */
    private AdUnitInfo known(String mediationId) {
        for (AdUnitInfo unit : allAdUnits) {
            if (TextUtils.equals(mediationId, unit.getMediationId())) {
                return unit;
            }
        }
        return new AdUnitInfo();
    }

    public String getId() {
        return id;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlanId() {
        return plan.getPlanId();
    }

    public String getStrategyId() {
        return result.getStrategyId();
    }

    public String getDomainId() {
        return result.getDomainId();
    }

    public String getPlanGroupId() {
        return result.getPlanGroupId();
    }

    public String getPlanGroupConditionId() {
        return result.getPlanGroupConditionId();
    }

    /** The current plan's units, highest value first once values are known. */
    public synchronized List<AdUnitInfo> getAdUnits() {
        return new ArrayList<>(adUnits);
    }

    /** Every unit the group has run, the current ones first. */
    public synchronized List<AdUnitInfo> getAllAdUnits() {
        return new ArrayList<>(allAdUnits);
    }

    /** Orders the units by value, highest first; equal values keep the plan's order. */
    public synchronized void sortByValue() {
        adUnits.sort((a, b) -> Double.compare(b.getAdValue(), a.getAdValue()));
    }

    /** The mediations of the current plan, each with its units, in the plan's order. */
    public synchronized Map<Mediation, MediationInfo> getMediationConfigs() {
        Map<Mediation, MediationInfo> map = new LinkedHashMap<>();
        for (AdUnitInfo unit : adUnits) {
            map.computeIfAbsent(unit.getMediation(), m -> new MediationInfo(m, this));
        }
        return map;
    }

    synchronized List<AdUnitInfo> unitsOf(Mediation mediation) {
        List<AdUnitInfo> list = new ArrayList<>();
        for (AdUnitInfo unit : adUnits) {
            if (unit.getMediation() == mediation) {
                list.add(unit);
            }
        }
        return list;
    }

    /** Whether the current plan no longer uses the mediation. */
    public boolean isSwitchedOut(Mediation mediation) {
        return unitsOf(mediation).isEmpty();
    }

    /** Whether this user is in the plan's event sample. */
    public boolean isEnabled() {
        return SampleBucketUtils.getSampleNumber() < plan.getSampleRate();
    }

    public int getRefreshSeconds() {
        return plan.getRefreshSeconds();
    }

    public int getDefaultInterval() {
        return plan.getRefreshSeconds();
    }

    /** The refresh seconds for a banner size class; 0 when the plan gives none. */
    public int getIntervalOf(String size) {
        Integer seconds = plan.getRefreshIntervals().get(size);
        return seconds == null ? 0 : seconds;
    }

    /** The plan's banner height as a size; null when it gives none or an unknown one. */
    public BannerSize getBannerSize() {
        for (BannerSize size : BannerSize.values()) {
            if (size.getHeightDp() == plan.getBannerHeight()) {
                return size;
            }
        }
        return null;
    }
}
