/*
 * Routes ad lifecycle calls and events to one loader per mediation, created on demand from the
 * group's mediation configs and kept in a map. refreshAll refreshes loaders that exist and creates
 * and loads the rest; reloadAll creates any missing loader and reloads all of them. Per-unit calls
 * find the loader through the unit's mediation; events are posted to the UI thread, and close or
 * show-error events reload every mediation instead of going to one loader. Switched-out mediations
 * are skipped by both bulk passes.
 */
package ad.mediation.loader;

import androidx.annotation.Nullable;

import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import ads.base.BaseLoadStrategy;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.MediationInfo;

public class LoaderManager {

    private final AdGroup config;
    private final BaseLoadStrategy callback;
    /**
     * One loader per mediation, filled lazily by refreshAll and reloadAll.
     */
    private final Map<Mediation, AdLoader2> loaders = new HashMap<>();


    public LoaderManager(AdGroup config, BaseLoadStrategy callback) {
        this.config = config;
        this.callback = callback;
    }

    /**
     * Null when the id has no unit info or its mediation has no loader yet, so the caller drops
     * the call.
     */
    private AdLoader2 findLoader(String mediationId) {
        AdUnitInfo unitConfig = AdManager.getInstance().getAdUnitInfo(mediationId);
        if (unitConfig == null) {
            return null;
        }
        return loaders.get(unitConfig.getMediation());
    }

    @Nullable
    private AdLoader2 createLoader(MediationInfo configSource) {
        // Any mediation not listed here yields null and gets no loader.
        switch (configSource.getMediation()) {
            case MAX:
                return new MaxLoader(config, configSource, callback);
            case MSP:
                return new MspAdGroupLoader(config, configSource, callback);
            case IN_HOUSE:
                return new InHouseLoader(config, configSource, callback);
            case ADMOBMEDIATION:
                return new AdMobLoader(config, configSource, callback);
        }
        return null;
    }

    private void dispatchEvent(AdEventType event, String adId) {
        // A close or show failure reloads every mediation rather than routing to the unit's
        // loader.
        if (isDismissEvent(event)) {
            reloadAll();
            return;
        }
        AdLoader2 loader = findLoader(adId);
        if (loader != null) {
            loader.handleEvent(adId, event);
        }

    }

    private boolean isDismissEvent(AdEventType event) {
        return event == AdEventType.AD_CLOSE || event == AdEventType.SHOW_ERROR;
    }

    public void refreshAll() {
        var loaderMap = config.getMediationConfigs();
        for (var entry : loaderMap.entrySet()) {
            var mediation = entry.getKey();
            var configSource = entry.getValue();
            // Switched-out mediations are skipped; an existing loader for one stays in the map
            // untouched.
            if (config.isSwitchedOut(mediation)) {
                // switched-out mediation, nothing to load
            } else {
                // An existing loader refreshes; a newly created one only runs its initial load.
                var loader = loaders.get(mediation);
                if (loader != null) {
                    loader.refresh();
                } else {
                    loader = createLoader(configSource);
                    if (loader == null) {
                        continue;
                    }
                    loaders.put(mediation, loader);
                    loader.load();
                }
            }
        }
    }

    public void onAdShow(String mediationId) {
        var loader = findLoader(mediationId);
        if (loader != null) {
            loader.onAdShow(mediationId);
        }
    }

    public void onAdDismiss(String mediationId) {
        var loader = findLoader(mediationId);
        if (loader != null) {
            loader.onAdDismiss(mediationId);
        }
    }

    public void onAdLoaded(String mediationId) {
        var loader = findLoader(mediationId);
        if (loader != null) {
            loader.onAdLoaded(mediationId);
        }
    }

    public void postEvent(String mediationId, AdEventType event) {
        // Posted to the UI thread, so dispatch and the loaders' event handling run there.
        ThreadUtils.runOnUiThread(() -> dispatchEvent(event, mediationId));
    }

    public void reloadAll() {
        var loaderMap = config.getMediationConfigs();
        for (var entry : loaderMap.entrySet()) {
            var mediation = entry.getKey();
            var configSource = entry.getValue();
            var loader = loaders.get(mediation);
            // As in refreshAll, switched-out mediations get no loader and are not reloaded.
            if (config.isSwitchedOut(mediation)) {
                continue;
            }
            if (loader == null) {
                loader = createLoader(configSource);
            }
            if (loader == null) { // Unsupported mediation
                continue;
            }
            // Stores a newly created loader; re-putting an existing one changes nothing.
            loaders.put(mediation, loader);
            loader.reload();
        }
    }
}
