/*
 * Records ad shows per placement type name in in-memory lists and writes each record through
 * AdHistoryStorage on a single background thread. init must run first, since recordShow and
 * markLastClicked do nothing before it. buildEventsJson initializes on demand, flushes storage,
 * loads the stored history once, and returns per-type arrays trimmed to the newest 50 records from
 * the last 36 hours. Every read and write of the in-memory map is synchronized on that map.
 */
package ads.tracking2;

import android.content.Context;
import android.os.Bundle;

import adconfig.AdConfigLoader;

import ads.core.AdUnitInfo;
import ads.storage.AdHistoryStorage;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps recent ad show records per ad type in memory
 * and persists them through {@link AdHistoryStorage}.
 */
public class AdShowHistory {

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * gives a single instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final AdShowHistory INSTANCE = new AdShowHistory();

        static AdShowHistory get() {
            return InstanceHolder.INSTANCE;
        }
    }

    private final Map<String, List<AdShowRecord>> eventsByType = new HashMap<>();
    private AdHistoryStorage cache;
    private volatile boolean loaded = false;
    private volatile boolean initialized = false;


    /**
     * Sorts in place by ascending timestamp, drops from the front until 50 remain, then removes
     * null records and those older than 36 hours (129,600,000 ms). For example, 60 records lose
     * their 10 oldest first, and expiry may remove more.
     */
    private void trimAndExpire(List<AdShowRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }

        // Sort by timestamp
        Collections.sort(records, (a, b) ->
                Long.compare(a.getTimestamp(), b.getTimestamp()));

        // Keep only the 50 most recent records
        while (records.size() > 50) {
            records.remove(0);
        }

        // Remove records older than 36 hours
        Iterator<AdShowRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            AdShowRecord record = iterator.next();
            if (record == null || System.currentTimeMillis() - record.getTimestamp() > 1000L * 3600 * 36) {
                iterator.remove();
            }
        }
    }

    public static AdShowHistory getInstance() {
        return InstanceHolder.get();
    }

    private JSONArray buildEventsArray(String level) {
        JSONArray arr = new JSONArray();
        synchronized (eventsByType) {
            // A type never recorded or loaded yields an empty array.
            if (!eventsByType.containsKey(level)) {
                return arr;
            }
            List<AdShowRecord> list = eventsByType.get(level);
            trimAndExpire(list);
            if (list == null || list.isEmpty()) {
                return arr;
            }
            for (AdShowRecord record : list) {
                JSONObject json = record.toJson();
                arr.put(json);
            }
        }
        return arr;
    }

    private void saveEvent(String level, AdShowRecord record) {
        // Stores the record's JSON under its show ID, which deleteEvent uses later to find it.
        cache.saveEvent(level, record.toJson().toString(), record.getAdShowId(), "false");
    }

    private void deleteEvent(String level, String adShowId) {
        cache.deleteEvent(level, adShowId);
    }

    /**
     * Runs once. Shows recorded since init stay in memory, in place of their saved copies on disk.
     */
    private void loadHistory() {
        // Repeat calls return at once.
        if (loaded) {
            return;
        }

        Map<String, List<AdShowRecord>> diskMap = cache.loadEvents(
                AdType.INTERSTITIAL.getName(),
                AdType.REWARDED.getName(),
                AdType.BANNER.getName());

        synchronized (eventsByType) {
            for (Map.Entry<String, List<AdShowRecord>> entry : diskMap.entrySet()) {
                List<AdShowRecord> recorded = eventsByType.get(entry.getKey());
                if (recorded != null) {
                    // Stored copies whose show ID matches a record made since init are dropped and
                    // the in-memory records are appended. A show recorded and saved before the
                    // load therefore appears once, as its in-memory version.
                    entry.getValue().removeIf(saved -> recorded.stream().anyMatch(r -> r.getAdShowId().equals(saved.getAdShowId())));
                    entry.getValue().addAll(recorded);
                }
            }
            // Each type that came from storage gets the merged list. Types that storage did not
            // return keep their in-memory list.
            eventsByType.putAll(diskMap);
        }

        loaded = true;
    }

    public void recordShow(AdUnitInfo adUnit, Bundle exParams) {
        if (!initialized) {
            return;
        }

        AdShowRecord record = AdShowRecord.fromAd(adUnit, exParams,
                AdShowRecord.ShowState.SHOWN);
        String level = adUnit.getPlacementType().getName();

        // Add to in-memory list
        synchronized (eventsByType) {
            List<AdShowRecord> list = eventsByType.get(level);
            if (list == null) {
                list = new ArrayList<>();
                eventsByType.put(level, list);
            } else {
                // Through this path a list holds at most 51 records, because one is removed only
                // when the size exceeds 50 before the add.
                if (list.size() > 50) {
                    list.remove(0);
                }
            }
            list.add(record);
        }

        // Saved off the calling thread. The single thread keeps the writes in the order they were
        // queued.
        ThreadUtils.runOnSingleThread(() -> saveEvent(level, record));
    }

    public void flush() {
        if (cache != null) {
            cache.flush();
        }
    }

    public JSONObject buildEventsJson(AdConfigLoader.AdConfigType type) {
        if (!initialized) {
            // Lazily initializes with the application context, so this method works before init
            // has been called.
            init(AppStatus.getInstance().getApplication());
        }
        flush();

        if (!loaded) {
            loadHistory();
        }
        JSONObject obj = new JSONObject();
        try {
            // 按type 筛选事件。
            if (type == AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL || type == AdConfigLoader.AdConfigType.CONFIG_TYPE_REWARDED || type == AdConfigLoader.AdConfigType.CONFIG_TYPE_INTERSTITIAL) {
                obj.put(AdType.REWARDED.getName(), buildEventsArray(AdType.REWARDED.getName()));
                obj.put(AdType.INTERSTITIAL.getName(), buildEventsArray(AdType.INTERSTITIAL.getName()));
            }
            if (type == AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL || type == AdConfigLoader.AdConfigType.CONFIG_TYPE_BANNER) {
                obj.put(AdType.BANNER.getName(), buildEventsArray(AdType.BANNER.getName()));
            }

        } catch (Throwable ignored) {

        }

        LogUtil.i("AlgorithmParams", "latestEventsObj:" + obj);
        return obj;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        this.initialized = true;
        cache = new AdHistoryStorage(context);
    }

    public void markLastClicked(AdUnitInfo adUnit) {
        if (!initialized) {
            return;
        }

        synchronized (eventsByType) {
            String level = adUnit.getPlacementType().getName();
            if (eventsByType.get(level) != null) {
                List<AdShowRecord> list = eventsByType.get(level);
                if (CheckUtil.isListNullOrEmpty(list)) {
                    return;
                }
                // The newest show is at the end, since recordShow appends and trimming sorts by
                // ascending time.
                AdShowRecord record = list.get(list.size() - 1);
                record.setClicked(true);
                // Delete comes before save on the same thread, so the stored copy is replaced by
                // one with clicked set to true.
                ThreadUtils.runOnSingleThread(() -> {
                    deleteEvent(level, record.getAdShowId());
                    saveEvent(level, record);
                });
            }
        }
    }

    private AdShowHistory() {}

}
