package cd;

import java.util.List;

/** The ad units to load ahead of their first show. */
public class PreloadConfig {
    private final List<String> adUnitIds;

    public PreloadConfig(List<String> adUnitIds) {
        this.adUnitIds = adUnitIds;
    }

    public List<String> getAdUnitIds() {
        return adUnitIds;
    }
}
