/*
 * Holds the configuration and per-load results of one mediated ad unit. Plan, strategy, placement
 * and mediation identifiers come from setters, while ad value, bid floor, network names and ad
 * unit id are overwritten from a result Bundle by updateFromBundle and reset together by clear.
 * Instances compare and hash by mediationId alone. toJson builds a report object from the
 * identifiers, and findNetwork picks an AttachedNetwork from the list given to setNetworks.
 */
package ads.core;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.Segment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ParamUtils;

public class AdUnitInfo {
    private String planId;
    private String planGroupConditionId;
    private String strategyId;
    private String planGroupId;
    private String mediationId;
    private String label;
    /**
     * Stays NORMAL_LOAD until setLoadType is called.
     */
    private AdLoadType loadType = AdLoadType.NORMAL_LOAD;
    private int priority;
    private int rank;
    private Segment segment;
    private Mediation mediation;
    /**
     * Kept at 1000 times the bundle's ad_value: parseAdValue multiplies by 1000 and
     * getAdValueInUsd divides back.
     */
    private double adValue;
    private double bidFloor;
    private String networkName;
    private String paymentNetwork;
    /**
     * Starts at 1, not 0, when setAttemptCount is never called.
     */
    private int attemptCount = 1;
    private String placement;
    private AdType placementType;
    /**
     * Starts as an empty JSON object string, so getExtras returns "{}" when setExtras is never
     * called.
     */
    private String extras = "{}";
    private String domainId;
    private List<AttachedNetwork> networks;
    private String adUnitId;
    private boolean sampled;
    private AdType mediationAdType;
    private String subIds;

    /**
     * Reads ad_value, with 0 when the key is absent, and scales it by 1000; for example 0.0025
     * becomes 2.5, and a missing key gives 0, which updateFromBundle ignores.
     */
    public static double parseAdValue(Bundle bundle) {
        return bundle.getDouble("ad_value", 0) * 1000;
    }

    public boolean isSampled() {
        return sampled;
    }

    public void setMediationAdType(AdType mediationAdType) {
        this.mediationAdType = mediationAdType;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNetworks(List<AttachedNetwork> networks) {
        this.networks = networks;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setAdValue(double adValue) {
        this.adValue = adValue;
    }

    public void setLoadType(AdLoadType loadType) {
        this.loadType = loadType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    /**
     * Stores the Mediation that Mediation.fromStr maps the name to, not the raw string.
     */
    public void setMediation(String mediationName) {
        this.mediation = Mediation.fromStr(mediationName);
    }


    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSampled(boolean sampled) {
        this.sampled = sampled;
    }


    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setPaymentNetwork(String paymentNetwork) {
        this.paymentNetwork = paymentNetwork;
    }

    public void setPlacementType(AdType placementType) {
        this.placementType = placementType;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }


    public void setPlanGroupConditionId(String planGroupConditionId) {
        this.planGroupConditionId = planGroupConditionId;
    }

    public void setPlanGroupId(String planGroupId) {
        this.planGroupId = planGroupId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public void setSubIds(String subIds) {
        this.subIds = subIds;
    }

    /**
     * Resets exactly the five fields that updateFromBundle writes; because adUnitId becomes empty,
     * the next getAdUnitId falls back to mediationId.
     */
    public void clear() {
        setAdValue(0);
        setBidFloor(0);
        setNetworkName("");
        setPaymentNetwork("");
        setAdUnitId("");
    }

    /**
     * If any put throws, for instance when placementType or mediationAdType is null or subIds is
     * not JSON array text, the remaining keys are skipped and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("mediationId", mediationId);
            object.put("placementType", placementType.name);
            object.put("strategyId", strategyId);
            object.put("domainId", domainId);
            object.put("planId", planId);

            object.put("planGroupId", ParamUtils.orVoid(planGroupId));
            object.put("planGroupConditionId", ParamUtils.orVoid(planGroupConditionId));
            object.put("mediationAdType", mediationAdType.name);
            // subIds is parsed as JSON array text, so it is written as an array rather than as a
            // string.
            object.put("subIds", new JSONArray(subIds));
            object.put("placement", placement);
        } catch (Exception ignored) {

        }
        return object;
    }

    public AdType getMediationAdType() {
        return mediationAdType;
    }

    public void updateFromBundle(Bundle bundle) {
        // A null bundle leaves every field unchanged.
        if (bundle == null) {
            return;
        }
        double adValue = parseAdValue(bundle);
        // The ad value is replaced only when the bundle gives a positive value, so an earlier
        // value survives a bundle without ad_value; the other four fields are always overwritten,
        // with 0 or an empty string when their keys are missing.
        if (adValue > 0) {
            setAdValue(adValue);
        }
        setBidFloor(bundle.getDouble("bid_floor", 0));
        setNetworkName(bundle.getString("network", ""));
        setPaymentNetwork(bundle.getString("payment_network", ""));
        setAdUnitId(bundle.getString("ad_unit_id", ""));
    }

    public String getAdUnitId() {
        // Falls back to mediationId when no ad unit id is set or it is empty, and writes that
        // value back into the field.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = getMediationId();
        }
        return adUnitId;
    }

    /**
     * Undoes the factor of 1000 from parseAdValue: a stored 2.5 returns 0.0025.
     */
    public double getAdValueInUsd() {
        return adValue / 1000;
    }

    public String getExtras() {
        return extras;
    }

    /**
     * Equality looks only at mediationId, so two units with the same mediationId but different
     * placements are equal; TextUtils.equals also treats two null ids as equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AdUnitInfo)) {
            return false;
        }
        AdUnitInfo info = (AdUnitInfo) obj;
        return TextUtils.equals(mediationId, info.getMediationId());
    }

    public String getDomainId() {
        return domainId;
    }

    public double getAdValue() {
        return adValue;
    }

    /**
     * Hashes the same single field that equals compares, which keeps the two consistent; a null
     * mediationId hashes to 0.
     */
    @Override
    public int hashCode() {
        return mediationId != null ? mediationId.hashCode() : 0;
    }

    public AdLoadType getLoadType() {
        return loadType;
    }

    public int getPriority() {
        return priority;
    }

    public String getSegmentMessage() {
        // Gives "void" when no segment has been set.
        return segment == null ? "void" : segment.getSegmentMsg();
    }

    public Segment getSegment() {
        return segment;
    }

    public Mediation getMediation() {
        return mediation;
    }

    public String getMediationId() {
        return mediationId;
    }


    public String getNetworkName() {
        // Null or empty names are replaced by "void" and stored, so callers never get an empty
        // string.
        if (TextUtils.isEmpty(networkName)) {
            networkName = "void";
        }
        return networkName;
    }

    public String getPaymentNetwork() {
        // Uses the same "void" substitution, stored back into the field, as getNetworkName.
        if (TextUtils.isEmpty(paymentNetwork)) {
            paymentNetwork = "void";
        }
        return paymentNetwork;
    }


    public AdType getPlacementType() {
        return placementType;
    }

    public String getPlacement() {
        return placement;
    }


    public String getPlanGroupConditionId() {
        return planGroupConditionId;
    }

    public String getPlanGroupId() {
        return planGroupId;
    }

    public String getPlanId() {
        return planId;
    }


    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Scans networks in list order and returns the first entry whose platform is the same instance
     * as the argument, or null when none matches; setNetworks must have been called first.
     */
    public AttachedNetwork findNetwork(Platform platform) {
        for (AttachedNetwork network : networks) {
            if (platform == network.getPlatform()) {
                return network;
            }
        }
        return null;
    }

    public int getRank() {
        return rank;
    }


    public double getBidFloor() {
        return bidFloor;
    }

    public String getStrategyId() {
        return strategyId;
    }

}
