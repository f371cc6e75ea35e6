/*
 * Holds an ad's revenue as a currency code, an amount and a precision type, all fixed at
 * construction and read back through the AdRevenue getters.
 */
package app.ads.model;

import com.minovex.adsdk.inhouse.ads.AdRevenue;

public class AdRevenueImpl implements AdRevenue {

    private String currencyCode = "";
    private double value = 0;
    private int precisionType = 0;

    /**
     * Keeps the field initializers, so the value and the precision type both read as zero.
     */
    public AdRevenueImpl() {
    }

    public AdRevenueImpl(String currencyCode, double value, int precisionType) {
        this.currencyCode = currencyCode;
        this.value = value;
        this.precisionType = precisionType;
    }

    @Override
    public String getCurrencyCode() {
        return this.currencyCode;
    }

    @Override
    public int getPrecisionType() {
        return this.precisionType;
    }

    @Override
    public double getValue() {
        return this.value;
    }

}
