package util;

import codec.GzipBase64;
import codec.StringBytes;

/** The upload body as it travels: gzipped, then Base64. */
public class PayloadEncoder {
    public static String encode(String payload) {
        return GzipBase64.encode(StringBytes.toBytes(payload));
    }
}
