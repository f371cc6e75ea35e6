/*
 * Keeps the game's single tags and list tags in memory and writes both maps to SharedPreferences
 * as JSON on every change. Each method that touches the maps holds the instance lock, and reads
 * hand out copies of the maps.
 */
package sdk.facade;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The game's tags, kept across starts. */
public class UserTagStore {
    private static final Gson gson = new Gson();
    private SharedPreferences prefs;
    /**
     * LinkedHashMap keeps insertion order, which the saved JSON and the copies also keep.
     */
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, List<String>> listTags = new LinkedHashMap<>();

    synchronized void load(Context context) {
        prefs = context.getSharedPreferences("user_tag_store", Context.MODE_PRIVATE);
        // The "{}" default gives empty maps on the first run.
        Map<String, String> storedTags = gson.fromJson(prefs.getString("tags", "{}"), new TypeToken<Map<String, String>>() {}.getType());
        Map<String, List<String>> storedLists = gson.fromJson(prefs.getString("list_tags", "{}"), new TypeToken<Map<String, List<String>>>() {}.getType());
        // putAll merges, so a stored value overwrites a same-keyed tag set before load.
        tags.putAll(storedTags);
        listTags.putAll(storedLists);
    }

    private void save() {
        // Before load there is nowhere to write, so changes stay in memory until the first save
        // after load.
        if (prefs != null) {
            // Both whole maps are rewritten each time; apply returns before the disk write ends.
            prefs.edit().putString("tags", gson.toJson(tags)).putString("list_tags", gson.toJson(listTags)).apply();
        }
    }

    synchronized void put(String key, String value) {
        tags.put(key, value);
        save();
    }

    synchronized void putList(String key, List<String> values) {
        listTags.put(key, values);
        save();
    }

    /** Forgets the key's single value and list. */
    synchronized void remove(String key) {
        tags.remove(key);
        listTags.remove(key);
        save();
    }

    public synchronized UserTagData.Snapshot snapshot() {
        return new UserTagData.Snapshot(tagSet());
    }

    synchronized UserTagData.TagSet tagSet() {
        // The maps are copied, but each list inside them is shared with the store.
        return new UserTagData.TagSet(new LinkedHashMap<>(tags), new LinkedHashMap<>(listTags));
    }
}
