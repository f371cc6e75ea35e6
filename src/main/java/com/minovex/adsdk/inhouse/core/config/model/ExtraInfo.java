/*
 * Carries an SDK version and an ad session id. Its copy constructor copies both strings directly,
 * so the deepCopy flag changes nothing.
 */
package com.minovex.adsdk.inhouse.core.config.model;

public class ExtraInfo {
    /**
     * lib 版本号
     */
    private String sdkVersion;
    private String adSessionId;

    public ExtraInfo(ExtraInfo extraInfo, boolean deepCopy) {
        this.sdkVersion = extraInfo.sdkVersion;
        this.adSessionId = extraInfo.adSessionId;
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
