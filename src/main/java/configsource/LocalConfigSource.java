package configsource;

import com.drarania.abcenter.AbCenterHelper;

import ads.mixer.AdConfigSettings;
import context.AdConfigSource;

/** Force-local debug mode: the shipped config alone, never the server. */
public class LocalConfigSource extends DefaultConfigSource {
    public LocalConfigSource(AdConfigSettings settings, AbCenterHelper abCenterHelper) {
        super(settings, abCenterHelper);
    }

    @Override
    public String getName() {
        return AdConfigSource.LOCAL.getValue();
    }
}
