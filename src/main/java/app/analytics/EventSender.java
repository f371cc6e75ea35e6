/*
 * Uploads stored analytics events to a collector one commit batch at a time, on a background task.
 * The async entry points check network access and post work to TaskDispatcher. The chosen path
 * then picks the earliest or latest commit id under CommitManager.LOCK and advances the current
 * commit id if the batch is still the open one. It loads the batch's events, adds the property
 * snapshots matched to the commit id, encodes and signs the body, and posts it. A 200 response
 * deletes the batch, while other codes leave it stored; the single instance caches headers and
 * keeps an upload flag guarded by LOCK.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import core.SdkConfig;
import core.EventMonitor;

import com.drarania.learningsanalyze.repository.database.Database;

import data.CommitManager;
import data.DataManager;

import device.DeviceInfo;

import upload.UploadRequest;
import upload.UploadResponse;

import dao.EventDao;

import entity.DynamicProperty;
import entity.Event;
import entity.EventProperty;
import entity.UserProperty;

import executor.ExecutorManager;
import executor.TaskDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.JsonLogger;
import util.Log;
import util.PayloadEncoder;
import util.PayloadWrapper;
import util.SignUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import auth.core.NetworkUtils2;

@WorkerThread
public class EventSender {

    /**
     * Guards only uploadEnabled; commit selection is guarded separately by CommitManager.LOCK.
     */
    private static final Object LOCK = new Object();

    /**
     * Stays null until a call to getHeaders finds device info; after that, every call returns this
     * same map.
     */
    Map<String, String> commonHeaders;

    /**
     * Cleared when uploadHistoryEvents finds no commit to send; nothing in this class sets it back
     * to true.
     */
    private boolean uploadEnabled = true;

    /**
     * Picks the event property snapshot in force at the given time by scanning from the end and
     * taking the first entry whose timestamp is at or before it. For example, timestamps 10, 20
     * and 30 with a time of 25 select the entry at 20. No match, a null list or an empty list
     * gives an empty object.
     */
    private JSONObject getEventProperty(long timestamp) {
        List<EventProperty> eventProperties = DataManager.getInstance().getEventProperties();
        EventProperty currentProperty = null;
        if (eventProperties != null && !eventProperties.isEmpty()) {
            for (int i = eventProperties.size() - 1; i >= 0; i--) {
                EventProperty property = eventProperties.get(i);
                if (property.getTimestamp() <= timestamp) {
                    currentProperty = property;
                    break;
                }

            }
        }

        if (currentProperty == null) {
            return new JSONObject();
        }
        return currentProperty.getJson();
    }

    /**
     * The first call that finds device info fixes these headers for the life of the singleton.
     * Later device info changes are not picked up.
     */
    private Map<String, String> getHeaders() {
        if (this.commonHeaders != null) {
            return this.commonHeaders;
        }
        final DeviceInfo deviceInfo = DataManager.getInstance().getDeviceInfo();
        // Without device info, a fresh map holding only the production id is returned and nothing
        // is cached, so the next call tries again.
        if (deviceInfo == null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("production-id", SdkConfig.getInstance().getProductionId());
            return headers;
        }
        this.commonHeaders = new HashMap<>();
        commonHeaders.put("production-id", SdkConfig.getInstance().getProductionId());
        commonHeaders.put("app-version", deviceInfo.getAppVersion());
        // Joins the OS release with the agent name and app version, in the form android/<release>
        // <agent>/<version>.
        commonHeaders.put("user-agent", "android/" + Build.VERSION.RELEASE + " " + deviceInfo.getAgentName() + "/" + deviceInfo.getAppVersion());
        return this.commonHeaders;
    }

    public static EventSender getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Uses the same backward search as getEventProperty, over dynamic properties. With no match it
     * falls back to the device's public properties, or to an empty object when there is no device
     * info. A matched snapshot whose stored JSON fails to parse also gives an empty object.
     */
    private JSONObject getProperties(long timestamp) {
        List<DynamicProperty> dynamicProperties = DataManager.getInstance().getDynamicProperties();
        DynamicProperty targetProperty = null;
        if (dynamicProperties != null && !dynamicProperties.isEmpty()) {
            for (int i = dynamicProperties.size() - 1; i >= 0; i--) {
                DynamicProperty property = dynamicProperties.get(i);
                if (property.getTimestamp() <= timestamp) {
                    targetProperty = property;
                    break;
                }
            }
        }

        if (targetProperty == null) {
            Log.warn("EventSender", "Can not get dynamic properties.");
            DeviceInfo deviceInfo = DataManager.getInstance().getDeviceInfo();
            if (deviceInfo == null) {
                return new JSONObject();
            }
            return DataManager.getInstance().getDeviceInfo().getPublicProperties();
        }
        try {
            return new JSONObject(targetProperty.getJsonString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Signs the content followed by the configured sign key; sendRequest passes the result and the
     * key id as request params, not as headers.
     */
    private Map<String, String> signHeaders(String content) {
        String sign = SignUtil.sign(content + SdkConfig.getInstance().getSignKey());
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("signature", sign);
        headersMap.put("key_id", SdkConfig.getInstance().getKeyId());
        return headersMap;
    }

    /**
     * Uses the same backward search as getEventProperty, over user properties; no match gives an
     * empty object.
     */
    private JSONObject getUserProperties(long timestamp) {
        List<UserProperty> userProperties = DataManager.getInstance().getUserProperties();
        UserProperty targetProperty = null;
        if (userProperties != null && !userProperties.isEmpty()) {
            for (int i = userProperties.size() - 1; i >= 0; i--) {
                UserProperty property = userProperties.get(i);
                if (property.getTimestamp() <= timestamp) {
                    targetProperty = property;
                    break;
                }
            }
        }

        if (targetProperty == null) {
            return new JSONObject();
        }
        return targetProperty.getJson();
    }

    /**
     * Only a 200 response removes the batch; any other code returns at once and leaves the
     * commit's rows in the database to be picked up again.
     */
    private void handleUploadResult(UploadResponse uploadResponse, int eventCount) {
        if (Log.isEnabled()) {
            Log.logInfo("EventSender", "upload result. commitId = " + uploadResponse.commitId + " response code = "
                    + uploadResponse.code);
        }

        if (uploadResponse.code != 200) {
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // The count and the delete run on the executor while this thread waits on the latch.
        ExecutorManager.getInstance().execute(() -> {
            // 指定提交id的事件数量
            int realCount = Database.getInstance().eventDao().getEventCountByCommitId(uploadResponse.commitId);

            // 若事件数量不等于上传的json数组的数量则说明出现了事件丢失的情况
            if (realCount != eventCount) {
                // A positive number means the database held more rows for the commit than went
                // into the request; for example, 12 rows with 10 serialized events logs 2.
                Log.warn("EventSender", "Has lost events. num = " + (realCount - eventCount));
            }
            // The collector has the commit: its events are done.
            Database.getInstance().eventDao().deleteByCommitId(uploadResponse.commitId);
            latch.countDown();
        });
        // If 5 seconds pass without the countdown, the method returns anyway while the delete may
        // still be running.
        try {
            // 等待当前异步操作完成
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, which is cleared when InterruptedException is caught.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Uploads the commit returned by getEarliestCommitId, the path that drains stored batches.
     */
    private void uploadHistoryEvents() {
        long commitId;
        synchronized (CommitManager.LOCK) {
            EventDao eventDao = Database.getInstance().eventDao();
            commitId = 0;
            try {
                // A query that throws is only printed and leaves commitId at 0, which is then
                // treated as having no events.
                commitId = eventDao.getEarliestCommitId(SdkConfig.getInstance().getUploadLimit());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Zero or a negative id means there is no batch, so uploading is switched off through
            // uploadEnabled.
            if (commitId <= 0) {
                synchronized (LOCK) {
                    Log.logInfo("EventSender", "has no events. stop upload history events.");
                    uploadEnabled = false;
                }
                return;
            }

            // 判断准备上传的提交id是否与当前的一致，如果一致则递增当前提交id
            if (commitId >= CommitManager.getInstance().getCommitId()) {
                Log.logInfo("EventSender", "upload commitId equals current commitId, current commitId increase.");
                CommitManager.getInstance().increaseCommitId();
            }
        }
        Log.logInfo("EventSender", "realUploadHistoryEvents. commitId = " + commitId);
        // The upload runs after CommitManager.LOCK is released, so the network call does not hold
        // that lock.
        uploadByCommitId(commitId);
    }

    /**
     * Uploads the latest commit; unlike uploadHistoryEvents, finding none leaves uploadEnabled
     * unchanged.
     */
    private void uploadNewestEvent() {
        long commitId;
        synchronized (CommitManager.LOCK) {
            EventDao eventDao = Database.getInstance().eventDao();
            commitId = 0;
            try {
                commitId = eventDao.getLatestCommitId(SdkConfig.getInstance().getUploadLimit());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (commitId <= 0) {
                return;
            }
            Log.logInfo("EventSender", "realUploadNewestEvent. commitId = " + commitId);
            // 判断准备上传的提交id是否与当前的一致，如果一致则递增当前提交id
            if (commitId >= CommitManager.getInstance().getCommitId()) {
                Log.logInfo("EventSender", "upload commitId equals current commitId, current commitId increase.");
                CommitManager.getInstance().increaseCommitId();
            }
        }
        uploadByCommitId(commitId);
    }

    private void sendRequest(String body, long commitId, int count) {
        String payload = PayloadEncoder.encode(PayloadWrapper.wrap(body));
        if (Log.isEnabled()) {
            Log.logInfo("EventSender", "eventCount : " + count + "   body size = " + payload.getBytes(StandardCharsets.UTF_8).length);
        }

        /**
         * 最大提交数据的大小为1M
         */
        if (payload.getBytes(StandardCharsets.UTF_8).length >= 1024000) {
            if (Log.isEnabled()) {
                Log.warn("EventSender", "body overSize = " + payload.getBytes(StandardCharsets.UTF_8).length);
            }
            // An oversized batch is deleted rather than retried, so its events are dropped. The
            // limit is 1024000 bytes of UTF-8 encoded payload, and a payload of exactly that size
            // already counts as too big.
            Database.getInstance().eventDao().deleteByCommitId(commitId);
            return;
        }

        // 调试事件接口
        String url = SdkConfig.getInstance().isDebugMode() ? "https://event-portal.collector.example/v1/debug-event"
                : "https://event-portal.collector.example/v1/event";

        // 提交事件
        UploadResponse uploadResponse = new UploadRequest.Builder()
                .url(url)
                .headers(getHeaders())
                .params(signHeaders(payload))
                .body(payload)
                .build()
                .execute();
        // The commit id is attached here so that handleUploadResult and the logs can find the
        // batch's rows.
        uploadResponse.commitId = commitId;

        // 监控事件
        if (SdkConfig.isCollectEnabled()) {
            if (uploadResponse.code == 200) {
                EventMonitor.getInstance().recordSuccess(count);
            } else {
                EventMonitor.getInstance().recordFailure(commitId);
            }
        }
        handleUploadResult(uploadResponse, count);
    }

    /**
     * Builds and sends the request for one commit. The commit id is passed as the timestamp to the
     * property lookups, so snapshots are matched by comparing their timestamps with the commit id.
     */
    private void uploadByCommitId(long commitId) {
        if (Log.isEnabled()) {
            Log.logInfo("EventSender", "uploadByCommitId commitId = " + commitId);
        }

        // 根据提交id获取当前要上传的事件
        List<Event> events = null;
        // A query failure leaves events null, which the empty check below treats as nothing to
        // send.
        try {
            events = Database.getInstance().eventDao().getEventsByCommitId(commitId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 事件监控
        if (SdkConfig.isCollectEnabled()) {
            EventMonitor.getInstance().recordEvents(events);
        }

        // 判断事件是否为空
        if (events == null || events.isEmpty()) {
            if (Log.isEnabled()) {
                Log.logInfo("EventSender", "events is empty.");
            }
            return;
        }

        // 将事件转换成JSON数组
        JSONArray eventsJson = new JSONArray();
        // Events whose toJson returns null are left out of the array, but each one is still
        // reported to the monitor.
        for (Event event : events) {
            JSONObject eventJson = Event.toJson(event);
            if (eventJson != null) {
                eventsJson.put(eventJson);
            }

            // 事件监控
            if (SdkConfig.isCollectEnabled()) {
                EventMonitor.getInstance().recordEvent(event, commitId);
            }
        }

        // When no event serialized, nothing is sent and the commit's rows stay in the database.
        if (eventsJson.length() == 0) {
            Log.logInfo("EventSender", "events is empty when upload.");
            return;
        }

        // 包装属性、事件形成请求体
        JSONObject requestBody = new JSONObject();
        try {
            JSONObject properties = getProperties(commitId);
            requestBody.put("property", properties);
            requestBody.put("events", eventsJson);
            requestBody.put("user_property", getUserProperties(commitId));
            requestBody.put("event_property", getEventProperty(commitId));

            // 属性监控
            if (SdkConfig.isCollectEnabled()) {
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The install source is skipped in this check, which logs any string property
                    // that is empty or "unset".
                    if ("app_install_source".equals(key)) {
                        continue;
                    }

                    Object value = properties.opt(key);
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        if (TextUtils.isEmpty(stringValue) || "unset".equals(stringValue)) {
                            Log.logInfo("statistics-", "publicProperty key = " + key + " value = " + value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.logException(e);
        }

        if (Log.isEnabled()) {
            JsonLogger.logJson("EventSender", requestBody.toString(), "body");
        }

        // 发送事件请求
        sendRequest(requestBody.toString(), commitId, eventsJson.length());
    }

    /**
     * Read under LOCK so that a value written by the upload task is seen on other threads.
     */
    public boolean isUploadEnabled() {
        synchronized (LOCK) {
            return uploadEnabled;
        }
    }

    public void uploadHistoryEventsAsync() {
        if (!NetworkUtils2.isNetworkAvailable(SdkConfig.getInstance().getContext())) {
            Log.logInfo("EventSender", "Network is not valid, stop upload when UploadHistoryEvents");
            return;
        }

        // The network check runs on the calling thread, and the upload itself runs later on the
        // dispatcher.
        TaskDispatcher.getInstance().post(this::uploadHistoryEvents);
    }

    public void uploadNewestEventAsync() {
        if (!NetworkUtils2.isNetworkAvailable(SdkConfig.getInstance().getContext())) {
            return;
        }

        TaskDispatcher.getInstance().post(this::uploadNewestEvent);
    }

    private EventSender() {
    }

    /**
     * The instance is created by class initialization the first time getInstance touches this
     * holder, and it happens only once.
     */
    private static class SingletonHolder {

        @SuppressLint("StaticFieldLeak")
        private static final EventSender INSTANCE = new EventSender();

        static EventSender getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }
}
