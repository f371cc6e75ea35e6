package ads.core;

import com.minovex.adsdk.common.Mediation;

import java.util.List;

/**
 * One mediation's part of a group. getCurrent takes the units the group's plan gives it now, which
 * a loader keeps to tell the units of its last load from later ones.
 */
public class MediationInfo {
    private final Mediation mediation;
    private final AdGroup group;
    private final List<AdUnitInfo> adUnits;

    MediationInfo(Mediation mediation, AdGroup group) {
        this.mediation = mediation;
        this.group = group;
        this.adUnits = group.unitsOf(mediation);
    }

    public Mediation getMediation() {
        return mediation;
    }

    public MediationInfo getCurrent() {
        return new MediationInfo(mediation, group);
    }

    public List<AdUnitInfo> getAdUnits() {
        return adUnits;
    }
}
