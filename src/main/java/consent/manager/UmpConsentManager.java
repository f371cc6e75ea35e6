/*
 * Runs the consent flow through the User Messaging Platform SDK. checkCmp reports at once whether
 * ads may be requested, then queues a consent-info request behind a gate that setFinishCallback
 * opens. If the update returns REQUIRED, the form is loaded and shown, or put off to the next
 * resumed activity when none is usable. Every other result, failure or dismissal goes straight to
 * the final check. That check calls onAllowed when ads may be requested, then fires and clears the
 * finish callback. init must run first, because it sets consentInformation.
 */
package consent.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

import analytics.EventTracker;
import logging.Logger;

public class UmpConsentManager {
    /**
     * Set by init; isPrivacyOptionsRequired returns false while it is still null.
     */
    private volatile ConsentInformation consentInformation;
    private Context appContext;
    private ConsentRequestParameters consentParams;
    /**
     * Fired once by the first final check, then cleared.
     */
    private FinishCallback finishCallback;

    static void showConsentFormStatic(UmpConsentManager manager, Activity activity, ConsentForm consentForm, ShowCallback callback) {
        manager.showConsentForm(activity, consentForm, callback);
    }

    private boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * onAllowed can run twice for a single checkCmp call. For example, with consent already
     * stored, it runs once in the immediate check and again after the update, and only the second
     * run also fires the finish callback.
     */
    private void checkToInitAds(boolean isPreviousResult, @NonNull ShowCallback callback) {
        boolean isInitAds = canRequestAds();
        Logger.log("UMPManager", "checkToInitADSDK canRequestAds: " + isInitAds);
        if (isInitAds) {
            callback.onAllowed();
        }

        // Only final checks pass true; clearing the callback makes it fire at most once.
        if (isPreviousResult) {
            if (finishCallback != null) {
                finishCallback.onFinish();
                finishCallback = null;
            }
        }
    }

    public static UmpConsentManager getInstance() {
        return Holder.getInstance();
    }

    private void onConsentInfoReady(@NonNull ShowCallback callback) {
        Logger.log("UMPManager", "checkCMP onConsentInfoUpdateSuccess");
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) { // 需要弹窗
            loadConsentForm(callback);
        } else {
            checkToInitAds(true, callback);
        }
    }

    private void onConsentInfoFailed(@NonNull ShowCallback callback, FormError error) {
        if (error != null) {
            Logger.log("UMPManager", "checkCMP onConsentInfoUpdateFailure, errorCode=" + error.getErrorCode() + " ,errorMsg=" + error.getMessage());
        } else {
            Logger.log("UMPManager", "checkCMP onConsentInfoUpdateFailure");
        }
        // A failed update still reaches the final check, so a waiting finish callback is not left
        // hanging.
        checkToInitAds(true, callback);
    }

    private void requestConsentInfo(@NonNull ShowCallback callback) {
        Logger.log("UMPManager", "start checkCMP");
        new EventTracker.Builder("ump_consent_info_request_start").build().report();
        // The request is tied to the current valid activity, and default parameters are built when
        // none have been set.
        consentInformation.requestConsentInfoUpdate(
                AppStatus.getInstance().getCurrentValidActivity(),
                consentParams == null ? new ConsentRequestParameters.Builder().build() : consentParams,
                () -> onConsentInfoReady(callback),
                error -> onConsentInfoFailed(callback, error));
    }

    private void onConsentFormLoaded(@NonNull ShowCallback callback, ConsentForm consentForm) {
        Logger.log("UMPManager", "loadCPMConsentForm onConsentFormLoadSuccess");
        Activity activity = AppStatus.getInstance().getCurrentValidActivity();
        // Showing on a finishing or destroyed activity is avoided; in that case the form waits for
        // the next resumed activity instead.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            showConsentForm(activity, consentForm, callback);
        } else {
            AppStatus.getInstance().addAppStatusListener(new ResumeListener(this, consentForm, callback));
        }
    }

    private void onConsentFormLoadFailed(@NonNull ShowCallback callback, FormError error) {
        if (error != null) {
            Logger.log("UMPManager", "loadCPMConsentForm onConsentFormLoadFailure, errorCode=" + error.getErrorCode() + " ,errorMsg=" + error.getMessage());
        } else {
            Logger.log("UMPManager", "loadCPMConsentForm onConsentFormLoadFailure");
        }
        checkToInitAds(true, callback);
    }

    private void onPrivacyFormDismissed(Activity activity, ErrorCallback errorCallback, FormError error) {
        if (error != null) {
            Logger.log("UMPManager", "showCMPUi onConsentFormDismissed, errorCode=" + error.getErrorCode() + " ,errorMsg=" + error.getMessage());
        } else {
            Logger.log("UMPManager", "showCMPUi onConsentFormDismissed");
        }
        Logger.log("UMPManager", "showCMPUi canRequestAds: " + UmpConsentManager.getInstance().canRequestAds());
        Logger.log("UMPManager", "showCMPUi isPrivacyOptionsRequired: " + UmpConsentManager.getInstance().isPrivacyOptionsRequired());
        if (error == null) {
            trackEvent(activity, "ump_privacy_form_show_success");
        } else {
            errorCallback.onError();
        }
    }

    private void onConsentFormDismissed(Activity activity, ShowCallback callback, FormError error) {
        if (error != null) {
            Logger.log("UMPManager", "showCPMConsentForm onConsentFormDismissed, errorCode=" + error.getErrorCode() + " ,errorMsg=" + error.getMessage());
        } else {
            Logger.log("UMPManager", "showCPMConsentForm onConsentFormDismissed");
        }
        // The success event needs an error-free dismissal, but the final check runs either way.
        if (error == null) {
            trackEvent(activity, "ump_consent_form_show_success");
        }
        checkToInitAds(true, callback);
    }

    private void loadConsentForm(@NonNull ShowCallback callback) {
        Logger.log("UMPManager", "loadCPMConsentForm");
        new EventTracker.Builder("ump_consent_form_load_start").build().report();
        UserMessagingPlatform.loadConsentForm(
                appContext,
                consentForm -> onConsentFormLoaded(callback, consentForm),
                error -> onConsentFormLoadFailed(callback, error));
    }

    /**
     * Attaches the stored IAB TCF purpose-consents string, read through SharedProxy, as the
     * "purpose" parameter; it is empty when nothing is stored.
     */
    private void trackEvent(Context context, String eventName) {
        Bundle bundle = new Bundle();
        SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(context);
        String purpose = sharedProxy.getString("IABTCF_PurposeConsents", "");
        bundle.putString("purpose", purpose);
        new EventTracker.Builder(eventName).withParams(bundle).build().report();
    }

    private void showConsentForm(@NonNull Activity activity, @NonNull ConsentForm consentForm, @NonNull ShowCallback callback) {
        Logger.log("UMPManager", "showCPMConsentForm");
        new EventTracker.Builder("ump_consent_form_try_show").build().report();
        consentForm.show(activity, error -> onConsentFormDismissed(activity, callback, error));
    }

    /**
     * Storing the callback and then marking the gate done runs any queued consent request. Before
     * this call, checkCmp only queues the request; after it, requests run at once. Calling it
     * again replaces the callback, but the gate is already open.
     */
    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        TaskDispatcher.getInstance2().markDone("task_key_check_cmp");
    }

    public boolean isPrivacyOptionsRequired() {
        if (consentInformation == null) {
            return false;
        }
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
        consentInformation = UserMessagingPlatform.getConsentInformation(appContext);
    }

    public void checkCmp(@NonNull ShowCallback callback) {
        // Passing false means this immediate check can call onAllowed but can never fire the
        // finish callback.
        checkToInitAds(false, callback);
        TaskDispatcher.getInstance2().addTask("task_key_check_cmp", () -> requestConsentInfo(callback));
    }

    public void showPrivacyOptionsForm(@NonNull Activity activity, @NonNull ErrorCallback errorCallback) {
        Logger.log("UMPManager", "showCMPUi");
        new EventTracker.Builder("ump_privacy_form_try_show").build().report();
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity, error -> onPrivacyFormDismissed(activity, errorCallback, error));
    }

    public interface ErrorCallback {
        void onError();
    }

    public interface ShowCallback {
        void onAllowed();
    }

    public interface FinishCallback {
        void onFinish();
    }

    private UmpConsentManager() {

    }

    private static class Holder {
        private static final UmpConsentManager instance = new UmpConsentManager();

        static UmpConsentManager getInstance() {
            return instance;
        }
    }

    /**
     * No-op listener, so subclasses such as ResumeListener override only the events they need.
     */
    public static class AppStatusAdapter implements AppStatus.AppStatusListener {

        @Override
        public void onActivityCreated(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onBackToForeground() {

        }

        @Override
        public void onBackground() {

        }
    }
}
