// Stand-in for the AppLovin MAX SDK, an ad service that cannot be had here. Its network serves
// the demand given to addDemand: a unit with demand fills with an ad worth that revenue, others
// answer no fill. Callbacks come on the main thread, as the SDK's do. See README "Stand-ins".
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdk {
    private static final Map<String, Double> demand = new ConcurrentHashMap<>();
    private static AppLovinSdk instance;
    private static Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
            AppLovinSdk.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The stand-in network's demand: a unit and what one impression of it pays, in USD. */
    public static void addDemand(String adUnitId, double revenue) {
        demand.put(adUnitId, revenue);
    }

    /** The revenue of a unit's ad; null when the network has no demand for it. */
    public static Double demandFor(String adUnitId) {
        return demand.get(adUnitId);
    }

    public static Context context() {
        return context;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        post(() -> listener.onSdkInitialized(configuration));
    }

    /** The mediation debugger is a screen of the SDK; here it is only announced. */
    public void showMediationDebugger() {
        System.out.println("AppLovin mediation debugger opened");
    }
}
