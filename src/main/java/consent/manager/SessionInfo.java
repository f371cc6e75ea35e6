/*
 * Gson-mapped snapshot of a session, holding whether it was the first session, the app version and
 * a fixed kit-version string. PrivacyManager writes it once, during the first merge, and
 * getUserData reads it back.
 */
package consent.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import util.AppUtils;
import util.JsonUtils;

public class SessionInfo {

    @SerializedName("isFirstSession")
    private boolean firstSession;
    @SerializedName("firstAppVersion")
    private String firstAppVersion;
    @SerializedName("firstKitVersion")
    private String firstKitVersion;

    public SessionInfo(@NonNull Context context, boolean isFirstSession) {
        this.firstSession = isFirstSession;
        this.firstAppVersion = AppUtils.getAppVersion(context);
        // The kit version is a constant string, not a value read from the context.
        this.firstKitVersion = "2.5.0.0-ibm-v2";
    }

    /**
     * Returns null when parsing throws, and also for the empty string that getUserData passes when
     * nothing is stored.
     */
    public static SessionInfo fromJson2(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, SessionInfo.class);
        } catch (Throwable ignore) {
        }
        return null;
    }

    public String toJson2() {
        return JsonUtils.getGson().toJson(this);
    }
}
