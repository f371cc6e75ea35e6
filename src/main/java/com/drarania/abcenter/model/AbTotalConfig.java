package com.drarania.abcenter.model;

import org.json.JSONObject;

/** What the A/B server sends: {"v6": v6 config, "v5": v5 config}. */
public class AbTotalConfig {
    private final JSONObject json;

    public AbTotalConfig(String json) throws org.json.JSONException {
        this.json = new JSONObject(json);
    }

    public String getConfigJsonV6() {
        JSONObject v6 = json.optJSONObject("v6");
        return v6 == null ? "" : v6.toString();
    }

    public String getConfigJsonV5() {
        JSONObject v5 = json.optJSONObject("v5");
        return v5 == null ? "" : v5.toString();
    }
}
