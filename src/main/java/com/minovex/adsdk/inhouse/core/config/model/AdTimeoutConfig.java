/*
 * Pairs an auction timeout and a load timeout as private int fields.
 */
package com.minovex.adsdk.inhouse.core.config.model;

public class AdTimeoutConfig {
    private int auction;
    private int load;
}
