package configsource;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ads.context.AdRequestContext;
import ads.mixer.AdConfigSettings;

/**
 * One place an ad config can come from. fetch gives the validated config, null when the source has
 * none, or throws why it failed.
 */
public abstract class ConfigSource {
    protected final AdConfigSettings settings;
    protected final AbCenterHelper abCenterHelper;
    protected AdRequestContext requestContext;

    protected ConfigSource(AdConfigSettings settings, AbCenterHelper abCenterHelper) {
        this.settings = settings;
        this.abCenterHelper = abCenterHelper;
    }

    public ConfigSource withRequestContext(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    public abstract String getName();

    public abstract AdConfigResult fetch(AbUserTagData tagData) throws Throwable;
}
