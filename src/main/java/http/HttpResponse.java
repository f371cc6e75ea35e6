package http;

/** A finished HTTP exchange; statusCode is -1 when no answer came. */
public class HttpResponse {
    public final int statusCode;
    public final String message;
    public final String body;
    /** The Set-Cookie header, sent back on later requests. */
    public final String cookie;

    HttpResponse(int statusCode, String message, String body, String cookie) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
        this.cookie = cookie;
    }
}
