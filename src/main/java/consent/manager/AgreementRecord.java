/*
 * Gson-mapped record of when consent was given and which app version was installed at that moment,
 * with JSON round-trip helpers. PrivacyManager stores it as a JSON string under a preference key.
 */
package consent.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import util.AppUtils;
import util.JsonUtils;

public class AgreementRecord {

    @SerializedName("time")
    private long time;
    @SerializedName("appVersion")
    private String appVersion;

    public AgreementRecord() {
    }

    /**
     * Returns null when parsing throws. Gson also returns null for empty input, which is what
     * getPrivacyAgreeData passes when no record has been saved.
     */
    public static AgreementRecord fromJson3(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AgreementRecord.class);
        } catch (Throwable ignore) {
        }
        return null;
    }

    public String toJson3() {
        return JsonUtils.getGson().toJson(this);
    }

    public AgreementRecord(@NonNull Context context) {
        this.time = System.currentTimeMillis();
        this.appVersion = AppUtils.getAppVersion(context);
    }
}
