/*
 * Holds one network attachment of an ad unit: its app id, Platform and ad unit id, set once in the
 * constructor and only read afterwards; AdUnitInfo.findNetwork chooses among these by platform.
 */
package ads.core;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.AttachNetwork;

public class AttachedNetwork {
    private String appId;
    private String adUnitId;
    private Platform platform;

    public AttachedNetwork(String appId, Platform platform, String adUnitId) {
        this.appId = appId;
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    /**
     * Converts a config AttachNetwork, turning its network name into a Platform with
     * Platform.fromStr.
     */
    public static AttachedNetwork fromAttachNetwork(AttachNetwork network) {
        return new AttachedNetwork(network.getAppId(), Platform.fromStr(network.getNetworkName()), network.getAdUnitId());
    }


    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public Platform getPlatform() {
        return platform;
    }
}
