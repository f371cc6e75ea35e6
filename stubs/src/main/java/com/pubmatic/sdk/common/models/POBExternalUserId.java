// Stand-in for PubMatic OpenWrap's external user id (see com.pubmatic.sdk.common.OpenWrapSDK).
package com.pubmatic.sdk.common.models;

public class POBExternalUserId {
    public POBExternalUserId(String source, String id) {
    }

    public void setAtype(int atype) {
    }
}
