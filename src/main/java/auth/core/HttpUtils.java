/*
 * Two static text helpers for HTTP work: one drains an input stream into a UTF-8 string, the other
 * appends map entries to a URL as query parameters.
 */
package auth.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {
    /**
     * Each line is given a trailing newline, so a stream holding "a\nb" returns "a\nb\n". The
     * result is "" when reading throws, because res is only set after the loop, and also when the
     * final close throws.
     */
    public static String readStream(InputStream inputStream) {
        String res = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while (null != (line = in.readLine())) {
                sb.append(line).append("\n");
            }
            res = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    res = "";
                }
            }
        }
        return res;
    }

    /**
     * Keys and values are appended as given, in the map's iteration order, and the last separator
     * is trimmed. For example, "a?x=1" with {k=v} gives "a?x=1&k=v". With an empty map, "a"
     * becomes "a?" and the trim brings it back to "a".
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        if (url == null || params == null) {
            return url;
        }
        if (!url.contains("?")) {
            url = url + "?";
        } else {
            url = url + "&";
        }
        StringBuilder sb = new StringBuilder(url);
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        String tmp = sb.toString();
        return tmp.substring(0, tmp.length() - 1);
    }
}
