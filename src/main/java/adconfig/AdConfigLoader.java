/*
 * Fetches ad source configuration for one product by POSTing a JSON body to a strategies endpoint
 * and reading the reply. The constructor fixes the HTTP client, the request context and the
 * endpoint URL. fetchConfig refuses to run while the app is in the background. It then builds the
 * body from the user tags, from buildTraceInfo and from buildUserAdInfo, and sends it
 * synchronously, so the calling thread blocks until the reply arrives. A successful reply first
 * goes to the optional AdConfigCallback, then its status code decides whether data is returned, a
 * no-update exception is thrown or an IOException is thrown.
 */
package adconfig;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.unity.nativeutil.internal.DeviceUtils;
import com.drarania.unity.nativeutil.internal.NetworkUtils;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.AppStatus;

import java.io.IOException;
import java.util.TimeZone;
import java.util.UUID;


import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.util.AppInfoUtils;
import app.util.ClientIdUtils;
import app.util.MediaSourceChecker;
import app.util.TimeFormatter;

import ads.tracking2.AdCacheManager;
import ads.tracking2.AdShowHistory;

import ads.core.AdManager;
import ads.core.DeviceStatusProvider;
import ads.core.SessionManager;

import ads.context.AdSdkContext;
import ads.context.AdRequestContext;

import ads.mixer.AdConfigSettings;

import debug.DebugSettings;

import network.http.HttpClientFactory;

import adconfig.AdConfigExceptions.AppInBackgroundException;
import adconfig.AdConfigExceptions.NoUpdateException;

/**
 * AdConfig 配置加载器。
 * 负责通过 HTTP 请求获取广告配置信息。
 */
public class AdConfigLoader {
    /**
     * Resolves to "ADSDK_AdConfigLoader".
     */
    private final String TAG = "ADSDK_" + AdConfigLoader.class.getSimpleName();

    /**
     * AdConfig 请求的广告类型
     */
    public enum AdConfigType {
        /**
         * 获取 banner 广告源配置
         */
        CONFIG_TYPE_BANNER("banner"),

        /**
         * 获取 interstitial 广告源配置
         */
        CONFIG_TYPE_INTERSTITIAL("interstitial"),

        /**
         * 获取 rewarded 广告源配置
         */
        CONFIG_TYPE_REWARDED("reward"),

        /**
         * 获取所有广告源配置
         */
        CONFIG_TYPE_ALL("all");

        ;

        /**
         * The string sent as "needAdType" in userAdInfo.
         */
        private final String value;

        AdConfigType(String value) {
            this.value = value;
        }

        /**
         * 从 AdType 转换为 AdConfigType
         *
         * @param adType AdType 广告类型
         * @return AdConfigType 对应的配置类型
         */
        public static AdConfigType fromAdType(AdType adType) {
            // Any AdType other than the three listed maps to CONFIG_TYPE_ALL. Because this is a
            // switch on an enum, a null adType throws NullPointerException.
            switch (adType) {
                case BANNER:
                    return CONFIG_TYPE_BANNER;
                case INTERSTITIAL:
                    return CONFIG_TYPE_INTERSTITIAL;
                case REWARDED:
                    return CONFIG_TYPE_REWARDED;
                default:
                    return CONFIG_TYPE_ALL;
            }
        }

        public String getValue() {
            return value;
        }
    }

    private final OkHttpClient httpClient;
    private final AdRequestContext requestContext;
    private final String strategiesUrl;
    private final String productId;

    /**
     * 构造器
     *
     * @param adConfigSettings AdConfig 配置
     */
    public AdConfigLoader(AdConfigSettings adConfigSettings, @NotNull AdRequestContext requestContext) {
        // The client is built from the same request context that supplies trace id, init source
        // and config type.
        httpClient = HttpClientFactory.buildClient(requestContext);
        this.requestContext = requestContext;
        // The test or production choice applies only when the debug stage-server flag is off,
        // because that flag overrides both hosts.
        String baseUrl = adConfigSettings.isTestEnv()
                ? "https://api-test.service.example"
                : "https://api.service.example";
        productId = adConfigSettings.getProductId();
        // The path keeps the "production" segment on every host. For product id "p1" on production
        // this gives base + "/adconfig/v7.1/production/p1/strategies".
        strategiesUrl = (DebugSettings.getInstance().useStageServer() ? "https://api-stage.service.example" : baseUrl)
                + "/adconfig/v7.1/production/"
                + adConfigSettings.getProductId() + "/strategies";
    }

    /**
     * 构建请求链路追踪信息
     *
     * @return JSONObject，包含请求链路追踪信息
     */
    private JSONObject buildTraceInfo() {
        JSONObject traceInfo = new JSONObject();
        // A failure while filling returns the object with only the keys put so far.
        try {
            // generate trace id
            String traceId = UUID.randomUUID().toString();
            // Reuses the context's trace id when the context is non-null and the id is non-empty,
            // otherwise the fresh random UUID, so every request carries some id.
            traceInfo.put("requestTraceId",
                    this.requestContext != null && !TextUtils.isEmpty(this.requestContext.getRequestTraceId())
                            ? this.requestContext.getRequestTraceId() : traceId
            );
            // Links this request to the trace id of the previous server reply held by AdManager.
            traceInfo.put("lastResponseTraceId", AdManager.getInstance().getLastResponseTraceId());
        } catch (Throwable ignore) {
        }
        return traceInfo;
    }

    /**
     * 构建用户广告行为信息
     * @return JSONObject，包含用户广告行为信息
     */
    private JSONObject buildUserAdInfo(String productId,
                                       AdConfigType configType,
                                       Context context) {
        JSONObject traceInfo = new JSONObject();
        // Any throw stops filling, so the keys before it are still sent. For example, if the GAID
        // lookup fails, only sessionId, ts, timezone, clientTime and platform remain.
        try {
            long now = System.currentTimeMillis();
            traceInfo.put("sessionId", SessionManager.getInstance().getSessionId());
            // ts is epoch milliseconds as a string, and clientTime formats the same instant, so
            // both describe one moment.
            traceInfo.put("ts", String.valueOf(now));
            traceInfo.put("timezone", TimeZone.getDefault().getID());
            traceInfo.put("clientTime", TimeFormatter.format(now));
            traceInfo.put("platform", "android");
            traceInfo.put("deviceAdvertisingId", AdGaid.getInstance().getGaid(context));
            traceInfo.put("app", context.getPackageName());
            traceInfo.put("deviceResolution", ClientIdUtils.getDeviceResolution(context));
            traceInfo.put("networkStatus", NetworkUtils.getNetworkType(context));
            traceInfo.put("luid", ClientIdUtils.getLxUid(context));
            traceInfo.put("learningsId", ClientIdUtils.getPlatformUid(context));
            traceInfo.put("productId", productId);
            traceInfo.put("deviceOsHardwareModel", DeviceUtils.getOsHardwareModel());
            traceInfo.put("needAdType", configType.getValue());
            traceInfo.put("uuid", AdUuid.get().getUuid(context));
            // latestEvents and cacheInfo are both scoped to the requested config type.
            traceInfo.put("latestEvents", AdShowHistory
                    .getInstance()
                    .buildEventsJson(configType));
            // The SDK level as a string, for example "33".
            traceInfo.put("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
            traceInfo.put("deviceStatus", DeviceStatusProvider.getInstance(context).getDeviceStatus());
            traceInfo.put("cacheInfo",
                    AdCacheManager.getInstance().buildConfigJson(configType));
        } catch (Throwable ignore) {
        }
        return traceInfo;
    }

    /**
     * 获取广告配置信息
     *
     * @param tags     {@link AbUserTagData}
     * @param callback {@link AdConfigCallback}
     * @return JSONObject, 包含广告配置信息，如果没有更新，则抛出 No update 异常
     * @throws NoUpdateException 当没有更新时抛出
     * @throws AppInBackgroundException 当应用在后台时抛出
     * @throws Throwable 当请求失败时抛出，包含 HTTP 错误码和错误信息
     */
    public JSONObject fetchConfig(AbUserTagData tags,
                                  AdConfigCallback callback) throws Throwable {
        // 判断当前是否在前台
        if (AppStatus.getInstance().isAppInBackground()) {
            // Thrown before any network work or tag checks.
            throw new AppInBackgroundException("In background");
        }

        // Runs before the request is built, so anything it throws stops the fetch.
        MediaSourceChecker.check(tags.getMediaSource());

        HttpUrl.Builder urlBuilder = HttpUrl.get(
                strategiesUrl
        ).newBuilder();
        // 添加额外的查询参数
        Application context = AdSdkContext.getInstance().getApplication();
        // Sent as a JSON string nested inside the body, not as an object, so the server receives
        // it escaped.
        String userInfo = tags.toJSONObject(context).toString();
        // The key travels in the query string while everything else goes in the POST body.
        urlBuilder.addQueryParameter("apiKey", "YOUR_API_KEY");
        // add headers
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("User-Agent", AppInfoUtils.getAndroidUserAgentTag(context));
        JSONObject body = new JSONObject();
        // requestContext is dereferenced here without a null check, so fetchConfig needs the
        // non-null context the constructor declares.
        body.put("initConfigSource", this.requestContext.getInitConfigSource());
        body.put("userInfo", userInfo);
        body.put("requestTraceInfo", buildTraceInfo());
        body.put("userAdInfo", buildUserAdInfo(productId, this.requestContext.getConfigType(), context));

        MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(body.toString(), MEDIA_TYPE_JSON);

        // Holds the final URL including the apiKey query parameter.
        String jsonPayload = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .headers(headersBuilder.build())
                .url(jsonPayload)
                .post(requestBody)
                .build();

        // Blocks until the reply. Connection failures propagate out of fetchConfig as exceptions
        // from OkHttp.
        Response response = httpClient.newCall(request).execute();
        // 处理响应

        if (response.isSuccessful()) {
            Headers headers = response.headers();
            // Headers reach the callback before the body is parsed, so they are delivered even
            // when the status later causes an exception.
            if (null != callback) {
                callback.onHeaders(headers);
            }

            ResponseBody body1 = response.body();
            if (body1 != null) {
                // Reading the string consumes the body. Trimming means a whitespace-only reply
                // counts as empty.
                String bodyString = body1.string().trim();
                if (!TextUtils.isEmpty(bodyString)) {
                    JSONObject rsp = new JSONObject(bodyString);
                    // status stays -1 when the "status" object is absent. optInt returns 0 for a
                    // missing "code", so a status object without a code is treated as success.
                    int status = -1;
                    JSONObject data = null;
                    try {
                        JSONObject object = rsp.optJSONObject("status");
                        if (null != object) {
                            status = object.optInt("code");
                        }
                        // A missing "data" throws here and is swallowed by the catch below,
                        // leaving data null and skipping onTraceInfo.
                        data = rsp.getJSONObject("data");
                        if (callback != null) {
                            JSONObject traceInfo = data.optJSONObject("responseTraceInfo");
                            callback.onTraceInfo(traceInfo);
                        }

                    } catch (Exception e) {
                    }
                    // With status 0 the data is returned, 2001 means no update, and anything else
                    // fails. For example, a reply with no status object throws "unuseful response,
                    // status code -1".
                    if (status == 0 && data != null) {
                        return data;
                    } else if (status == 2001) {
                        throw new NoUpdateException("No update");
                    } else {
                        throw new IOException("unuseful response, status code " + status);
                    }
                } else {
                    throw new IOException("response body to string is null");
                }
            } else {
                throw new IOException("response body is null");
            }
        }

        // Only non-2xx replies reach here. The response is closed before throwing, for example
        // "request fail, http code 503".
        response.close();
        throw new IOException("request fail, http code " + response.code());
    }


    /**
     * AdConfig 回调接口
     */
    public interface AdConfigCallback {
        /**
         * Receives the reply headers of each 2xx response, before the body is examined.
         */
        void onHeaders(Headers headers);

        /**
         * Receives null when the reply's data lacks a "responseTraceInfo" object.
         */
        void onTraceInfo(JSONObject responseTraceInfo);
    }
}
