package configsource;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.util.IOUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;

import org.json.JSONObject;

import ads.context.ConfigValidator;
import ads.mixer.AdConfigSettings;
import context.AdConfigSource;

/**
 * The config shipped in the app's assets (the settings' config path). Its A/B parameters are
 * computed for the user's tags, and may move a placement off its default plan.
 */
public class DefaultConfigSource extends ConfigSource {
    public DefaultConfigSource(AdConfigSettings settings, AbCenterHelper abCenterHelper) {
        super(settings, abCenterHelper);
    }

    @Override
    public String getName() {
        return AdConfigSource.DEFAULT.getValue();
    }

    @Override
    public AdConfigResult fetch(AbUserTagData tagData) throws Exception {
        String text = IOUtil.loadAbTestFromAssets(settings.getApplication(), settings.getConfigPath());
        AssetAdConfig config = AssetAdConfig.getFromJson(new JSONObject(text));
        ConfigValidator.validateAssetConfig(config);
        AbResult abResult = abCenterHelper.calculateAbResult(config.getAbTestParams(), tagData, null);
        abCenterHelper.excludeParam(abResult);
        return AdConfigResult.fromAsset(config, abResult, getName(), text);
    }
}
