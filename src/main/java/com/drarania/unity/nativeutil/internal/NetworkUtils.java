/*
 * Reports the current network as one of five type strings, and runs blocking HTTP GETs through one
 * shared OkHttpClient. Until registerNetworkListener's callback has stored a type, getNetworkType
 * asks ConnectivityManager for the active network's capabilities each time. After that it answers
 * from the volatile cache that the callback keeps current. Both paths map capabilities to a type
 * through typeOf.
 */
package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network type and plain HTTP GETs for the native utils.
 */
public class NetworkUtils {
    public static final String NONE = "NONE";
    public static final String WIFI = "WIFI";
    public static final String MOBILE = "MOBILE";
    public static final String ETHERNET = "ETHERNET";
    public static final String OTHER = "OTHER";

    /**
     * One client for every call, so requests share OkHttp's connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /** Kept current by the listener once it is registered; null before that. */
    private static volatile String listenedType;

    public static String getNetworkType(Context context) {
        String type = listenedType;
        // Once the callback has stored a type, the system is not asked again.
        if (type != null) {
            return type;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        return network == null ? NONE : typeOf(cm.getNetworkCapabilities(network));
    }

    private static String typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return NONE;
        }
        // The order of these checks decides ties: a network with both Wi-Fi and cellular
        // transports reports WIFI.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return MOBILE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ETHERNET;
        }
        return OTHER;
    }

    /** Follows the default network, so getNetworkType answers without asking the system. */
    public static void registerNetworkListener(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                listenedType = typeOf(capabilities);
            }

            @Override
            public void onLost(Network network) {
                // A lost default network reads as NONE until the next capabilities change arrives.
                listenedType = NONE;
            }
        });
    }

    /**
     * A blocking GET with the given headers and query parameters (either may be null); the caller
     * closes the response.
     */
    public static Response doOkHttpGet(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a malformed url; addQueryParameter
        // percent-encodes each name and value.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value with the same name, so each header name is
                // sent once.
                request.header(header.getKey(), header.getValue());
            }
        }
        // execute() blocks until the response headers arrive, so this must run off the main
        // thread.
        return client.newCall(request.build()).execute();
    }
}
