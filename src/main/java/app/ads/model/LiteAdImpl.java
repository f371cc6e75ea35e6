/*
 * Gives a LiteAd view of an ad unit bound to a placement and position. populate copies the unit's
 * type, id type, platform, id, bid floor, payment network and cache time into fields. It wraps the
 * unit's currency, value and precision in an AdRevenueImpl and works out the expiry once through
 * AdExpireTimeCalculator. The creative id arrives separately through setCreativeId. The getters
 * only return fields, so before populate they yield null or zero.
 */
package app.ads.model;

import com.minovex.adsdk.inhouse.ads.AdRevenue;
import com.minovex.adsdk.inhouse.ads.LiteAd;
import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.core.cache.AdExpireTimeCalculator;
import com.minovex.adsdk.inhouse.core.config.model.AdUnit;

public class LiteAdImpl implements LiteAd {

    private String placementId;
    private String position;
    private AdType adType;
    private String idType;
    private Platform platform;
    private String adUnitId;
    private double bidFloor;
    private AdRevenue adRevenue;
    private long cachedSystemClockTime;
    private long adExpiredTime;
    private String creativeId;
    private String paymentNetwork;

    /**
     * Creates an empty instance; call populate before reading any getter that should reflect an ad
     * unit.
     */
    public LiteAdImpl() {

    }

    public void populate(String placementId, String position, AdUnit adUnit) {

        this.placementId = placementId;
        this.position = position;
        this.adType = adUnit.getAdTypeEnum();
        this.idType = adUnit.getIdType();
        this.platform = adUnit.getPlatform();
        this.adUnitId = adUnit.getAdUnitId();
        this.bidFloor = adUnit.getBidFloor();
        this.adRevenue = new AdRevenueImpl(
                adUnit.getCurrencyCode(),
                adUnit.getAdValue(),
                adUnit.getPrecisionType());
        this.cachedSystemClockTime = adUnit.getCachedTime();
        // The expiry is calculated once and stored as a number, so later changes to the unit do
        // not move it.
        this.adExpiredTime = new AdExpireTimeCalculator().calculate(adUnit);
        this.paymentNetwork = adUnit.getPaymentNetwork();
    }

    /**
     * populate never touches this field, so it stays null until set here, and a later populate
     * keeps the earlier value.
     */
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public long getAdExpiredTime() {
        return this.adExpiredTime;
    }

    @Override
    public AdRevenue getAdRevenue() {
        return this.adRevenue;
    }

    @Override
    public AdType getAdType() {
        return this.adType;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public double getBidFloor() {
        return this.bidFloor;
    }

    @Override
    public long getCachedSystemClockTime() {
        return this.cachedSystemClockTime;
    }

    @Override
    public String getCreativeId() {
        return this.creativeId;
    }

    @Override
    public String getIdType() {
        return this.idType;
    }

    @Override
    public String getPaymentNetwork() {
        return this.paymentNetwork;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public Platform getPlatform() {
        return this.platform;
    }

    @Override
    public String getPosition() {
        return this.position;
    }

}
