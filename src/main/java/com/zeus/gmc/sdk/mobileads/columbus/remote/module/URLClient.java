/*
 * Sends an HttpRequest through the shared client from OkHttpClientHolder and turns an HTTP_OK
 * result into an HttpResponse. performRequest hands the request to interceptOk. interceptOk adds
 * an "r" query parameter holding the region, a fixed "AD-Accept-Encoding: gzip" header and the
 * caller's headers. It then builds a form body through postForOk for POST, or calls d() on the
 * builder for any other method. On success the body stream is returned, wrapped in a
 * GZIPInputStream when "AD-Content-Encoding" mentions gzip; every other outcome, including any
 * exception, yields null.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.text.TextUtils;

import bf.FormBody;
import bf.HttpUrl;
import bf.OkHttpClient;
import bf.Request;
import bf.Response;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.AndroidUtils;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class URLClient extends HttpClient {
    private static final String TAG = URLClient.class.getSimpleName();

    /**
     * Only non-null pairs whose name and value are both non-empty reach the form, so ("k", "") is
     * dropped; with a null or empty list the form is still built and attached, just with no
     * fields.
     */
    private void postForOk(Request.Builder builder, HttpRequest httpRequest) throws Exception {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        List<KeyValuePair> parameters = httpRequest.getPostQuery();
        if (parameters != null && !parameters.isEmpty()) {
            for (int i = 0; i < parameters.size(); i++) {
                KeyValuePair vp = parameters.get(i);
                if (vp != null && !TextUtils.isEmpty(vp.getName()) && !TextUtils.isEmpty(vp.getValue())) {
                    bodyBuilder.a(vp.getName(), vp.getValue());
                }
            }
        }

        builder.j(bodyBuilder.b());
    }

    public HttpResponse interceptOk(HttpRequest request) {
        String url = request.buildFullUrl();
        try {
            OkHttpClient okHttpClient = OkHttpClientHolder.getOkHttpClient();

            // The region comes from the context stored by OkHttpClientHolder.initialize, which is
            // null if initialize has not run yet.
            HttpUrl.Builder builder = HttpUrl.l(url).j();
            builder.a("r", AndroidUtils.getRegion(OkHttpClientHolder.getApplicationContext()));

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.r(builder.b());
            requestBuilder.a("AD-Accept-Encoding", "gzip");
            List<KeyValuePair> headers = request.getHeaders();
            if (headers != null) {
                // Caller headers are added after the fixed header; a null list adds none.
                for (KeyValuePair pair : headers) {
                    requestBuilder.a(pair.getName(), pair.getValue());
                }
            }

            if (request.getMethod() == HttpRequest.Method.POST) {
                postForOk(requestBuilder, request);
            } else {
                requestBuilder.d();
            }
            Request okRequest = requestBuilder.b();
            Response response = okHttpClient.a(okRequest).execute();

            // Data is returned only when f() equals HTTP_OK; for any other non-null response the
            // stream is closed and the method falls through to return null.
            if (response != null && response.f() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = response.a().byteStream();
                String encoding = response.k("AD-Content-Encoding");
                // Lowercasing with Locale.ROOT lets "GZip" match, and any value containing "gzip",
                // such as "x-gzip", selects decompression.
                if (!TextUtils.isEmpty(encoding)) {
                    encoding = encoding.toLowerCase(Locale.ROOT);
                    if (!TextUtils.isEmpty(encoding) && (encoding.indexOf("gzip") >= 0)) {
                        // If the GZIPInputStream constructor throws, for example because the bytes
                        // lack a gzip header, the plain stream is closed and the rethrown
                        // exception reaches the outer catch, giving null.
                        try {
                            inputStream = new GZIPInputStream(response.a().byteStream());
                        } catch (Exception ex) {
                            inputStream.close();
                            throw ex;
                        }
                    }
                }

                // The returned stream is left open for the caller, and the length passed is the
                // one from response.a() unchanged, even when the stream is decompressed.
                return new HttpResponse(response.f(), response.a().contentLength(), inputStream);
            } else if (response != null) {
                response.a().byteStream().close();
            }
        } catch (Exception e) {
            // Any exception while building, sending or reading is logged here and results in null.
            MLog.e(TAG, "performRequest", e);
        }

        return null;
    }

    @Override
    public HttpResponse performRequest(HttpRequest request) {
        return interceptOk(request);
    }
}
