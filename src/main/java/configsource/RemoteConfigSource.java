/*
 * Fetches the ad config from the server through AdConfigLoader, then parses it for the request's
 * config type, validates it, and returns it. For a full-type request it also saves the raw JSON
 * for BackupConfigSource. The request context must be set with withRequestContext before fetch,
 * because fetch reads its config type.
 */
package configsource;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;

import org.json.JSONObject;

import adconfig.AdConfigLoader;
import ads.context.ConfigValidator;
import ads.mixer.AdConfigSettings;
import context.AdConfigSource;
import okhttp3.Headers;

/**
 * The config server's answer for this user. A valid full answer is kept as the backup for the next
 * start.
 */
public class RemoteConfigSource extends ConfigSource {
    /**
     * Package-private so that BackupConfigSource reads the same key this class writes.
     */
    static final String BACKUP_KEY = "ad_config_backup";

    public RemoteConfigSource(AdConfigSettings settings, AbCenterHelper abCenterHelper) {
        super(settings, abCenterHelper);
    }

    @Override
    public String getName() {
        return AdConfigSource.REMOTE.getValue();
    }

    @Override
    public AdConfigResult fetch(AbUserTagData tagData) throws Throwable {
        // A one-slot array lets the anonymous callback store the trace id, because a captured
        // local variable must be effectively final.
        final String[] traceId = new String[1];
        JSONObject data = new AdConfigLoader(settings, requestContext).fetchConfig(tagData, new AdConfigLoader.AdConfigCallback() {
            @Override
            public void onHeaders(Headers headers) {
            }

            @Override
            public void onTraceInfo(JSONObject responseTraceInfo) {
                // Both missing trace info and a missing responseTraceId leave the trace id null.
                traceId[0] = responseTraceInfo == null ? null : responseTraceInfo.optString("responseTraceId", null);
            }
        });
        RemoteAdConfig config = RemoteAdConfig.getFromJsonObj(data, requestContext.getConfigType());
        ConfigValidator.validateRemoteAdConfig(config);
        // Only a CONFIG_TYPE_ALL answer overwrites the backup, so other config types never replace
        // the saved full config. The save runs after validation.
        if (requestContext.getConfigType() == AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL) {
            SharedProxy.getAdSdkSharedProxy(settings.getApplication()).setString(BACKUP_KEY, data.toString());
        }
        return AdConfigResult.fromRemote(config, getName(), data.toString(), traceId[0]);
    }
}
