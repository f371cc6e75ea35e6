/*
 * Keeps shown-ad records per placement type in a private SharedPreferences file, as one JSON array
 * string per key. saveEvent only buffers an entry in memory, and flush appends every buffered
 * entry to the stored arrays in one commit. deleteEvent removes a show's entries from both the
 * buffer and storage, and loadEvents reads only stored arrays, so unflushed entries are not
 * returned. Every public method synchronizes on the instance.
 */
package ads.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.tracking2.AdShowRecord;

/**
 * Keeps the shown ads per placement type across starts. Saved records wait in memory until flush
 * writes them out.
 */
public class AdHistoryStorage {
    private final SharedPreferences prefs;
    private final Map<String, List<JSONObject>> unsaved = new HashMap<>();

    public AdHistoryStorage(Context context) {
        prefs = context.getSharedPreferences("adsdk_show_history", Context.MODE_PRIVATE);
    }

    public synchronized void saveEvent(String level, String recordJson, String adShowId, String clicked) {
        try {
            // Each entry wraps the record's JSON string with its show id and click flag; if
            // building it throws, the entry is dropped without notice.
            JSONObject entry = new JSONObject().put("adShowId", adShowId).put("clicked", clicked).put("record", recordJson);
            unsaved.computeIfAbsent(level, k -> new ArrayList<>()).add(entry);
        } catch (Exception ignored) {
        }
    }

    /** Removes the placement type's records of one show, saved or waiting. */
    public synchronized void deleteEvent(String level, String adShowId) {
        List<JSONObject> waiting = unsaved.get(level);
        if (waiting != null) {
            waiting.removeIf(item -> adShowId.equals(item.optString("adShowId")));
        }
        JSONArray array = read(level);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !adShowId.equals(item.optString("adShowId"))) {
                kept.put(item);
            }
        }
        // The filtered array is written back synchronously with commit, even when no entry
        // matched.
        prefs.edit().putString(level, kept.toString()).commit();
    }

    public synchronized void flush() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, List<JSONObject>> entry : unsaved.entrySet()) {
            // Appending to the stored array keeps earlier flushes; two saves under one key land
            // after the stored items, in the order they were saved.
            JSONArray array = read(entry.getKey());
            for (JSONObject item : entry.getValue()) {
                array.put(item);
            }
            editor.putString(entry.getKey(), array.toString());
        }
        // The buffer is cleared before the commit, so each buffered entry is written by at most
        // one flush.
        unsaved.clear();
        editor.commit();
    }

    public synchronized Map<String, List<AdShowRecord>> loadEvents(String... levels) {
        Map<String, List<AdShowRecord>> map = new HashMap<>();
        for (String level : levels) {
            JSONArray array = read(level);
            List<AdShowRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Stored items are read back in the SHOWN state; an item that is not an object, or
                // whose record yields no AdShowRecord, is skipped.
                AdShowRecord record = item == null ? null
                        : AdShowRecord.fromJson(item.optString("record"), AdShowRecord.ShowState.SHOWN);
                if (record != null) {
                    // The click flag is an OR: a record already marked clicked stays clicked, and
                    // the entry's flag counts only when it is exactly "true".
                    record.setClicked(record.isClicked() || "true".equals(item.optString("clicked")));
                    records.add(record);
                }
            }
            map.put(level, records);
        }
        return map;
    }

    private JSONArray read(String level) {
        try {
            // A missing key reads as "[]", and a stored value that is not a JSON array also yields
            // an empty array rather than an error.
            return new JSONArray(prefs.getString(level, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
