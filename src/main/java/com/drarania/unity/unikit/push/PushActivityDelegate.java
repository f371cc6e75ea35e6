/*
 * Turns the intent that opened or resumed the Unity activity into a JSON string of push fields and
 * hands it to PushModuleBridge. onCreate, only for the current Unity activity, and onNewIntent
 * both call handleExtension. handleExtension builds the JSON from activity.getIntent() with
 * getPushExtension, then either sends it at once, if the bridge has been initialised, or stores it
 * for later. Online pushes add fields from a NotificationBean parcelable and its JSON extension;
 * local pushes add string extras and a bundle. Activity and permission results forward only the
 * request code to PushModule.processPushIntent, and the other lifecycle callbacks do nothing.
 */
package com.drarania.unity.unikit.push;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.beatles.unity.delegate.unity.IActivityDelegate;
import com.google.gson.reflect.TypeToken;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.push.localpush.LocalPushHelper;
import com.minovex.push.data.NotificationBean;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.module.PushModule;

public class PushActivityDelegate implements IActivityDelegate {

    /**
     * Keys for the content id and push id, shared by the online and local branches so the JSON
     * uses the same keys for both push types.
     */
    private static final String HMS_CONTENT_ID = "hms_content_id";
    private static final String HMS_PUSH_ID = "hms_push_id";

    @Override
    public void willOnCreate(DelegateActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(DelegateActivity activity, Bundle savedInstanceState) {
        // Only the activity that UnityPlayer currently tracks is handled; any other activity using
        // this delegate is skipped on creation.
        if (activity == UnityPlayer.currentActivity) {
            handleExtension(activity);
        }
    }

    private String getPushExtension(Intent i) {
        if (i == null) {
            return "";
        }
        // An empty string is the "nothing to deliver" signal that handleExtension checks for.
        if (!i.hasExtra("hms_type")) { //不是推送不用处理
            return "";
        }
        String pushType;
        Map<String, String> result = new HashMap<>();
        pushType = i.getStringExtra("hms_type");
        result.put("hms_type", pushType);
        NotificationBean pushData;
        if ("online".equals(pushType)) {
            pushData = i.getParcelableExtra("minovex_push_data_msg");
            if (pushData != null) {
                result.put(HMS_CONTENT_ID, pushData.getContentId());
                result.put(HMS_PUSH_ID, pushData.getPushId());
                String extension = pushData.getExtension();
                if (!TextUtils.isEmpty(extension)) {
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    try {
                        // The extension is parsed as a flat string map and merged after the ids,
                        // so its keys can overwrite hms_content_id or hms_push_id; for example,
                        // {"a":"1"} adds a=1. A parse failure is only printed, so the ids are
                        // still sent.
                        Map<String, String> otherExtension = LocalPushHelper.getGson().fromJson(extension, type);
                        if (otherExtension != null && !otherExtension.isEmpty()) {
                            result.putAll(otherExtension);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Local ids are added only when non-empty, so a missing extra leaves that key out of the
        // JSON.
        if ("local".equals(pushType)) {
            String contentId = i.getStringExtra("local_push_content_id");
            if (!TextUtils.isEmpty(contentId)) {
                result.put(HMS_CONTENT_ID, contentId);
            }
            String pushId = i.getStringExtra("local_push_event_id");
            if (!TextUtils.isEmpty(pushId)) {
                result.put(HMS_PUSH_ID, pushId);
            }
            BaseBundle otherExtension = i.getBundleExtra("local_push_extension_key");
            if (otherExtension != null && !otherExtension.isEmpty()) {
                for (String key : otherExtension.keySet()) {
                    // BaseBundle.getString returns null for a value that is not a String, so such
                    // entries are stored with a null value.
                    result.put(key, otherExtension.getString(key));
                }
            }
        }
        // Reached with at least hms_type in the map; an unknown type such as "x" serialises to
        // {"hms_type":"x"}.
        try {
            return LocalPushHelper.getGson().toJson(result);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onStart(DelegateActivity activity) {
    }

    @Override
    public void onRestart(DelegateActivity activity) {
    }

    @Override
    public void onNewIntent(DelegateActivity activity, Intent intent) {
        // Reads the activity's current intent, not the intent argument.
        handleExtension(activity);
    }

    private void handleExtension(Activity activity) {
        final String extension = getPushExtension(activity.getIntent());
        if (!TextUtils.isEmpty(extension)) {
            // Before initialisation the JSON is only stored, so the bridge must pick it up later.
            if (PushModuleBridge.hasInit()) {
                PushModuleBridge.sendExtensionMessage(extension);
            } else {
                PushModuleBridge.setExtension(extension);
            }
        }
    }

    @Override
    public void onResume(DelegateActivity activity) {
    }

    @Override
    public void onPause(DelegateActivity activity) {
    }

    @Override
    public void onStop(DelegateActivity activity) {
    }

    @Override
    public void willOnDestroy(DelegateActivity activity) {
    }

    @Override
    public void onDestroy(DelegateActivity activity) {
    }

    @Override
    public void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data) {
        PushModule.processPushIntent(activity, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        PushModule.processPushIntent(activity, requestCode);
    }
}
