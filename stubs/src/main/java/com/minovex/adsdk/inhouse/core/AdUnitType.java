// Stand-in for the in-house ad engine's kinds of ad unit id (see com.minovex.adsdk.inhouse.LiteAdSDK):
// a unit's idType names one of these, or a network's own waterfall unit.
package com.minovex.adsdk.inhouse.core;

public enum AdUnitType {
    MEDIATION("mediation"), NETWORK_BIDDING("network_bidding");

    public final String value;

    AdUnitType(String value) {
        this.value = value;
    }
}
