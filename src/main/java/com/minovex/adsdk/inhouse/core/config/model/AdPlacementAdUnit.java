/*
 * Describes one ad placement: its mediation, placement, strategy, domain, plan and plan-group
 * identifiers, a sample-choose flag, a mediation ad type, and the ad units under it. The only
 * constructor shown copies another instance. Every string and the boolean are always copied
 * straight across. The deepCopy flag decides only whether the ad unit list is rebuilt from
 * per-unit deep copies or shared by reference. AdConfig.copy calls it with true, so a copied
 * config gets its own unit lists.
 */
package com.minovex.adsdk.inhouse.core.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位的配置
 */
public class AdPlacementAdUnit {
    private String mediationId;
    private String placement;
    private String placementType;
    private String strategyId;
    private String domainId;
    private String planId;
    private boolean sampleChoose;
    private String planGroupId;
    private String planGroupConditionId;
    private String mediationAdType;
    /**
     * This field is public, so outside code can replace or edit the list without going through the
     * getter or the copy constructor.
     */
    public List<AdUnit> subIds;

    /**
     * copyTarget must be non-null, because it is read on the first line and a null throws
     * NullPointerException.
     */
    public AdPlacementAdUnit(AdPlacementAdUnit copyTarget, boolean deepCopy) {
        this.mediationId = copyTarget.mediationId;
        this.placement = copyTarget.placement;
        this.placementType = copyTarget.placementType;
        this.strategyId = copyTarget.strategyId;
        this.domainId = copyTarget.domainId;
        this.planId = copyTarget.planId;
        this.sampleChoose = copyTarget.sampleChoose;
        this.planGroupId = copyTarget.planGroupId;
        this.planGroupConditionId = copyTarget.planGroupConditionId;
        this.mediationAdType = copyTarget.mediationAdType;
        if (deepCopy) {
            // A null list stays null and an empty list becomes a new empty list, so the copy keeps
            // the same null versus empty shape as the source.
            if (copyTarget.subIds != null) {
                subIds = new ArrayList<>();
                for (AdUnit adUnit : copyTarget.subIds) {
                    subIds.add(new AdUnit(adUnit, true));
                }
            }
        } else {
            // The shared list means that adding or removing units through either object is seen by
            // both.
            this.subIds = copyTarget.subIds;
        }
    }

    public String getDomainId() {
        return domainId;
    }

    public String getMediationAdType() {
        return mediationAdType;
    }

    public String getMediationId() {
        return mediationId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPlacementType() {
        return placementType;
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

    public String getStrategyId() {
        return strategyId;
    }

    public List<AdUnit> getSubIds() {
        return subIds;
    }

    public boolean isSampleChoose() {
        return sampleChoose;
    }
}
