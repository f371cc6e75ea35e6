package util;

import com.google.gson.Gson;

import json.GsonUtils;

/** JSON helpers over the kit's shared Gson. */
public class JsonUtils {
    public static Gson getGson() {
        return GsonUtils.getGson();
    }
}
