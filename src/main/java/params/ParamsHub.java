/*
 * Builds the shared analytics parameters and hands them straight to the callback on the calling
 * thread. The "property" object holds the OS, device model and locale, plus the package and app
 * version once the application is known. The "user_property" and "event_property" objects start
 * empty, and each request builds a fresh object.
 */
package params;

import android.content.Context;
import android.os.Build;

import com.drarania.purchase.Utils;
import com.drarania.purchase.util.AppStatus;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The properties that go with every analytics payload: the app's and the device's ("property"),
 * the user's ("user_property") and the event's ("event_property").
 */
public class ParamsHub {
    private static final ParamsHub instance = new ParamsHub();

    public interface Callback {
        void onParams(JSONObject params);
    }

    public static ParamsHub getInstance() {
        return instance;
    }

    public void requestParams(Callback callback) {
        JSONObject params = new JSONObject();
        try {
            Context context = AppStatus.getInstance().getApplication();
            JSONObject property = new JSONObject()
                    .put("os", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("locale", Locale.getDefault().toString());
            // The package and version need the application's context, so they are left out until
            // AppStatus holds the application.
            if (context != null) {
                property.put("package", context.getPackageName()).put("app_version", Utils.getVersionName(context));
            }
            params.put("property", property).put("user_property", new JSONObject()).put("event_property", new JSONObject());
        } catch (Exception ignore) {
        }
        // Reached even after an exception, so the callback fires every time; a failure midway
        // leaves it whatever was put so far.
        callback.onParams(params);
    }
}
