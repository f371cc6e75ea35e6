/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the 32-character lower-case hex digest,
 * wrapping any failure in an unchecked exception.
 */
package codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Hash {
    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two digits, and a negative byte such as -1 prints as ff
                // because hex formatting of a byte treats it as unsigned.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
