/*
 * Holds the first-session flag and the app and kit version names taken when the object is created,
 * and converts them to and from JSON through the shared Gson instance.
 */
package session;

import android.content.Context;

import androidx.annotation.NonNull;

import json.Alias;

import utils.AppInfoUtils;
import utils.GsonUtils;

public class SessionInfo {
    @Alias("isFirstSession")
    private boolean firstSession;
    @Alias("firstAppVersion")
    private String firstAppVersion;
    @Alias("firstKitVersion")
    private String firstKitVersion;

    public SessionInfo(@NonNull Context context, boolean isFirstSession) {
        this.firstSession = isFirstSession;
        this.firstAppVersion = AppInfoUtils.getVersionName(context);
        this.firstKitVersion = "2.6.0.6";
    }

    /**
     * Any parse failure returns null instead of throwing, so callers must handle a null result.
     */
    public static SessionInfo fromJson2(String json) {
        try {
            return GsonUtils.getGson().fromJson(json, SessionInfo.class);
        } catch (Throwable unused) {
            return null;
        }
    }

    public String toJson2() {
        return GsonUtils.getGson().toJson(this);
    }
}
