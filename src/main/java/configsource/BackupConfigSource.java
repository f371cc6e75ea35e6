/*
 * Reads the last full remote ad config saved under RemoteConfigSource.BACKUP_KEY in the ad SDK's
 * shared storage. It parses and validates that config, then returns it tagged with the backup
 * source name.
 */
package configsource;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;

import ads.context.ConfigValidator;
import ads.mixer.AdConfigSettings;
import context.AdConfigSource;

/** The last full config the server gave, as kept by the remote source; none before the first. */
public class BackupConfigSource extends ConfigSource {
    public BackupConfigSource(AdConfigSettings settings, AbCenterHelper abCenterHelper) {
        super(settings, abCenterHelper);
    }

    @Override
    public String getName() {
        return AdConfigSource.BACKUP.getValue();
    }

    @Override
    public AdConfigResult fetch(AbUserTagData tagData) {
        // The default is null, so a key that was never written comes back null. TextUtils.isEmpty
        // treats null and empty text alike, and both cases return null, meaning no backup.
        String backup = SharedProxy.getAdSdkSharedProxy(settings.getApplication()).getString(RemoteConfigSource.BACKUP_KEY, null);
        if (TextUtils.isEmpty(backup)) {
            return null;
        }
        RemoteAdConfig config = RemoteAdConfig.getFromJson(backup);
        ConfigValidator.validateRemoteAdConfig(config);
        // The raw stored text is passed along. The trace id is null because this config did not
        // come from a server response.
        return AdConfigResult.fromRemote(config, getName(), backup, null);
    }
}
