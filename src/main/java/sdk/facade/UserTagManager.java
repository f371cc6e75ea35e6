/*
 * Keeps the user's tags for one process. Game code sets tags through a filter into the persisted
 * UserTagStore. fetch pulls the server's tags, attribution and deep link, and report posts the
 * stored tags with the names of the queued events. Every change builds a fresh UserTagData and
 * pushes it to the listeners, and attribution also goes to each AfListener. attach must come
 * before init, because init loads the store from the Application and inner() reads its resources.
 * fetch and report need init's config, and both block the calling thread on OkHttp's execute.
 */
package sdk.facade;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.usertag.asm.UserTagDevice;
import com.minovex.abtest.AbTestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.UidManager;
import app.device.DeviceType;
import app.device.FoldState;
import app.device.RenderQuality;
import attribution.AfData;
import bd.BidderManager;
import deeplink.DeepLinkData;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import tag.TagValue;
import tagfetch.TagFetchCallback;
import tagfilter.TagFilter;
import uc.AdEventManager;
import usertag.UserTagListener;

/**
 * The user-tag core: the game's tags (filtered, kept, reported to the tag server), the server's
 * tags and the install's attribution fetched from it, the SDK's own device and install tags, and
 * the listeners told of each change.
 */
public class UserTagManager {
    static final String TAG_SERVER = "https://api.service.example/usertag/v1/";
    private static final UserTagManager instance = new UserTagManager();
    private final UserTagStore store = new UserTagStore();
    /**
     * CopyOnWriteArrayList lets listeners be added while changed() or fetch iterates over them,
     * with no lock.
     */
    private final List<UserTagListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AfListener> afListeners = new CopyOnWriteArrayList<>();
    private final OkHttpClient client = new OkHttpClient();
    private Application application;
    private SdkConfig config;
    /**
     * While null, every non-empty key is accepted.
     */
    private volatile TagFilter filter;
    /**
     * Replaced whole by fetch and volatile, so readers on other threads see either the old set or
     * the new one, never a half-built one; it starts empty.
     */
    private volatile UserTagData.TagSet remote = new UserTagData.TagSet(new LinkedHashMap<>(), new LinkedHashMap<>());
    /**
     * The last non-empty attribution; it is kept when a later fetch brings none.
     */
    private volatile AfData afData;
    /**
     * Replaced by each successful fetch, even by an empty map; inner() reads it to fill the
     * attribution fields.
     */
    private volatile Map<String, String> attribution = new HashMap<>();

    public interface AfListener {
        void onAfData(AfData afData);
    }

    public static UserTagManager getInstance() {
        return instance;
    }

    public UserTagStore getStore() {
        return store;
    }

    public void attach(Application application) {
        this.application = application;
    }

    /**
     * Loads the stored tags and ad events from the attached Application, so attach must run first.
     */
    public void init(SdkConfig sdkConfig) {
        config = sdkConfig;
        store.load(application);
        AdEventManager.getInstance().load(application);
    }

    private boolean accepted(String key) {
        // Reads the volatile once, so one check uses a single filter.
        TagFilter current = filter;
        // A null or empty key never passes; with no filter set, every other key does.
        return !TextUtils.isEmpty(key) && (current == null || current.accept(key));
    }

    public void setFilter(TagFilter tagFilter) {
        filter = tagFilter;
    }

    public void setUserTag(String key, String value) {
        // A refused key is dropped silently, and no listener is called.
        if (accepted(key)) {
            store.put(key, value);
            changed();
        }
    }

    public void setUserTagList(String key, List<String> values) {
        if (accepted(key)) {
            // Copied so that later edits to the caller's list do not reach the store.
            store.putList(key, new ArrayList<>(values));
            changed();
        }
    }

    public void setUserTags(Map<String, String> tags) {
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            setUserTag(tag.getKey(), tag.getValue());
        }
    }

    /**
     * Same as setUserTags: an existing key's value is overwritten, not merged.
     */
    public void addUserTags(Map<String, String> tags) {
        setUserTags(tags);
    }

    public void removeUserTags(Map<String, String> tags) {
        // Only the keys are used; the map's values are ignored.
        for (String key : tags.keySet()) {
            deleteUserTag(key);
        }
    }

    public void setProperty(String key, String value) {
        setUserTag(key, value);
    }

    /** Adds values to the key's list, keeping the ones it has. */
    public void addTagValues(String key, List<String> values) {
        // Works on a snapshot copy, so the merge runs outside the store's lock.
        List<String> list = store.snapshot().getList(key);
        List<String> merged = list == null ? new ArrayList<>() : new ArrayList<>(list);
        for (String value : values) {
            // Skips values already present or added earlier in this call, so ["a","b"] plus
            // ["b","c","c"] gives ["a","b","c"]; duplicates already in the stored list stay.
            if (!merged.contains(value)) {
                merged.add(value);
            }
        }
        // Goes through the filter, so nothing is stored for a refused key.
        setUserTagList(key, merged);
    }

    public void deleteUserTag(String key) {
        // Unlike setting, removal skips the filter and always notifies, even when the key was
        // absent.
        store.remove(key);
        changed();
    }

    public void addListener(UserTagListener listener) {
        listeners.add(listener);
    }

    public void addAfListener(AfListener listener) {
        afListeners.add(listener);
        // Replays the last attribution at once, so a late listener does not wait for the next
        // fetch.
        if (afData != null) {
            listener.onAfData(afData);
        }
    }

    private void changed() {
        // Before attach there is no context for inner(), so no listener hears the change, though
        // the store still keeps it.
        if (application == null) {
            return;
        }
        // One UserTagData is built and shared by all listeners.
        UserTagData data = getUserTagData();
        for (UserTagListener listener : listeners) {
            listener.onUserTagDataChanged(data);
        }
    }

    /** Fetches the server's tags and the attribution; answers with the server's single tags. */
    public void fetch(TagFetchCallback callback) {
        // Set just before the tags are delivered, so the catch does not answer a second time when
        // changed() or a listener throws afterwards.
        boolean answered = false;
        try {
            // Reads config, so init must have run first.
            Request request = new Request.Builder().url(TAG_SERVER + "tags?luid=" + config.getLearningsId()
                    + "&production_id=" + config.getProductionId()).build();
            try (Response response = client.newCall(request).execute()) {
                // A reply outside 2xx answers with an empty map and leaves remote, attribution and
                // afData unchanged.
                if (!response.isSuccessful()) {
                    callback.onTags(new HashMap<>());
                    return;
                }
                // A missing body or a missing data object throws here and lands in the catch,
                // which answers with an empty map.
                JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                Map<String, String> tags = strings(data.optJSONObject("tags"));
                Map<String, List<String>> listTags = new LinkedHashMap<>();
                JSONObject lists = data.optJSONObject("list_tags");
                // A missing list_tags object gives an empty iterator instead of a null
                // dereference.
                for (Iterator<String> keys = lists == null ? new ArrayList<String>().iterator() : lists.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // A value that is not an array throws here, before remote is replaced, so the
                    // old server tags stay.
                    JSONArray array = lists.getJSONArray(key);
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        values.add(array.getString(i));
                    }
                    listTags.put(key, values);
                }
                // Replaced only after every list has parsed.
                remote = new UserTagData.TagSet(tags, listTags);
                attribution = strings(data.optJSONObject("attribution"));
                if (!attribution.isEmpty()) {
                    afData = new AfData(attribution);
                    for (AfListener listener : afListeners) {
                        listener.onAfData(afData);
                    }
                }
                // A deep_link object with entries is registered with BidderManager as
                // DeepLinkData.
                Map<String, String> deepLink = strings(data.optJSONObject("deep_link"));
                if (!deepLink.isEmpty()) {
                    BidderManager.getInstance().register(new DeepLinkData(deepLink, true));
                }
                answered = true;
                // The callback gets only the single-value tags; the lists reach listeners through
                // changed().
                callback.onTags(tags);
                changed();
            }
        } catch (Exception e) {
            gd.DebugLogger.log("tag fetch failed: " + e);
            if (!answered) {
                callback.onTags(new HashMap<>());
            }
        }
    }

    /**
     * Flattens one JSON object to text: null gives an empty map, and optString turns numbers and
     * booleans into strings, so {"level":3} gives "level" to "3"; key order is kept.
     */
    private static Map<String, String> strings(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json == null ? new ArrayList<String>().iterator() : json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** Sends the game's tags (or the report's) with the user and the waiting events. */
    public void report(UserTagReport report) {
        // Starts empty, so a failure before the events are taken puts nothing back.
        List<TrackEvent> taken = new ArrayList<>();
        try {
            // With no report, the reason is "sync" and the tags are a copy of the stored single
            // tags; lists are not sent.
            JSONObject body = new JSONObject()
                    .put("luid", config.getLearningsId())
                    .put("uid", UidManager.getInstance().getUid())
                    .put("production_id", config.getProductionId())
                    .put("reason", report == null ? "sync" : report.getReason())
                    .put("tags", new JSONObject(report == null ? store.tagSet().getTags() : report.getTags()));
            JSONArray events = new JSONArray();
            // Taken after the body is built, so a JSON error above leaves the queue untouched.
            taken = EventManager.getInstance().takeEvents();
            for (TrackEvent event : taken) {
                // Only the names are sent; each event's params are not.
                events.put(event.getName());
            }
            body.put("events", events);
            Request request = new Request.Builder().url(TAG_SERVER + "report")
                    .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
            try (Response response = client.newCall(request).execute()) {
                // A refused report keeps its events for the next one.
                if (!response.isSuccessful()) {
                    EventManager.getInstance().returnEvents(taken);
                }
            }
        } catch (Exception e) {
            gd.DebugLogger.log("tag report failed: " + e);
            // Network errors and unreadable replies also put the events back at the front, so
            // their order holds for the next report.
            EventManager.getInstance().returnEvents(taken);
        }
    }

    public UserTagData getUserTagData() {
        // Computes the inner tags afresh on each call and pairs them with a copy of the stored
        // tags and the current remote set.
        return new UserTagData(inner(), store.tagSet(), remote);
    }

    private UserTagData.InnerTagData inner() {
        // Null until attach, so every call needs attach first.
        Context context = application;
        UserTagData.InnerTagData inner = new UserTagData.InnerTagData();
        AdEventManager ads = AdEventManager.getInstance();
        inner.adValueData = new TagValue(ads.getLevel(), ads.getTotal());
        inner.dynamicAdValue = ads.getTotal();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Widened to long before multiplying, so the product cannot overflow int.
        long pixels = (long) metrics.widthPixels * metrics.heightPixels;
        // Thresholds on total pixels: 1920x1080 = 2,073,600 gives MEDIUM, 1080x2400 = 2,592,000
        // gives HIGH, and a zero size gives UNSET.
        RenderQuality quality = pixels <= 0 ? RenderQuality.UNSET : pixels < 1_000_000 ? RenderQuality.LOW
                : pixels < 2_500_000 ? RenderQuality.MEDIUM : pixels < 4_000_000 ? RenderQuality.HIGH : RenderQuality.ULTRA_HIGH;
        inner.deviceResolutionData = new TagValue(quality, metrics.widthPixels + "x" + metrics.heightPixels);
        // A null model becomes "", so the list lookups get a non-null key.
        String model = Build.MODEL == null ? "" : Build.MODEL;
        boolean foldable = listed(UserTagDevice.getFoldDeviceData(), model) || listed(UserTagDevice.getFlipDeviceData(), model);
        int smallest = context.getResources().getConfiguration().smallestScreenWidthDp;
        // A listed fold or flip model wins over screen width; otherwise 600dp or more is a tablet,
        // so 411dp gives MOBILE.
        DeviceType category = foldable ? DeviceType.FOLDABLE : smallest >= 600 ? DeviceType.TABLET : DeviceType.MOBILE;
        inner.deviceCategoryData = new TagValue(category, smallest);
        // Fold state is not read here, so a foldable gets UNSET.
        inner.foldStatusData = new TagValue(foldable ? FoldState.UNSET : FoldState.NOT_FOLDABLE, model);
        inner.lowPerfDevice = UserTagDevice.getLowDeviceData().contains(model);
        inner.moFlowDomainData = new HashMap<>();
        inner.pmFlowDomainData = new HashMap<>();
        List<String> domains = AbTestManager.getInstance().getFlowDomainResult();
        // The index becomes the key, so ["x","y"] gives {"0":"x","1":"y"}.
        for (int i = 0; i < domains.size(); i++) {
            inner.pmFlowDomainData.put(String.valueOf(i), domains.get(i));
        }
        // Read once, so every field below comes from the same map even if fetch replaces it
        // meanwhile.
        Map<String, String> af = attribution;
        inner.uaAdTagData = new HashMap<>(af);
        inner.afPushApiUaAdTagData = new HashMap<>();
        inner.afPushApiData = new HashMap<>();
        inner.mediaSource = af.getOrDefault("media_source", "");
        inner.campaignId = af.getOrDefault("campaign_id", "");
        inner.campaignName = af.getOrDefault("campaign", "");
        inner.agency = af.getOrDefault("agency", "");
        inner.optimizeGoal = af.getOrDefault("optimize_goal", "");
        inner.optimizeModel = af.getOrDefault("optimize_model", "");
        inner.afPushApiOptimizeGoal = "";
        inner.afPushApiOptimizeModel = "";
        inner.firstLearningsChannel = af.getOrDefault("first_channel", "");
        inner.lastLearningsChannel = af.getOrDefault("last_channel", "");
        inner.country = AbCenterUtil.getCountry(context);
        inner.deviceLanguage = Locale.getDefault().getLanguage();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Bytes to MiB by integer division, so 4,000,000,000 gives 3814.
        inner.deviceRam = memory.totalMem / (1024 * 1024);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            inner.appVersion = info.versionName == null ? "" : info.versionName;
            inner.firstInstallTime = info.firstInstallTime;
            // Integer division by a day in milliseconds truncates, so 36 hours give 1.
            inner.livingDays = (int) ((System.currentTimeMillis() - info.firstInstallTime) / 86_400_000L);
        } catch (Exception e) {
            inner.appVersion = "";
        }
        // Shares the "user_tag_store" file with UserTagStore, under its own key.
        inner.firstAppVersion = context.getSharedPreferences("user_tag_store", Context.MODE_PRIVATE).getString("first_app_version", "");
        // On the first run the current version is stored; if that version is "", nothing sticks
        // and the next call tries again.
        if (inner.firstAppVersion.isEmpty()) {
            inner.firstAppVersion = inner.appVersion;
            context.getSharedPreferences("user_tag_store", Context.MODE_PRIVATE).edit().putString("first_app_version", inner.appVersion).apply();
        }
        inner.osVersion = Build.VERSION.RELEASE;
        inner.adIdentify = false;
        inner.deviceBrandName = Build.BRAND;
        inner.deviceInternalCode = Build.DEVICE;
        return inner;
    }

    /**
     * True when the model exactly matches an entry in any of the table's lists.
     */
    private static boolean listed(Map<String, List<String>> table, String model) {
        for (List<String> models : table.values()) {
            if (models.contains(model)) {
                return true;
            }
        }
        return false;
    }
}
