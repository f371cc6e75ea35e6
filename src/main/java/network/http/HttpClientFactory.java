/*
 * Builds OkHttp clients for timed requests. A bare client is created lazily and shared, and
 * buildClient derives a new client from it with logging, retry, timeouts and a timing listener
 * taken from an AdRequestContext. createTimingFactory links TimingEventListener's finished metrics
 * to AdEventReporter by flattening them into a Bundle of strings.
 */
package network.http;

import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.logging.HttpLoggingInterceptor;

import com.minovex.adsdk.common.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ads.core.AdEventReporter;
import ads.core.AdManager;

import ads.context.AdRequestContext;

/**
 * HTTP 客户端工厂
 *
 * <p>负责构建统一的 {@link OkHttpClient} 实例，负责：
 *
 * <ul>
 *   <li>缓存无配置的共享 Base Client</li>
 *   <li>根据 {@link AdRequestContext} 动态配置超时、日志拦截器</li>
 *   <li>创建请求耗时上报工厂</li>
 * </ul>
 */
public class HttpClientFactory {

    /** 共享 Base Client，不持有业务配置 */
    private static OkHttpClient sharedClient;

    /**
     * 创建 HTTP 耗时监控事件监听工厂
     *
     * <p>每次请求结束后（成功或失败），将 {@link RequestTimingResult} 封装为 Bundle，
     * 通过 {@link AdEventReporter} 上报。
     *
     * @param tag          请求标签
     * @param requestTraceId  本次请求的 TraceId
     */
    public static TimingEventListener.Factory createTimingFactory(String tag, String requestTraceId) {
        // Runs once per finished call, from callEnd or callFailed. Because tag and requestTraceId
        // are captured, every call made by one built client reports the same pair.
        RequestMetrics callback = metrics -> {
            Bundle extras = new Bundle();
            extras.putString("request_timing", tag);
            // fail_reason is "void" on success and on a failure whose reason is null or empty.
            // Since success is false for any non-2xx status, a completed 404 reports fail with
            // reason "void".
            if (metrics.success) {
                extras.putString("status", "success");
                extras.putString("fail_reason", "void");
            } else {
                extras.putString("status", "fail");
                extras.putString("fail_reason",
                        !TextUtils.isEmpty(metrics.failReason) ? metrics.failReason : "void");
            }
            // A call that got no response headers reports "-1" here.
            extras.putString("http_status_code", String.valueOf(metrics.httpStatusCode));
            extras.putString("mo_ab_tag", metrics.moAbTag);
            extras.putString("mo_ab_flowdomain", metrics.moAbFlowDomain);
            extras.putString("total_duration_ms", String.valueOf(metrics.totalDuration));
            extras.putString("dns_duration", String.valueOf(metrics.dnsDuration));
            extras.putString("tcp_duration", String.valueOf(metrics.tcpDuration));
            extras.putString("tls_duration", String.valueOf(metrics.tlsDuration));
            extras.putString("ttfb_duration", String.valueOf(metrics.ttfbDuration));
            extras.putString("connect_duration", String.valueOf(metrics.connectDuration));
            extras.putString("request_duration", String.valueOf(metrics.requestDuration));
            extras.putString("header_duration", String.valueOf(metrics.headerDuration));
            extras.putString("wfb_duration", String.valueOf(metrics.wfbDuration));
            extras.putString("body_duration", String.valueOf(metrics.bodyDuration));
            extras.putString("request_trace_id", requestTraceId);
            // Read when the call finishes, so it holds the latest response trace id at that
            // moment.
            extras.putString("last_response_trace_id", AdManager.getInstance().getLastResponseTraceId());
            AdEventReporter.reportGetConfigCost(extras);
        };
        return new TimingEventListener.Factory(callback);
    }

    /** 获取共享的 Base Client（懒初始化，无业务配置） */
    public static OkHttpClient getSharedClient() {
        OkHttpClient client = sharedClient;
        if (client != null) {
            return client;
        }
        sharedClient = new OkHttpClient.Builder().build();
        return sharedClient;
    }

    /**
     * 根据请求上下文构建完整配置的 Client
     *
     * <p>构建步骤：
     * <ol>
     *   <li>以共享 Client 为基础创建 Builder</li>
     *   <li>配置日志拦截器（debug 模式输出 Body，否则不输出）</li>
     *   <li>注册耗时监听工厂</li>
     *   <li>优先使用统一超时；未设置时回落到分段超时</li>
     * </ol>
     *
     * @param context 请求上下文，包含超时、调试模式等配置
     * @return 配置好的 {@link OkHttpClient} 实例
     */
    public static OkHttpClient buildClient(AdRequestContext context) {
        // newBuilder keeps the shared client's connection pool and dispatcher, so per-request
        // clients reuse connections, and changes made here leave the shared client untouched.
        OkHttpClient.Builder builder = getSharedClient().newBuilder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(message -> LogUtil.i("ADSDK_HTTPUtils", "getRemoteConfig: " + message));
        if (context.isDebug()) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        builder.retryOnConnectionFailure(context.isRetryOnConnectionFailure())
                .addInterceptor(logInterceptor)
                .eventListenerFactory(createTimingFactory(context.getRequestTiming(), context.getTraceId()));

        // A positive call timeout bounds the whole call, and the phase timeouts keep the shared
        // client's values. Otherwise connect, read and write timeouts are set: 3000 gives three
        // seconds each, and 0 means no limit in OkHttp.
        if (context.getCallTimeout() > 0) {
            builder.callTimeout(context.getCallTimeout(), TimeUnit.MILLISECONDS);
        } else {
            builder.connectTimeout(context.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(context.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(context.getWriteTimeout(), TimeUnit.MILLISECONDS);
        }

        return builder.build();
    }
}
