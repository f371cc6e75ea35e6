/*
 * Schedules and removes local notifications from JSON strings. addSingleLocalPush and
 * addMultiLocalPush parse LocalPushModel objects with the shared Gson and pass each one to
 * schedulePush. schedulePush checks the id and the content map, then turns each language's
 * LocalContentModel into a NotificationContentEntity, resolving drawable names to resource ids. It
 * then builds a LocalPushTask and gives it to PushModule.setPushMessageHandler. Removal is passed
 * straight to PushModule.
 */
package com.drarania.unity.unikit.push.localpush;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.push.local.data.db.NotificationContentEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.module.PushModule;
import pushtask.LocalPushTask;

public class LocalPushHelper {

    /**
     * One Gson instance, also used by PushActivityDelegate through getGson to parse and serialise
     * push extensions.
     */
    private static final Gson gson = new Gson();
    /**
     * Captures the generic List<LocalPushModel> type, which a class literal cannot express, for
     * parsing lists of pushes.
     */
    private static final Type localPushListType = new TypeToken<List<LocalPushModel>>() {
    }.getType();

    public static Gson getGson() {
        return gson;
    }

    public static void addSingleLocalPush(String jsonText) {
        try {
            if (UnityLogUtil.isShowLog()) {
                UnityLogUtil.i("Bridge_Push", "addSingleLocalPush：" + jsonText);
            }
            // For empty input Gson returns null, so schedulePush throws a NullPointerException,
            // which the catch below prints.
            LocalPushModel localPushModel = gson.fromJson(jsonText, LocalPushModel.class);
            LocalPushHelper.schedulePush(localPushModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void addMultiLocalPush(String jsonText) {
        try {
            if (UnityLogUtil.isShowLog()) {
                UnityLogUtil.i("Bridge_Push", "addMultiLocalPush：" + jsonText);
            }
            // Pushes are scheduled in list order; an exception on one element stops the rest, but
            // earlier elements stay scheduled.
            List<LocalPushModel> localPushModelList = gson.fromJson(jsonText, localPushListType);
            for (LocalPushModel localPushModel : localPushModelList) {
                LocalPushHelper.schedulePush(localPushModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置删除push
     */
    public static void removeLocalPush(String localPushId) {
        // A null or empty id is logged and ignored instead of being passed to PushModule.
        if (TextUtils.isEmpty(localPushId)) {
            UnityLogUtil.i("Bridge_Push", "deleteLocalPush：fail push id is empty");
            return;
        }
        PushModule.removeLocalPush(localPushId);
    }

    public static void removeAllLocalPush() {
        PushModule.removeAllLocalPush();
    }


    private static void schedulePush(LocalPushModel localPushModel) {
        // The id becomes the task's event id, so a push without one is rejected before any
        // conversion work.
        if (TextUtils.isEmpty(localPushModel.getId())) {
            UnityLogUtil.i("Bridge_Push", "schedulePush：fail push id is empty");
            return;
        }
        Map<String, LocalContentModel> contentModelMap = localPushModel.getContentMap();
        if (contentModelMap == null || contentModelMap.isEmpty()) {
            UnityLogUtil.i("Bridge_Push", "schedulePush：fail push because content is empty");
            return;
        }
        // Keyed by the same language keys as the input map, so each language keeps its own style.
        Map<String, NotificationContentEntity> contentEntityMap = new HashMap<>();
        for (Map.Entry<String, LocalContentModel> entry : contentModelMap.entrySet()) {
            NotificationContentEntity contentEntity = new NotificationContentEntity();
            String language = entry.getKey();
            LocalContentModel contentModel = entry.getValue();

            contentEntity.setLanguage(language);
            contentEntity.setContent(contentModel.getContent());
            contentEntity.setTitle(contentModel.getTitle());
            contentEntity.setTitleNight(contentModel.getTitleNight());
            contentEntity.setContentNight(contentModel.getContentNight());
            // A drawable field is resolved only when it is non-empty. getIdentifier returns 0 when
            // no drawable has that name, and the resId > 0 check then leaves the entity's id
            // unset; a missing name such as "nope" is skipped.
            if (!TextUtils.isEmpty(contentModel.getLargeIcon())) {
                int resId = getResIdFromDrawable(contentModel.getLargeIcon());
                if (resId > 0) {
                    contentEntity.setLargeIconResId(resId);
                }
            }
            if (!TextUtils.isEmpty(contentModel.getLargeIconNight())) {
                int resId = getResIdFromDrawable(contentModel.getLargeIconNight());
                if (resId > 0) {
                    contentEntity.setLargeIconNightResId(resId);
                }
            }
            if (!TextUtils.isEmpty(contentModel.getContentImage())) {
                int resId = getResIdFromDrawable(contentModel.getContentImage());
                if (resId > 0) {
                    contentEntity.setContentImageResId(resId);
                }
            }
            contentEntity.setSound(contentModel.getSound());
            contentEntity.setBgColor(contentModel.getBgColor());
            contentEntity.setBtnBgColor(contentModel.getBtnBgColor());
            contentEntity.setBtnContent(contentModel.getBtnContent());
            if (!TextUtils.isEmpty(contentModel.getBgImage())) {
                int resId = getResIdFromDrawable(contentModel.getBgImage());
                if (resId > 0) {
                    contentEntity.setBgImageResId(resId);
                }
            }
            contentEntity.setVibrate(contentModel.isVibrate());
            contentEntityMap.put(entry.getKey(), contentEntity);
        }
        // Each call builds a new task from one model and registers it on its own, so a list of N
        // models makes N registrations.
        LocalPushTask handler = new LocalPushTask
                .Builder()
                .setRepeat(localPushModel.isRepeat()) //是否重复设置，true重复
                .setContentMap(contentEntityMap) // 传入内容样式(模版)
                .setEventId(localPushModel.getId()) //设置事件id
                .setAlarmTime(localPushModel.getAlarmTime()) //设置推送触发时间
                .setRepeatInterval(localPushModel.getRepeatInterval()) //设置间隔时间
                .setExtension(localPushModel.getExtension())
                .setDisturbType(localPushModel.getDisturbType())
                .build();
        PushModule.setPushMessageHandler(handler);
    }

    //获取当前应用中资源文件id
    private static int getResIdFromDrawable(String resName) {
        // Looks names up only under the "drawable" type in the app's own package.
        ApplicationInfo appInfo = UnityUtil.getContext().getApplicationInfo();
        return UnityUtil.getContext().getResources().getIdentifier(resName, "drawable", appInfo.packageName);
    }


}
