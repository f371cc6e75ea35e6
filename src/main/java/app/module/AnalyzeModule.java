/*
 * Bridges the game's analytics calls to GoogleAdIdProvider and guards two kinds of them. The
 * learnings id and uuid come back as an empty string until ModuleManager has run initModules.
 * sendEvent drops an event, with a warning, unless the user has agreed to the privacy policy.
 * initAnalytics is started from ModuleManager.initModulesRelyPrivacy.
 */
package app.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AppStatus;

import app.ui.GoogleAdIdProvider;

import analytics.AnalyticsEvent;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

import sdk.PrivacyManager;

public class AnalyzeModule {

    static void initAnalytics(Context context) {
        GoogleAdIdProvider.init(context);
    }

    public static String getLearningsId(Context context) {
        if (!ModuleManager.getInstance().isInitialized()) {
            Logger.warn("AnalyzeModule", "LearningsKit not init, forbid getLearningsId");
            // Returns an empty string, not null, while the manager's flag is false. initModules
            // sets that flag before it runs any module, so the gate opens even if a module fails.
            return "";
        }
        return GoogleAdIdProvider.getLearningsId(context);
    }

    public static String getAnalyticsSessionId() {
        return GoogleAdIdProvider.getAnalyticsSessionId();
    }

    public static int getAnalyticsStatus(Context context) {
        return GoogleAdIdProvider.getAnalyticsStatus(context);
    }

    public static String getUuid(Context context) {
        if (!ModuleManager.getInstance().isInitialized()) {
            Logger.warn("AnalyzeModule", "LearningsKit not init, forbid getUUID");
            return "";
        }
        return GoogleAdIdProvider.getUuid(context);
    }

    public static void notifyAnalyzeInit(ModuleConfig config) {
        final ModuleCallback callback = config.getCallback();

        Logger.info("AnalyzeModule", "onAnalyzeInitSuccess");
        // Success is reported unconditionally; nothing here checks that initAnalytics has run.
        if (callback != null) {
            callback.onAnalyzeInitSuccess();
        }
    }

    public static void sendEvent(@NonNull AnalyticsEvent event) {
        // Agreement is checked on each send, against the application held by AppStatus, so events
        // sent before agreement are lost rather than queued.
        if (PrivacyManager.isPrivacyAgreed(AppStatus.getInstance().getApplication())) {
            GoogleAdIdProvider.sendEvent(event);
        } else {
            Logger.warn("AnalyzeModule", "sendEvent before privacyPolicyAgreed, eventName="
                    + event.getEventName() + " will be dropped");
        }
    }

    public static void setUserProperty(@NonNull String key, String value) {
        GoogleAdIdProvider.setUserProperty(key, value);
    }

    public static void setUserPropertyOnce(@NonNull String key, String value) {
        GoogleAdIdProvider.setUserPropertyOnce(key, value);
    }
}
