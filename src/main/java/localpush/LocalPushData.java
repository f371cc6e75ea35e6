/*
 * Supplies a local notification's texts, icon, tap intent and report data from one chosen content
 * entry. Whether it is night is fixed when the object is made, from the hour on the device clock,
 * so a push built at 21:59 keeps its day texts even if shown later. Each night text or icon is
 * used only when the content has one; otherwise the day one stands.
 */
package localpush;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.notification.PushData;

import java.util.Calendar;
import java.util.Map;

/**
 * A local push at its time: the event id, the content chosen for it, and the game's extension.
 * From 22:00 to 06:00 the night texts and icon show where the content has them.
 */
public class LocalPushData implements PushData {
    private final String eventId;
    private final String contentId;
    private final NotificationContentEntity content;
    private final Map<String, String> extension;
    private final boolean silent;
    private final boolean night;

    public LocalPushData(String eventId, String contentId, NotificationContentEntity content, Map<String, String> extension, boolean silent) {
        this.eventId = eventId;
        this.contentId = contentId;
        this.content = content;
        this.extension = extension;
        this.silent = silent;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: hour 22 or 23, or 0 to 5, counts as night; hours 6 and 21 do not.
        this.night = hour >= 22 || hour < 6;
    }

    private static String pick(boolean night, String nightText, String dayText) {
        // An empty or null night text falls back to the day text.
        return night && !TextUtils.isEmpty(nightText) ? nightText : dayText;
    }

    @Override
    public String getTitle() {
        return pick(night, content.getTitleNight(), content.getTitle());
    }

    @Override
    public String getContent() {
        return pick(night, content.getContentNight(), content.getContent());
    }

    @Override
    public int getLargeIconResId() {
        // A night icon id of 0 means there is none, so the day icon is used.
        return night && content.getLargeIconNightResId() != 0 ? content.getLargeIconNightResId() : content.getLargeIconResId();
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public void fillTapIntent(Intent intent) {
        Bundle extras = new Bundle();
        // A null extension still yields an empty Bundle under the extension key.
        if (extension != null) {
            for (Map.Entry<String, String> entry : extension.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        intent.putExtra("hms_type", "local")
                .putExtra("local_push_content_id", contentId)
                .putExtra("local_push_event_id", eventId)
                .putExtra("local_push_extension_key", extras);
    }

    @Override
    public Bundle getReportData() {
        Bundle bundle = new Bundle();
        bundle.putString("event_id", eventId);
        bundle.putString("content_id", contentId);
        return bundle;
    }
}
