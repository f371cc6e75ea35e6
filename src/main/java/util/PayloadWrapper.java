package util;

/** The upload body as the collector takes it: the JSON text wrapped in its envelope. */
public class PayloadWrapper {
    public static String wrap(String body) {
        return "{\"v\":1,\"data\":" + body + "}";
    }
}
