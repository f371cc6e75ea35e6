// Stand-in for PubMatic OpenWrap's app info (see com.pubmatic.sdk.common.OpenWrapSDK).
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    public void setStoreURL(URL url) {
    }
}
