/*
 * Connects Unity to the push SDK. init reads its settings from manifest meta-data and builds the
 * push configuration. The other static methods forward local push scheduling, permission requests
 * and status queries. Permission results go back to PushUnityObject through unitySendMessage. An
 * extension string that is set before onPushInitSuccess is held and sent to Unity when that method
 * marks the bridge as initialised.
 */
package com.drarania.unity.unikit.module;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drarania.unity.unikit.push.PushPermissionCustomUi;
import com.drarania.unity.unikit.push.UnityRemoteNotification;
import com.drarania.unity.unikit.push.localpush.LocalPushHelper;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;

import analytics.EventTracker;
import app.module.PushModule;
import com.minovex.push.notification.PushConfig;
import com.minovex.push.remote.RemoteMessage;
import com.minovex.push.remote.RemotePushConfig;
import com.minovex.push.remote.RemotePushDisplay;
import push.PushSdk;
import pushcallback.PushCallback;

/**
 * PushSdk 的初始化
 */
public class PushModuleBridge {
    public static final String TAG = "Bridge_Push";
    private static final String UNITY_MESSAGE_RECEIVER = "PushUnityObject";
    /**
     * Set only by onPushInitSuccess and never reset. It is volatile so that a write on one thread
     * is seen by hasInit() on other threads.
     */
    private static volatile boolean hasInit = false;

    public static void addMultiLocalPush(String data) {
        LocalPushHelper.addMultiLocalPush(data);
    }

    public static void addSingleLocalPush(String data) {
        LocalPushHelper.addSingleLocalPush(data);
    }

    public static void enablePush(boolean enable) {
        PushModule.setPushEnabled(enable);
    }

    public static boolean hasInit() {
        return hasInit;
    }

    /**
     * A new callback is built for each request. It maps the three SDK outcomes to three Unity
     * methods: the result code is sent as a decimal string, and an error is sent as its message,
     * which may be null.
     */
    private static PushCallback getPermissionCallback() {
        return new PushCallback() {
            @Override
            public void onGotoSetting() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnGotoSetting", "");
            }

            @Override
            public void onResult(int result) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceivePermissionResult", String.valueOf(result));
            }

            @Override
            public void onError(Throwable e) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceivePermissionError", e.getMessage());
            }
        };
    }

    public static void init(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled. If the manifest declares no
            // meta-data at all, metaData is null, the next line throws, and the catch below logs
            // the failure.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Absent boolean and int keys read as false and 0 through the Bundle defaults.
            boolean debug = appInfo.metaData.getBoolean("com.drarania.unity.push.DEBUG");
            int smallIcon = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            String iconBgColor = appInfo.metaData.getString("com.drarania.unity.push.ICON_BG_COLOR", "");
            UnityLogUtil.i(TAG, "init push sdk begin...");
            RemotePushConfig.Builder builder = RemotePushConfig
                    .newBuilder(application)
                    .setDisplay(new RemotePushDisplay(application) {

                        @Override
                        public boolean isForegroundShow(RemoteMessage pushMessage) {
                            // 是否前台显示
                            return super.isForegroundShow(pushMessage);
                        }

                        @Override
                        public boolean show(RemoteMessage pushMessage) {
                            // 是否显示
                            return super.show(pushMessage);
                        }
                    })
                    .setSmallIcon(smallIcon)
                    .setIconBgColor(iconBgColor);
            // Product id, API key and secret are read straight from meta-data and are null if
            // absent. SDK events are reported through EventTracker with the bundle as parameters.
            // The local display and the remote config share the same small icon and background
            // colour.
            PushSdk.init(PushConfig.newBuilder(application.getApplicationContext())
                    .setDebug(debug)
                    .setProductId(appInfo.metaData.getString("com.drarania.unity.push.PRODUCT_ID"))
                    .setApiKey(appInfo.metaData.getString("com.drarania.unity.push.API_KEY"))
                    .setSecret(appInfo.metaData.getString("com.drarania.unity.push.SECRET"))
                    .setEventListener((eventName, bundle) -> new EventTracker.Builder(eventName)
                            .withParams(bundle)
                            .build()
                            .report())
                    .setLocalDisplay(new UnityRemoteNotification(smallIcon, iconBgColor))
                    .setRemoteConfig(builder)
                    .setPermissionUi(new PushPermissionCustomUi())
                    .build());
            UnityLogUtil.i(TAG, "init push sdk successfully");
        } catch (Throwable e) {
            UnityLogUtil.i(TAG, "init push sdk failed ... " + e.getMessage());
        }
    }


    /**
     * Extension text waiting for onPushInitSuccess; only the most recent value set is kept.
     */
    private static String extension;

    /**
     * 设置 PushPermissionCustomUi 界面文案后请求推送权限
     *
     * @param messageName 消息名
     */
    public static void requestPushPermission(String confirmTitle,
                                             String confirmContent,
                                             String confirmTip,
                                             String cancelTip,
                                             String messageName) {
        // The dialog texts are stored in the same UI-thread task, just before the request, so they
        // are in place when the request starts.
        UnityUtil.runOnUiThread(() -> {
            PushPermissionCustomUi.setData(confirmTitle, confirmContent, confirmTip, cancelTip);
            PushModule.requestPushPermission(UnityUtil.getContext()
                    , messageName
                    , getPermissionCallback());
        });

    }

    public static void requestPushPermission(int type, String messageName) {
        UnityUtil.runOnUiThread(() -> PushModule.requestPushPermission(UnityUtil.getContext()
                , type
                , messageName
                , getPermissionCallback()));
    }

    public static boolean isPushEnabled() {
        return PushSdk.isPushEnabled();
    }

    public static boolean isGotoSettingEnabled() {
        return PushModule.isGotoSettingEnabled(UnityUtil.getContext());
    }

    public static boolean isPermissionEnabled() {
        return PushModule.isPermissionEnabled(UnityUtil.getContext());
    }

    public static void onPushInitSuccess() {
        // The flag is set before the cached extension is sent. The cache is cleared after sending,
        // so the extension is delivered once, and a null or empty cache sends nothing.
        hasInit = true;
        // 发送缓存
        if (!TextUtils.isEmpty(extension)) {
            sendExtensionMessage(extension);
            extension = null;
        }
    }

    public static void removeAllLocalPush() {
        LocalPushHelper.removeAllLocalPush();
    }

    public static void removeLocalPush(String sceneId) {
        LocalPushHelper.removeLocalPush(sceneId);
    }

    /**
     * Only stores the value. onPushInitSuccess is what sends it to Unity, and a later call before
     * then replaces it.
     */
    public static void setExtension(String extension) {
        PushModuleBridge.extension = extension;
    }

    public static void sendExtensionMessage(String message) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceiveMsg", message);
    }
}
