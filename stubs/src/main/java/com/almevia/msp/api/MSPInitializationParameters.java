// Stand-in for the MSP ad SDK's init parameters (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

import java.util.Map;

public interface MSPInitializationParameters {
    int getAppId();

    int getOrgId();

    String getConsentString();

    boolean hasUserConsent();

    String getNovaServerApiHost();

    String getPrebidHostUrl();

    String getPrebidAPIKey();

    boolean isDoNotSell();

    boolean isAgeRestrictedUser();

    boolean isInTestMode();

    Map<String, Object> getParameters();

    String getMesHostUrl();

    class DefaultImpls {
        public static String getNovaServerApiHost(MSPInitializationParameters parameters) {
            return "";
        }

        public static String getMesHostUrl(MSPInitializationParameters parameters) {
            return "";
        }
    }
}
