/*
 * Sends a "last_activity" report for a user's luid to a tracking endpoint and retries failures
 * with exponential backoff. request() hops onto TaskExecutor, which checks the data and hands the
 * blocking HTTP call to NetworkExecutor. A null body, a non-success response or an exception posts
 * a retry to the main looper, where the retry counters and currentLuid live. onLuidChanged clears
 * pending main-looper work, resets the counters and records the new luid, so that later retries
 * for an older luid are dropped.
 */
package user.behavior;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import data.UserBehaviorData;

import http.HttpClientProvider;

import java.util.concurrent.TimeUnit;

import nt.b0_2;
import nt.c0_2;
import nt.d0_2;
import nt.e0_2;
import nt.x_2;
import nt.z_2;

import org.json.JSONObject;

import util.LogUtils;
import util.TaskExecutor;

public class HermesTracker {
    private z_2 httpClient;
    private static volatile HermesTracker instance;
    /**
     * Both counters change only on the main looper, rising together in scheduleRetry and reset in
     * onLuidChanged. backoffCount drives the delay exponent, and retryCount caps the number of
     * retries.
     */
    private int backoffCount = 0;
    private int retryCount = 0;
    // Luid of the latest onLuidChanged; read and written only on the main looper.
    private String currentLuid;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HermesTracker() {
        bu.a_2 logger = new bu.a_2(s -> LogUtils.log("user behavior HttpLog: " + s));
        logger.d(bu.a_2.a_3.BASIC);

        httpClient = HttpClientProvider.newBuilder()
                .a(logger)
                .R(true)
                .f(10, TimeUnit.SECONDS)
                .Q(10, TimeUnit.SECONDS)
                .S(10, TimeUnit.SECONDS)
                .c();
    }

    /**
     * Double-checked locking on the volatile field ensures only one instance is built even if the
     * first calls race.
     */
    public static HermesTracker getInstance() {
        if (instance == null) {
            synchronized (HermesTracker.class) {
                if (instance == null) {
                    instance = new HermesTracker();
                }
            }
        }
        return instance;
    }

    private void sendTrackingRequest(UserBehaviorData request) {
        JSONObject json = new JSONObject();

        try {
            // Seconds since the epoch, truncated to int.
            int currentTimestamp = (int) (System.currentTimeMillis() / 1000);

            json.put("scope", "hermes");
            json.put("type", "last_activity");
            json.put("production_id", request.getProductionId());
            json.put("luid", request.getLuid());
            json.put("last_activity_time", currentTimestamp);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        String szParams = json.toString();

        c0_2 formBody = c0_2.create(
                x_2.g("application/json; charset=utf-8"),
                szParams
        );

        b0_2 requestOrder;
        requestOrder = new b0_2
                .a_2()
                .i(formBody)
                .a("sdk_version", request.getSdkVersion())
                .a("User-Agent",
                        "android"
                                + "/" + Build.VERSION.SDK_INT
                                + " " + request.getAppId()
                                + "/" + request.getAppVersion()
                )
                .m("https://tracking.example/track/v1/push-received")
                .b();

        try {
            // execute blocks, which is why this method is only reached through NetworkExecutor
            // rather than the main thread.
            d0_2 jResult = httpClient.a(requestOrder).execute();
            e0_2 responseBody = jResult.m();
            if(responseBody == null) {
                LogUtils.log("user behavior request fail : body is null");
                // Retries go through the main handler so the counters and the luid check are never
                // touched from the network thread.
                postScheduleRetry(request);
                return;
            }
            if (jResult.isSuccessful()) {
                LogUtils.log("user behavior request successful :" + responseBody.string());
            } else {
                LogUtils.log("user behavior request fail :" + responseBody.string());
                postScheduleRetry(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("user behavior request error :" + e.getMessage());
            postScheduleRetry(request);
        }
    }

    private void enqueueRequest(UserBehaviorData request) {
        LogUtils.log("user behavior request start");
        if(request == null) {
            LogUtils.log("user behavior request fail request data is null");
            return;
        }

        // An empty luid is dropped without any retry, since nothing could identify the user.
        if(TextUtils.isEmpty(request.getLuid())) {
            LogUtils.log("user behavior request fail, luid is empty");
            return;
        }

        UserBehaviorData finalRequest_ = request;
        NetworkExecutor.execute(() -> HermesTracker.this.sendTrackingRequest(finalRequest_));
    }

    private void retryRequest(UserBehaviorData request) {
        LogUtils.log("user behavior retryRequest");
        // The luid may have changed during the backoff delay, so staleness is checked again before
        // the full request path restarts.
        if (isStale(request)) {
            return;
        }
        request(request);
    }

    private void scheduleRetry(UserBehaviorData request) {
        if (isStale(request)) {
            LogUtils.log("user behavior retryRequest skip , luid has changed");
            return;
        }
        // At most five retries per luid. The delays are 2^backoffCount seconds: 2000, 4000, 8000,
        // 16000 and 32000 ms for the first to fifth.
        if(retryCount >= 5) {
            LogUtils.log("user behavior retryRequest skip , retry count has been max retry count");
            return;
        }
        retryCount++;
        backoffCount++;
        int delay = (int) Math.pow(2, backoffCount) * 1000;
        mainHandler.postDelayed(() -> HermesTracker.this.retryRequest(request), delay);
    }

    private boolean isStale(UserBehaviorData request) {
        // While currentLuid is null (onLuidChanged never ran, or got null), no request counts as
        // stale.
        return currentLuid != null && !TextUtils.equals(currentLuid, request.getLuid());
    }

    private void postScheduleRetry(UserBehaviorData request) {
        mainHandler.post(() -> scheduleRetry(request));
    }

    public void request(UserBehaviorData request) {
        TaskExecutor.execute(() -> HermesTracker.this.enqueueRequest(request));
    }

    public void onLuidChanged(UserBehaviorData request) {
        LogUtils.log("user behavior request for luid change");
        // Reset the retry state for the new luid
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(() -> {
            backoffCount = 0;
            retryCount = 0;
            // A null request leaves currentLuid null, which turns off staleness checks; the
            // request(null) that follows is logged and dropped in enqueueRequest.
            currentLuid = request == null ? null : request.getLuid();
        });
        request(request);
    }
}
