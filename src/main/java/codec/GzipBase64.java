/*
 * Compresses a byte array with gzip in memory and returns it as a single-line Base64 string,
 * turning any stream failure into an unchecked exception.
 */
package codec;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipBase64 {
    /** The bytes gzipped, then Base64 on one line. */
    public static String encode(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream through try-with-resources writes its trailer before out is read
        // below, so the encoded bytes form a complete gzip stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
