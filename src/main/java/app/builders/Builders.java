/*
 * Supplies a fresh HttpRequest.Builder from a static factory method, so callers never construct
 * the builder themselves.
 */
package app.builders;

import http.HttpRequest;

public class Builders
{
    public Builders() {}

    public static HttpRequest.Builder newBuilder() {
        return new HttpRequest.Builder();
    }
}
