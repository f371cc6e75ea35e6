package configsource;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
        String text;
        try (InputStream in = settings.getApplication().getAssets().open(settings.getConfigPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            text = out.toString("UTF-8");
        }
        AssetAdConfig config = AssetAdConfig.getFromJson(new JSONObject(text));
        ConfigValidator.validateAssetConfig(config);
        AbResult abResult = abCenterHelper.calculateAbResult(config.getAbTestParams(), tagData, null);
        abCenterHelper.excludeParam(abResult);
        return AdConfigResult.fromAsset(config, abResult, getName(), text);
    }
}
