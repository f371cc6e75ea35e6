/*
 * Pairs an untyped ad object with its tracking context; destroy runs the subclass hook first, then
 * clears the ad, after which isValid reports false.
 */
package com.minovex.adsdk.common;

public class CosmoAdWrapper {

    private final TrackingContext trackingContext;
    private Object ad;

    public CosmoAdWrapper(TrackingContext trackingContext, Object ad) {
        this.trackingContext = trackingContext;
        this.ad = ad;
    }

    public final void destroy() {
        doDestroy();
        ad = null;
    }

    protected void doDestroy() {
    }

    public Object getAd() {
        return ad;
    }

    /**
     * Returns null instead of throwing when the ad is null, already destroyed, or not an instance
     * of clazz.
     */
    public <T> T getAdAs(Class<T> clazz) {
        if (clazz.isInstance(this.ad)) {
            return clazz.cast(this.ad);
        }
        return null;
    }

    public TrackingContext getTrackingContext() {
        return trackingContext;
    }

    public boolean isValid() {
        return getAd() != null;
    }
}
