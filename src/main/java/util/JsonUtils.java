package util;

import com.google.gson.Gson;

import org.json.JSONObject;

import json.GsonUtils;

/** JSON helpers over the kit's shared Gson. */
public class JsonUtils {
    public static Gson getGson() {
        return GsonUtils.getGson();
    }

    /** The key's string, or "" when it is missing or JSON null. */
    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}
