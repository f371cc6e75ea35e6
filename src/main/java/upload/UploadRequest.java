/*
 * Sends one blocking POST through a single shared OkHttp client with 30-second connect and read
 * timeouts, and reports back only the HTTP status code. The Builder collects the URL, headers,
 * query parameters and text body. build hands the builder itself to the request, which reads its
 * fields only when execute runs, so builder calls made after build still change what is sent.
 */
package upload;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A blocking upload to the collector: the body as text, the headers, and query parameters. */
public class UploadRequest {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Builder b;

    private UploadRequest(Builder builder) {
        b = builder;
    }

    public UploadResponse execute() {
        // Every failure becomes code -1 instead of an exception, including a malformed URL, a
        // timeout, or a builder field left null that makes a call or loop here throw.
        try {
            HttpUrl.Builder url = HttpUrl.get(b.url).newBuilder();
            for (Map.Entry<String, String> param : b.params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            // The body is sent as text/plain. Try-with-resources closes the response once its code
            // is read.
            Request.Builder request = new Request.Builder().url(url.build())
                    .post(RequestBody.create(b.body, MediaType.parse("text/plain")));
            for (Map.Entry<String, String> header : b.headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            try (Response response = client.newCall(request.build()).execute()) {
                return new UploadResponse(response.code());
            }
        } catch (Exception e) {
            return new UploadResponse(-1);
        }
    }

    public static class Builder {
        private String url;
        private Map<String, String> headers;
        private Map<String, String> params;
        private String body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public UploadRequest build() {
            return new UploadRequest(this);
        }
    }
}
