/*
 * Holds process-wide networking state: the Context given to initialize, one lazily built
 * OkHttpClient, a cached User-Agent string and a log interceptor whose level can change at
 * runtime. initialize should run before the first getOkHttpClient call, because the cache
 * directory and the User-Agent lookup both read the stored context and the client is built only
 * once. Each request on the client passes the header interceptor, which sets User-Agent from
 * getUserAgent. It also passes the log interceptor, which writes URL-decoded lines through MLog.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.network;

import android.content.Context;
import android.text.TextUtils;

import bf.Cache;
import bf.Dispatcher;
import bf.Interceptor;
import bf.OkHttpClient;
import bf.Request;
import bf.Response;

import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cciooo.c2ccocci;
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cciooo.cioc2;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import k7.DnsResolver;
import k7.DnsSource;

public class OkHttpClientHolder {
    private static final String TAG = OkHttpClientHolder.class.getSimpleName();
    private static String sUserAgent;
    private static Context mContext;
    private static final int DEFAULT_TIME_OUT = 30; // 默认超时时间
    /**
     * If URL-decoding a line throws, for example on a malformed % escape, the raw message is
     * logged instead.
     */
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            try {
                MLog.i("OkHttp", URLDecoder.decode(message));
            } catch (Exception e) {
                MLog.i("OkHttp", message);
            }
        }
    });

    private static void enableTls(OkHttpClient.Builder builder) {
    }

    private OkHttpClientHolder() {
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * volatile so that the double-checked creation in getOkHttpClient publishes the fully built
     * client to other threads.
     */
    public static volatile OkHttpClient mOkHttpClient;

    private static Interceptor getHeaderIntercepter() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Each outgoing request is rebuilt with the User-Agent name and getUserAgent's
                // value before it goes on down the chain.
                Request.Builder builder = chain.request()
                        .i()
                        .k("User-Agent")
                        .a("User-Agent", getUserAgent());
                Request request = builder.b();
                return chain.a(request);
            }
        };
    }

    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            // The unlocked check avoids locking once the client exists; the second check stops two
            // threads that both saw null from building two clients.
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    // Building resets logging to NONE, which is why setLogEnabled(true) builds the
                    // client before raising the level; a later first build would otherwise undo
                    // it.
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    DnsResolver resolver = new DnsSource.Builder()
                            .d(new String[]{"r"})
                            .b(false)
                            .c(Servers.getDomainList()).a();

                    // f, d0 and P each receive DEFAULT_TIME_OUT, 30, in seconds.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .f(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .d0(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .P(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .g(new Dispatcher(cioc2.c2oc2i))
                            .a(getHeaderIntercepter())
                            .a(mLogInterceptor)
                            .b(resolver);
                    String okHttpCacheDir = NetWorkUtils.getOkHttpCacheDir(mContext);
                    // An empty path, returned when mContext is null or the lookup throws, leaves
                    // the client without a Cache for the rest of the process, since the client is
                    // built once.
                    if (!TextUtils.isEmpty(okHttpCacheDir)) {
                        builder.d(new Cache(new File(okHttpCacheDir), NetWorkUtils.MAX_CACHE_SIZE));
                    }
                    enableTls(builder);
                    mOkHttpClient = builder.c();
                }
            }
        }

        return mOkHttpClient;
    }

    /**
     * The first non-empty result is cached in sUserAgent; a null result returns "" without
     * caching, so the lookup runs again on the next request.
     */
    private static String getUserAgent() {
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }

        String result = null;
        try {
            result = c2ccocci.coi222o222(mContext);
        } catch (Exception e) {
            result = System.getProperty("http.agent");
        }

        if (result == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            char c = result.charAt(i);
            if (c > 0x1f && c < 0x7f) buf.append(c);
            else buf.append(String.format("\\u%04x", (int) c));
        }
        sUserAgent = buf.toString();
        return sUserAgent;
    }


    /**
     * Calling this after the client is built does not give that client a cache.
     */
    public static void initialize(Context context) {
        mContext = context;
    }

    public static void setLogEnabled(boolean enabled) {
        try {
            if (enabled) {
                getOkHttpClient();
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
        } catch (Exception e) {
            // Any exception, such as one thrown while building the client, is logged by its
            // message only.
            MLog.i("OkHttpClientHolder", e.getMessage());
        }
    }
}
