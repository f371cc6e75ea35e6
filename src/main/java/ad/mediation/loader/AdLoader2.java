/*
 * Base for per-mediation ad loaders. It holds the group, the mediation's config source and the
 * shared load callback, and gives each lifecycle hook an empty default, so subclasses override
 * only the hooks they need.
 */
package ad.mediation.loader;

import app.mediation.MediationManager;
import com.minovex.adsdk.common.CosmosAdapter;

import ads.base.BaseLoadStrategy;
import ads.core.AdGroup;
import ads.core.AdUnitInfo;
import ads.core.MediationInfo;

public class AdLoader2 {

    protected final AdGroup globalConfig;
    protected final MediationInfo configSource;
    protected final BaseLoadStrategy loadCallback;

    /**
     * Snapshot taken from configSource when a subclass loads; subclasses ignore events for units
     * outside it.
     */
    protected MediationInfo currentConfig;

    protected AdLoader2(AdGroup globalConfig, MediationInfo configSource, BaseLoadStrategy loadCallback) {
        this.globalConfig = globalConfig;
        this.configSource = configSource;
        this.loadCallback = loadCallback;
    }

    /**
     * False when no adapter is registered for the unit's mediation, otherwise the adapter's own
     * answer for that id.
     */
    protected boolean canLoad2(AdUnitInfo unit){
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(unit.getMediation());
        return adapter != null && adapter.canLoad(unit.getMediationId());
    }


    protected boolean isDisabled() {
        return globalConfig.isSwitchedOut(configSource.getMediation());
    }

    public void load() {
    }

    public void refresh() {
    }

    public void onAdShow(String mediationId) {
    }

    public void onAdDismiss(String mediationId) {
    }

    public void onAdLoaded(String mediationId) {
    }

    public void handleEvent(String mediationId, AdEventType event) {
    }

    public void reload() {
    }


}
