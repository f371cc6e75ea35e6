package codec;

import android.os.Bundle;

import org.json.JSONObject;

public class BundleJson {
    /** A JSON object of the bundle's values (nested bundles as objects). */
    public static JSONObject toJson(Bundle bundle) throws org.json.JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }
}
