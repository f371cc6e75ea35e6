/*
 * Returns a plain OkHttp client builder with no added settings.
 */
package com.minovex.abtest.business.remote.https;

import okhttp3.OkHttpClient;

public class HttpsFixUtil {

    public static OkHttpClient.Builder getFixHttpsBuilder() {
        return new OkHttpClient.Builder();
    }

}
