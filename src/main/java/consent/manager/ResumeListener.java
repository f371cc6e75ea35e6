/*
 * One-shot listener: on the next activity resume it shows the held consent form on that activity
 * through the manager, then unregisters itself. UmpConsentManager registers it when a form loads
 * while no usable activity is available.
 */
package consent.manager;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.minovex.adsdk.common.AppStatus;

class ResumeListener extends UmpConsentManager.AppStatusAdapter {
    final UmpConsentManager manager;
    final ConsentForm form;
    final UmpConsentManager.ShowCallback callback;

    ResumeListener(UmpConsentManager manager, ConsentForm form, UmpConsentManager.ShowCallback callback) {
        this.manager = manager;
        this.form = form;
        this.callback = callback;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        UmpConsentManager.showConsentFormStatic(manager, activity, form, callback);
        // Removing the listener after the first resume keeps later resumes from showing the form
        // again.
        AppStatus.getInstance().removeAppStatusListener(this);
    }
}
