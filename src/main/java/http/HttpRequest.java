/*
 * Builds a request through Builder, whose params are joined onto the url once at build time.
 * execute then opens a connection, sends any headers and body, and turns the reply or the failure
 * into an HttpResponse. Nothing throws out of execute: a failure comes back as a response with
 * status -1.
 */
package http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import auth.core.HttpUtils;

/**
 * A blocking JSON request for the auth servers: a POST when there is a body, else a GET. Run it
 * off the main thread.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    private HttpRequest(Builder builder) {
        url = HttpUtils.appendQueryParams(builder.url, builder.params);
        headers = builder.headers;
        body = builder.body;
    }

    public HttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and reading give up after 15 seconds, which surfaces as the -1
            // response below.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                // This is set after the caller's headers, so this Content-Type replaces any the
                // caller gave.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above carry their text on the error stream, and reading the input
            // stream for them would throw.
            String text = HttpUtils.readStream(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            return new HttpResponse(code, connection.getResponseMessage(), text.trim(),
                    connection.getHeaderField("Set-Cookie"));
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into the text null rather than a
            // null field.
            return new HttpResponse(-1, String.valueOf(e.getMessage()), "", null);
        } finally {
            if (connection != null) {
                // Runs after success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    public static class Builder {
        private String url;
        private Map<String, String> headers;
        private String body;
        private Map<String, String> params;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
