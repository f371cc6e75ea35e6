// Stand-in for Google User Messaging Platform (com.google.android.ump), a consent service that cannot
// be had here. Consent is required in the EEA and the UK (by the device country) until a form
// was shown; showing a form gives consent for all purposes. See README "Stand-ins".
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds one status, UNKNOWN until requestConsentInfoUpdate sets it from the country and a stored
 * key; ConsentForm's consentGiven writes that key and sets OBTAINED. Unlike the real SDK, the
 * update asks no server and calls success synchronously.
 */
public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {UNKNOWN, NOT_REQUIRED, REQUIRED}

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB");
    private final SharedPreferences prefs;
    private final Context context;
    private int status = ConsentStatus.UNKNOWN;

    @SuppressWarnings("deprecation")
    ConsentInformation(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean inConsentRegion() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return CONSENT_REGION.contains(country.toUpperCase(Locale.US));
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        if (activity == null) {
            failure.onConsentInfoUpdateFailure(new FormError(1, "no activity"));
            return;
        }
        // Any value stored under the key counts as obtained; its content is never read.
        status = !inConsentRegion() ? ConsentStatus.NOT_REQUIRED
                : prefs.contains("IABTCF_PurposeConsents") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }

    void consentGiven() {
        prefs.edit().putString("IABTCF_PurposeConsents", "1111111111").apply();
        status = ConsentStatus.OBTAINED;
    }

    public int getConsentStatus() {
        return status;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status == ConsentStatus.UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
                : inConsentRegion() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** Ads may be requested once consent is not needed or was given. */
    public boolean canRequestAds() {
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }
}
