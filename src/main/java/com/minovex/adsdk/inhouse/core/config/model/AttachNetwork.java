/*
 * Holds an attached network's ad unit id, app id and network name, and its copy constructor copies
 * all three strings whatever deepCopy says.
 */
package com.minovex.adsdk.inhouse.core.config.model;

public class AttachNetwork {
    private String adUnitId;
    private String appId;
    private String networkName;

    public AttachNetwork(AttachNetwork copyTarget, boolean deepCopy) {
        this.adUnitId = copyTarget.adUnitId;
        this.appId = copyTarget.appId;
        this.networkName = copyTarget.networkName;
    }
}
