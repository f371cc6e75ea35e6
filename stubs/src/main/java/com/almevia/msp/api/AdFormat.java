// Stand-in for the MSP ad SDK's formats (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

public enum AdFormat {INTERSTITIAL, MULTI_FORMAT}
