/*
 * Gathers the app's version and package name, plus a JSON object of OS, model, brand, locale and
 * app facts, once when constructed; the getters return these values as built.
 */
package device;

import android.content.Context;
import android.os.Build;

import com.drarania.purchase.Utils;

import java.util.Locale;

import org.json.JSONObject;

/** The app and device facts that every upload carries. */
public class DeviceInfo {
    private final String appVersion;
    private final String agentName;
    private final JSONObject publicProperties = new JSONObject();

    public DeviceInfo(Context context) {
        appVersion = Utils.getVersionName(context);
        agentName = context.getPackageName();
        try {
            // If any put throws, the entries put before it stay and the rest are skipped, because
            // the exception is swallowed.
            publicProperties.put("os", "android").put("os_version", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL).put("brand", Build.BRAND)
                    .put("app_version", appVersion).put("package", agentName)
                    .put("locale", Locale.getDefault().toString());
        } catch (Exception ignore) {
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * The same mutable object is returned on every call, so a caller that changes it changes what
     * later callers see.
     */
    public JSONObject getPublicProperties() {
        return publicProperties;
    }
}
