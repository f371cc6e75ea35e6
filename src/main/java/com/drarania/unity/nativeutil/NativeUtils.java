/*
 * Answers Unity's device and environment queries and runs a few asynchronous actions. Those
 * actions report back through SendMessage, as a JSON object carrying the caller's id, a method
 * name and the content, sent to NativeUtilsMonoBehaviour.Callback so Unity can match each reply to
 * its request. The getters run synchronously on the caller's thread and read
 * UnityPlayer.currentActivity. WebView work is posted to the UI thread, and network work is moved
 * to a background thread through ThreadUtils2.
 */
package com.drarania.unity.nativeutil;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.drarania.unity.nativeutil.internal.DeviceUtils;
import com.drarania.unity.nativeutil.internal.NetworkUtils;
import com.unity3d.player.UnityPlayer;

import auth.core.ThreadUtils2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeUtils {
    /**
     * Lets exactly one caller win the compareAndSet, so the listener registration is scheduled at
     * most once per process, even when calls race.
     */
    private final static AtomicBoolean hasRegNetWorkListener = new AtomicBoolean(false);
    /**
     * Prefers the SIM country, returned unchanged, which TelephonyManager gives in lowercase.
     * Otherwise it falls back to the upper-cased locale country, so the casing depends on the
     * source, for example "us" against "US". Errors as well as exceptions are caught.
     */
    public static String getDeviceCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue;
            if (tm != null) {
                countryCodeValue = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(countryCodeValue))
                    return countryCodeValue;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static String getDeviceLanguage() {
        // Returns an upper-cased language code, for example "EN" for an English locale.
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getPrivateDataPath() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(UnityPlayer.currentActivity);
    }

    public static String getOsHardwareModel() {
        return DeviceUtils.getOsHardwareModel();
    }

    public static String getNetworkStatus() {
        Activity context = UnityPlayer.currentActivity;
        try {
            // Returns null instead of throwing when NetworkUtils fails.
            return NetworkUtils.getNetworkType(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getWebViewUA() {
        Activity context = UnityPlayer.currentActivity;
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            e.printStackTrace();
            // The fallback constructs a WebView, which needs the UI thread; this is why the public
            // callers post this method through runOnUiThread.
            return new WebView(context).getSettings().getUserAgentString();
        }
    }

    public static void getWebViewUA(final int id) {
        runOnUiThread(() -> SendMessage("OnGetWebViewUserAgent", id, getWebViewUA()));
    }

    /**
     * The user agent is read on the UI thread, then the GET runs in the background. The response
     * is closed without being read, and failures are only printed, so Unity gets no reply.
     */
    public static void requestURLWithUA(final String url) {
        runOnUiThread(() -> {
            String userAgent = getWebViewUA();
            final Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            ThreadUtils2.runInBackground(() -> {
                try {
                    NetworkUtils.doOkHttpGet(url, headers, null).close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
        });
    }

    public static void registerNetworkListener() {
        // Once the flag is set, later calls return immediately, whatever the outcome of the
        // background registration.
        if (hasRegNetWorkListener.compareAndSet(false, true)) {
            ThreadUtils2.runInBackground(() -> NetworkUtils.registerNetworkListener(UnityPlayer.currentActivity.getApplicationContext()));
        }
    }

    private static void runOnUiThread(final Runnable action) {
        UnityPlayer.currentActivity.runOnUiThread(action);
    }

    /**
     * Runs on the caller's thread and always answers with OnReviewComplete. "0" means the flow
     * finished, whatever the user did; "1" means the review-info request failed; "2" means
     * creating the request threw.
     */
    public static void showRateActivity(final int id) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished; completion is reported whatever the result.
                        SendMessage("OnReviewComplete", id, "0");
                    });
                } else {
                    // Requesting the review flow failed.
                    SendMessage("OnReviewComplete", id, "1");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SendMessage("OnReviewComplete", id, "2");
        }
    }

    /**
     * For example, SendMessage("OnReviewComplete", 7, "0") sends
     * {"NativeUtils_id":7,"NativeUtils_method":"OnReviewComplete","NativeUtils_content":"0"}; the
     * keys are in HashMap order.
     */
    private static void SendMessage(String method, int id, String content) {
        Map<String, Object> dict = new HashMap<>();
        dict.put("NativeUtils_id", id);
        dict.put("NativeUtils_method", method);
        dict.put("NativeUtils_content", content);
        UnityPlayer.UnitySendMessage("NativeUtilsMonoBehaviour", "Callback", new JSONObject(dict).toString());
    }

}
