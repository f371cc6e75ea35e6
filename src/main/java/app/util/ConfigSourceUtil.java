package app.util;

import org.json.JSONObject;

import java.util.Map;

import ads.core.AdManager;

/** The config's origin for the events: the source in use, and where the server took each part from. */
public class ConfigSourceUtil {
    public static JSONObject getConfigSource(String source) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            for (Map.Entry<String, String> entry : AdManager.getInstance().getConfigSourceMap().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
