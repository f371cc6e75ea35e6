/*
 * Collects a nanosecond timestamp for each OkHttp event of a single call in a map keyed by event
 * name, along with the response status code and two response header values. When the call ends or
 * fails, it turns those timestamps into per-phase millisecond durations, builds a
 * RequestTimingResult and hands it to the RequestMetrics callback, if there is one. The nested
 * Factory creates one listener per call, so this state is never shared between calls. Each
 * listener gets a number from a process-wide counter, which prefixes its log lines.
 */
package network.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.common.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Connection;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;

/**
 * HTTP 请求耗时事件监听器
 *
 * <p>基于 {@link EventListener}
 * 记录每个关键事件的纳秒级时间戳，在请求结束时计算各阶段耗时并封装为 {@link RequestTimingResult} 回调。
 *
 * <p>每个请求生成唯一的 callId（AtomicLong 自增），方便在日志中关联同一请求的各阶段事件。
 */
public class TimingEventListener extends EventListener {

    /** 全局调用计数器，用于为每个请求生成唯一 ID */
    private static final AtomicLong callCounter = new AtomicLong(1);

    /** 存储各事件的时间戳（纳秒）及 HTTP 状态码，键为事件名 */
    private final Map<String, Long> eventTimes = new HashMap<>();

    /** 存储事件附加标签（如 mo-ab-tag），键为标签名 */
    private final Map<String, String> eventTags = new HashMap<>();

    /** 耗时上报回调，可为 null */
    @Nullable
    private final RequestMetrics callback;

    /** 当前请求的 Request 对象，用于提取 URL 和方法 */
    @NonNull
    private final Request request;

    /** 本次请求的唯一标识 ID */
    private final long callId;

    @Override
    public void callStart(@NonNull Call call) {
        // OkHttp reports this event first, and log offsets and most durations are measured from
        // it.
        recordEvent("callStart");
    }

    @Override
    public void callEnd(@NonNull Call call) {
        recordEvent("callEnd");
        // The callback fires only after the ending event is recorded, so the total duration can
        // reach it.
        if (callback != null) {
            RequestTimingResult metrics = buildMetrics(true, null);
            callback.onRequestFinished(metrics);
        }
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        recordEvent("callFailed");
        if (callback != null) {
            // toString supplies the exception class and message as the fail reason, and success is
            // false whatever status was seen.
            RequestTimingResult metrics = buildMetrics(false, ioe.toString());
            callback.onRequestFinished(metrics);
        }
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        recordEvent("dnsStart");
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> ipAddresses) {
        recordEvent("dnsEnd");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        // If OkHttp connects again on another route, this timestamp is replaced, so the connect,
        // TCP and TLS durations describe the last attempt.
        recordEvent("connectStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        recordEvent("connectEnd");
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        recordEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        recordEvent("secureConnectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        recordEvent("connectFailed");
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        recordEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        recordEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        recordEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        recordEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        recordEvent("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        recordEvent("responseHeadersEnd");

        Headers headers = response.headers();

        // A missing header yields null, and storing that null makes getTag return null as well.
        // "unset" appears only when responseHeadersEnd never ran.
        putTag("mo-ab-tag", headers.get("mo-ab-tag"));
        putTag("mo-ab-flowdomain", headers.get("mo-ab-flowdomain"));
        // The status code shares the timestamp map under a key that no event uses, and
        // buildMetrics reads it back with -1 as the default.
        eventTimes.put("http_status_code", (long) response.code());
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        recordEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        recordEvent("responseBodyEnd");
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        recordEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(@NonNull Call call, @NonNull Connection connection) {
        recordEvent("connectionReleased");
    }

    /**
     * {@link EventListener.Factory} 的实现，为每个请求创建独立的
     * {@link TimingEventListener} 实例，注入 {@link RequestMetrics} 回调
     */
    public static class Factory implements EventListener.Factory {

        /** 耗时记录回调，可为 null（表示不需要回调通知） */
        private final RequestMetrics callback;

        /**
         * @param callback 耗时记录回调，可为 null
         */
        public Factory(@Nullable RequestMetrics callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            // One listener per Call keeps the maps and callId private to that call, while all
            // listeners share the factory's callback.
            return new TimingEventListener(callback, call);
        }
    }

    /**
     * 构造函数，记录回调、Request 对象，并生成唯一 callId
     *
     * @param callback 耗时记录回调
     * @param call     触发此监听器的 Call 对象
     */
    private TimingEventListener(@Nullable RequestMetrics callback, @NonNull Call call) {
        this.callback = callback;
        this.request = call.request();
        // getAndIncrement starting from 1 numbers listeners 1, 2, 3 in creation order across the
        // process.
        this.callId = callCounter.getAndIncrement();
    }

    /**
     * 将已缓存的事件时间戳和 Tag 封装为请求耗时结果
     *
     * @param isSuccess 请求是否成功
     * @param errorMsg  错误信息，异常情况下为失败原因（否则为null）
     * @return 请求结果
     */
    private RequestTimingResult buildMetrics(boolean isSuccess, @Nullable String errorMsg) {

        // 获取 HTTP 响应状态码，默认为 -1；
        int code = eventTimes.getOrDefault("http_status_code", -1L).intValue();

        // Both conditions must hold. A completed call with a 404 gives false, a failed call gives
        // false even after a 200, and with no headers the code stays -1.
        boolean success = (code >= 200 && code < 300) && isSuccess;

        // Each duration is the gap between two events. On a reused connection there are no DNS or
        // connect events, so DNS, TCP, TLS, connect and TTFB are 0. On plain HTTP there is no
        // secureConnectStart, so TCP and TLS are 0. A non-GET request with no body has no
        // requestBodyEnd, so its request duration is 0.
        return new RequestTimingResult.Builder()
                .setUrl(request.url().toString())
                .setMethod(request.method())
                .setSuccess(success)
                .setHttpStatusCode(code)
                .setFailReason(errorMsg)
                // Tag
                .setMoAbTag(getTag("mo-ab-tag"))
                .setMoAbFlowDomain(getTag("mo-ab-flowdomain"))
                .setDnsDuration(durationBetween("dnsStart", "dnsEnd"))
                .setBeforeConnectDuration(durationBetween("callStart", "connectStart"))
                .setTcpDuration(durationBetween("connectStart", "secureConnectStart"))
                .setTlsDuration(durationBetween("secureConnectStart", "secureConnectEnd"))
                .setConnectDuration(durationBetween("connectStart", "connectEnd"))
                // GET 请求无请求体，以请求头结束为准
                .setRequestDuration("GET".equalsIgnoreCase(request.method())
                        ? durationBetween("callStart", "requestHeadersEnd")
                        : durationBetween("callStart", "requestBodyEnd"))
                .setTtfbDuration(durationBetween("connectEnd", "responseHeadersStart"))
                .setHeaderDuration(durationBetween("responseHeadersStart", "responseHeadersEnd"))
                .setWfbDuration(durationBetween("responseHeadersEnd", "responseBodyStart"))
                .setBodyDuration(durationBetween("responseBodyStart", "responseBodyEnd"))
                .setTotalDuration(durationBetween("callStart", isSuccess ? "callEnd" : "callFailed"))
                .build();
    }

    /**
     * 计算两个事件之间的时间差（毫秒为单位），未记录的事件按 0 计
     *
     * @param t1 开始事件名
     * @param t2 结束事件名
     * @return 时间差（ms）；若结束早于开始或开始为负，返回 0
     */
    private long durationBetween(String t1, String t2) {
        // time1 is the end event and time2 the start. Example: dnsStart at 5,000,000 ns and dnsEnd
        // at 8,600,000 ns differ by 3,600,000 ns, which truncates to 3 ms.
        long time1 = eventTimes.getOrDefault(t2, 0L);
        long time2 = eventTimes.getOrDefault(t1, 0L);
        // This returns 0 when either event was never recorded, and when the
        // start time is negative, which System.nanoTime allows.
        if (!eventTimes.containsKey(t1) || time1 < time2 || time2 < 0) return 0L;
        return nanosToMillis(time1 - time2);
    }

    /**
     * 记录一个事件的时间戳，并打印相对 callStart 的耗时日志
     * 日志示例：[1] dnsStart  : 0.352 ms
     *
     * @param name 事件名称
     */
    private void recordEvent(String name) {
        eventTimes.put(name, System.nanoTime());
        // Before callStart exists, the offset is taken from 0, so the raw nanoTime is logged.
        // Example: 352,400 ns becomes 352 µs, printed as 0.352 ms.
        long elapsed = eventTimes.get(name) - eventTimes.getOrDefault("callStart", 0L);
        LogUtil.i("HttpTimingLogger", String.format("[%d] %-25s: %.3f ms",
                callId, name, TimeUnit.NANOSECONDS.toMicros(elapsed) / 1000.0));
    }

    /**
     * 将 Tag存入缓存
     */
    private void putTag(String keyword, String tag) {
        eventTags.put(keyword, tag);
    }

    /**
     * 将 Tag 取出，没有则返回 unset
     */
    public String getTag(String keyword) {
        return eventTags.getOrDefault(keyword, "unset");
    }

    /**
     * 获得为毫秒单位的时间差
     * @param nanos 纳秒时间
     * @return 毫秒
     */
    private long nanosToMillis(long nanos) {
        // Truncates, so any gap under one millisecond reports as 0.
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }
}
