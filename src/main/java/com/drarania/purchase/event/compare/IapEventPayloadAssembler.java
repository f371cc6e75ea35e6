package com.drarania.purchase.event.compare;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组装 IAP 事件 payload。
 *
 * 结构：
 * {
 *   "property": {...},
 *   "events": [...],
 *   "user_property": {...},
 *   "event_property": {...}
 * }
 *
 */
public class IapEventPayloadAssembler {

    private static final String KEY_PROPERTY = "property";
    private static final String KEY_USER_PROPERTY = "user_property";
    private static final String KEY_EVENT_PROPERTY = "event_property";

    // 对比测试事件名（写死）
    public static final String EVENT_NAME_IAP_PURCHASE_2 = "iap_purchase_2";

    /**
     * 组装完整的 IAP 事件 payload JSONObject。
     *
     * @param event            单条事件 JSONObject（已由调用方封装好 event_id / event_name / 时间戳 等）
     * @param info 透传的用户信息（property / user_property / event_property），缺失时对应字段为空对象
     * @return 完整 payload JSONObject
     */
    public static JSONObject assemble(JSONObject event, JSONObject info) {
        JSONObject payload = new JSONObject();
        // Any exception is swallowed and leaves a partly filled payload.
        try {
            payload.put(KEY_PROPERTY, optOrEmpty(info, KEY_PROPERTY));
            // events always holds exactly one element, and a null event becomes an empty object.
            payload.put("events", new JSONArray().put(event == null ? new JSONObject() : event));
            payload.put(KEY_USER_PROPERTY, optOrEmpty(info, KEY_USER_PROPERTY));
            payload.put(KEY_EVENT_PROPERTY, optOrEmpty(info, KEY_EVENT_PROPERTY));
        } catch (Throwable e) {
            // ignore
        }
        return payload;
    }

    /**
     * 封装单条事件。
     *
     * @param params       业务参数 JSONObject（写入 param 字段，允许为 null）
     * @return 单条事件 JSONObject
     */
    public static JSONObject buildEvent(JSONObject params, String networkStatus) {
        JSONObject event = new JSONObject();
        try {
            // A new random id on every call, so storing the same purchase twice gives two ids.
            event.put("event_id", UUID.randomUUID().toString());
            event.put("event_name", EVENT_NAME_IAP_PURCHASE_2);
            // Microseconds as a string, e.g. 1700000000000 ms becomes "1700000000000000".
            event.put("event_local_timestamp", String.valueOf(System.currentTimeMillis() * 1000L));
            event.put("network_status", networkStatus);
            event.put("param", params == null ? new JSONObject() : params);
        } catch (Throwable e) {
            // ignore
        }
        return event;
    }

    /**
     * 取子对象，缺失返回空 JSONObject，避免上报时出现 null 字段。
     */
    private static JSONObject optOrEmpty(JSONObject src, String key) {
        // A null info gives empty objects for all three sections.
        if (src == null) return new JSONObject();
        JSONObject obj = src.optJSONObject(key);
        return obj == null ? new JSONObject() : obj;
    }

}
