/*
 * Describes one ad unit: its id, bid floor, ad type, id type, request and payment networks, price
 * and value figures, cache bookkeeping, next-bid data and attached networks. Several getters
 * interpret the raw strings. The ad type becomes an AdType, the trimmed request network becomes a
 * Platform, and idType sorts the unit into mediation, network bidding, or a plain network ad. The
 * setters change price, value, creative, currency, precision and cache fields after construction.
 * updatePrice keeps the ad value tied to the price, but only for network ads.
 */
package com.minovex.adsdk.inhouse.core.config.model;

import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.core.AdUnitType;
import com.minovex.adsdk.inhouse.core.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告单元
 */
public class AdUnit {
    private String adUnitId;
    private double bidFloor;
    private String adType;
    private String idType;
    /**
     * 请求广告时候使用的网络源
     */
    private String requestNetwork;
    /**
     * 付款网络
     */
    private String paymentNetwork;
    /**
     * 价格
     */
    private double price;
    /**
     * 千次展示收益
     */
    private double ecpm;
    /**
     * 创意ID
     */
    private String creativeId;
    /**
     * 广告价值量
     */
    private double adValue;
    /**
     * 货币code
     */
    private String currencyCode;

    /**
     * 广告价值精度
     */
    private int precisionType;

    /**
     * 广告进入缓存的时间
     */
    private long cachedTime;

    /**
     * next network
     */
    private String nextNetwork;

    /**
     * next price
     */
    private double nextPrice;

    /**
     * the ad id which is stored in cache
     */
    private String cacheId;

    private List<AttachNetwork> attachNetwork;

    /**
     * copyTarget must be non-null. Every scalar and string field is always copied, and only
     * attachNetwork depends on deepCopy.
     */
    public AdUnit(AdUnit copyTarget, boolean deepCopy) {
        this.adUnitId = copyTarget.adUnitId;
        this.bidFloor = copyTarget.bidFloor;
        this.adType = copyTarget.adType;
        this.idType = copyTarget.idType;
        this.requestNetwork = copyTarget.requestNetwork;
        this.paymentNetwork = copyTarget.paymentNetwork;
        this.price = copyTarget.price;
        this.ecpm = copyTarget.ecpm;
        this.creativeId = copyTarget.creativeId;
        this.adValue = copyTarget.adValue;
        this.currencyCode = copyTarget.currencyCode;
        this.precisionType = copyTarget.precisionType;
        this.cachedTime = copyTarget.cachedTime;
        this.nextNetwork = copyTarget.nextNetwork;
        this.nextPrice = copyTarget.nextPrice;
        this.cacheId = copyTarget.cacheId;
        if (deepCopy) {
            // A null attached-network list stays null, and each entry in a non-null list is
            // rebuilt through its own copy constructor.
            if (copyTarget.attachNetwork != null) {
                this.attachNetwork = new ArrayList<>();
                for (AttachNetwork network : copyTarget.attachNetwork) {
                    this.attachNetwork.add(new AttachNetwork(network, true));
                }
            }
        } else {
            // Shared by reference, so changes to the list through either unit are seen by both.
            this.attachNetwork = copyTarget.attachNetwork;
        }
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Passes the raw adType to AdType.fromValue without trimming, unlike the unit id and request
     * network getters.
     */
    public AdType getAdTypeEnum() {
        return AdType.fromValue(adType);
    }

    public String getAdUnitId() {
        // Only the returned value is trimmed; the stored field is left as it is. For example, "
        // 123 " comes back as "123", and null stays null.
        return adUnitId != null ? adUnitId.trim() : null;
    }

    public double getAdValue() {
        return adValue;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public String getCacheId() {
        return cacheId;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getIdType() {
        return idType;
    }

    public String getPaymentNetwork() {
        return paymentNetwork;
    }

    public Platform getPlatform() {
        // Uses the trimmed request network, so surrounding spaces do not change which Platform is
        // looked up.
        return Platform.fromValue(getRequestNetwork());
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public double getPrice() {
        return price;
    }

    public String getRequestNetwork() {
        return requestNetwork != null ? requestNetwork.trim() : null;
    }

    public boolean isMediation() {
        // The constant is on the left of equals, so a null idType gives false instead of throwing.
        return AdUnitType.MEDIATION.value.equals(idType);
    }

    public boolean isNetworkBidding() {
        return AdUnitType.NETWORK_BIDDING.value.equals(idType);
    }

    public boolean isNetworkAd() {
        // Any idType that matches neither constant, including null or an unknown string, counts as
        // a network ad.
        return !isMediation() && !isNetworkBidding();
    }

    public void setAdValue(double adValue) {
        this.adValue = adValue;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPrecisionType(int precisionType) {
        this.precisionType = precisionType;
    }

    /**
     * Sets only the price; adValue is left as it was, unlike updatePrice.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Always stores the price. For network ads it also sets adValue to price / 1000, so 2.5 gives
     * 0.0025. For mediation or bidding units, adValue keeps its old value.
     */
    public void updatePrice(double price) {
        setPrice(price);
        if (isNetworkAd()) {
            setAdValue(price / 1000d);
        }
    }
}
