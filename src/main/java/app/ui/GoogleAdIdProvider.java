package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The analytics session: one id per app process, and how many sessions this install has had. */
public class GoogleAdIdProvider {
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static int sessionNum;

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
