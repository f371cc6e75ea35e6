// Stand-in for the in-house ad engine's app open ad (see com.minovex.adsdk.inhouse.LiteAdSDK).
package impl;

import com.minovex.adsdk.inhouse.core.AdType;

public class AppOpenAdImpl extends AdImpl {
    public AppOpenAdImpl(String pid) {
        super(pid, AdType.APP_OPEN);
    }
}
