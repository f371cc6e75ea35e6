package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The analytics ids and session: the learnings id and uuid of this install, one session id per
 * app process, and how many sessions this install has had; and the user's tags as user properties.
 */
public class GoogleAdIdProvider {
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static int sessionNum;

    private static String id(Context context, String key) {
        String id = prefs.PrefUtils.getString(context, key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.PrefUtils.putString(context, key, id);
        }
        return id;
    }

    /** The id the kit's servers know this install by, made once. */
    public static String getLearningsId(Context context) {
        return id(context, "key_learningsId");
    }

    public static String getUuid(Context context) {
        return id(context, "uuid");
    }

    /** The user's tags go with the analytics events as user properties. */
    public static void setUserTagValue(java.util.Map<String, String> tags) {
        for (java.util.Map.Entry<String, String> tag : tags.entrySet()) {
            setUserProperty(tag.getKey(), tag.getValue());
        }
    }

    private static volatile boolean started;

    /** Starts the analytics core (SdkInitializer prepares it); from then on events are stored and uploaded. */
    public static synchronized void init(Context context) {
        if (started) {
            return;
        }
        startup.SdkInitializer.init(context);
        started = true;
        app.analytics.EventSender.getInstance().uploadHistoryEventsAsync();
    }

    /** 1 once the core has started, else 0. */
    public static int getAnalyticsStatus(Context context) {
        return started ? 1 : 0;
    }

    public static String getAnalyticsSessionId() {
        return SESSION_ID;
    }

    public static String getDeviceUid(Context context) {
        return getUuid(context);
    }

    /** Stores the event in the current commit and uploads the newest commit. */
    public static void sendEvent(analytics.AnalyticsEvent event) {
        if (!started) {
            return;
        }
        try {
            org.json.JSONObject params = codec.BundleJson.toJson(event.getParams());
            params.put("ses_id", SESSION_ID);
            synchronized (data.CommitManager.LOCK) {
                com.drarania.learningsanalyze.repository.database.Database.getInstance().eventDao().insert(
                        data.CommitManager.getInstance().getCommitId(), event.getEventName(), params.toString(), System.currentTimeMillis());
            }
        } catch (org.json.JSONException e) {
            util.Log.logException(e);
            return;
        }
        app.analytics.EventSender.getInstance().uploadNewestEventAsync();
    }

    public static void setUserProperty(String key, String value) {
        data.DataManager.getInstance().addUserProperty(key, value, false);
    }

    public static void setUserPropertyOnce(String key, String value) {
        data.DataManager.getInstance().addUserProperty(key, value, true);
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    /** Counted once per process: the first call of a process adds this session. */
    public static synchronized int getSessionNum(Context context) {
        if (sessionNum == 0) {
            SharedPreferences prefs = context.getSharedPreferences("analytics_session", Context.MODE_PRIVATE);
            sessionNum = prefs.getInt("session_num", 0) + 1;
            prefs.edit().putInt("session_num", sessionNum).apply();
        }
        return sessionNum;
    }
}
