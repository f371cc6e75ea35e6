// Stand-in for the AppLovin MAX SDK's configuration (see AppLovinSdk): the device's country.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{country=" + getCountryCode() + "}";
    }
}
