// Stand-in for Google User Messaging Platform (com.google.android.ump), a consent service that cannot
// be had here. Consent is required in the EEA and the UK (by the device country) until a form
// was shown; showing a form gives consent for all purposes. See README "Stand-ins".
package com.google.android.ump;

import android.app.Activity;

/** A form shown over an activity; its dismissal gives consent, or an error without a usable activity. */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError(3, "no activity to show the form on"));
            return;
        }
        information.consentGiven();
        listener.onConsentFormDismissed(null);
    }
}
