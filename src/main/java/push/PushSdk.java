package push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.minovex.push.notification.NotificationDisplay;
import com.minovex.push.notification.PushConfig;
import com.minovex.push.notification.PushNotificationManager;
import com.minovex.push.remote.RemotePushConfig;
import com.minovex.push.remote.ServicePushRegisterProcessor;

import pushcallback.PushCallback;
import pushpermission.PermissionDialogConfig;
import pushpermission.PermissionHelper;
import pushpermission.PermissionManager;
import pushremote.PushRegisterDetails;
import pushutil.Logger;

/**
 * The push SDK: local pushes show through the config's display, messages from the push service
 * through the remote config's; the player can switch pushes off; the notification permission is
 * asked with or without the guide.
 */
public class PushSdk {
    private static final String PREFS = "push_sdk";
    private static PushConfig config;
    private static volatile String token;

    public static void init(PushConfig pushConfig) {
        config = pushConfig;
        Logger.setDebug(pushConfig.isDebug());
        RemotePushConfig remote = pushConfig.getRemoteConfig();
        NotificationDisplay online = new NotificationDisplay(remote.getSmallIcon(), remote.getIconBgColor());
        PushNotificationManager.getInstance().register("online", online);
        PushNotificationManager.getInstance().register("local", pushConfig.getLocalDisplay() != null ? pushConfig.getLocalDisplay() : online);
        new ServicePushRegisterProcessor().register(new PushRegisterDetails(pushConfig.getContext(),
                pushConfig.getProductId(), pushConfig.getApiKey(), new PushRegisterDetails.Receiver() {
                    @Override
                    public void onToken(String given) {
                        token = given;
                        event("push_token_received", new Bundle());
                    }

                    @Override
                    public void onMessage(com.minovex.push.remote.RemoteMessage message) {
                        remote.getDisplay().show(message);
                    }
                }));
    }

    /** The user's tags, which the push service segments by; kept for the next registration. */
    public static void setUserTags(java.util.Map<String, String> tags) {
        Context context = context();
        if (context != null) {
            android.content.SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            for (java.util.Map.Entry<String, String> tag : tags.entrySet()) {
                editor.putString("tag_" + tag.getKey(), tag.getValue());
            }
            editor.apply();
        }
    }

    public static String getToken() {
        return token;
    }

    /** Reports a push event through the config's listener. */
    public static void event(String name, Bundle params) {
        PushConfig current = config;
        if (current != null && current.getEventListener() != null) {
            current.getEventListener().onEvent(name, params);
        }
    }

    private static Context context() {
        return config == null ? null : config.getContext();
    }

    public static void setPushEnabled(boolean enable) {
        Context context = context();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", enable).apply();
        }
    }

    /** Whether the player lets pushes show (on until switched off). */
    public static boolean isPushEnabled() {
        Context context = context();
        return context == null || context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", true);
    }

    /** Whether the permission is missing and only the system settings can give it. */
    public static boolean isGotoSettingEnabled(Context context) {
        return !PermissionHelper.hasPermission(context) && context instanceof Activity && PermissionHelper.needsSettings((Activity) context);
    }

    public static boolean isPermissionEnabled(Context context) {
        return PermissionHelper.hasPermission(context);
    }

    /** Type 0 asks the system at once; other types show the guide with its own texts first. */
    public static void requestPermission(Activity activity, int type, String messageName, PushCallback callback) {
        Bundle params = new Bundle();
        params.putString("message_name", messageName);
        event("push_permission_request", params);
        PermissionManager.getInstance().request(activity, type, new PermissionDialogConfig(), callback);
    }

    /** Shows the guide with the game's own texts first. */
    public static void requestPermission(Activity activity, String messageName, PushCallback callback) {
        Bundle params = new Bundle();
        params.putString("message_name", messageName);
        event("push_permission_request", params);
        PushConfig current = config;
        PermissionManager.getInstance().request(activity, 1,
                current != null && current.getPermissionUi() != null ? current.getPermissionUi() : new PermissionDialogConfig(), callback);
    }

    /** A result on the game's activity, which may answer a permission request. */
    public static void processIntent(Activity activity, int requestCode) {
        PermissionManager.getInstance().onActivityResult(activity, requestCode);
    }
}
