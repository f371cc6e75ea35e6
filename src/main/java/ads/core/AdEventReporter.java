/*
 * Builds analytics events for the ad SDK as Bundles and hands each one to AbCenterAnalyzeUtil.
 * Unit-level report methods look up the AdUnitInfo for a mediation id in AdManager;
 * placement-level ones look up the AdGroup. Each method starts the bundle with putCommonParams,
 * adds tracking-context, network, revenue and segment fields through the shared helpers, and ends
 * in sendEvent. Request, fill, fill-error, show and performance events are also gated on the
 * group's enabled flag: when the group is disabled they are only logged locally, and only if
 * logging is on. The reporting bodies catch Throwable, so a failure while building an event drops
 * that event instead of reaching the caller.
 */
package ads.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import ads.tracking2.AdCacheManager;

import app.util.AppInfoUtils;
import app.util.ClientIdUtils;
import app.util.ConfigSourceUtil;
import app.util.ElapsedTimer;
import app.util.ParamUtils;
import app.util.SampleBucketUtils;

import ads.context.AdSdkContext;

/**
 * Has no fields. All state it reads or changes lives in the AdManager, SessionManager,
 * AdCacheManager and AdSdkContext singletons, so any thread can call its static methods, and
 * results depend on what those singletons hold at that moment.
 */
public class AdEventReporter {
   
    /**
     * Sends the same device and config snapshot as reportCoreInit, except for the
     * us_privacy_agreed flag. It is reported under its own event name.
     */
    public static void reportCoreUpdate() {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            bundle.putInt("sample_number", SampleBucketUtils.getSampleNumber());
            bundle.putDouble("RAM", AppInfoUtils.getTotalMemoryMb(AdSdkContext.getInstance().getContext()));
            bundle.putString("webview_version", ClientIdUtils.getWebViewVersion(AdSdkContext.getInstance().getContext()));
            bundle.putString("play_service_version", ClientIdUtils.getGmsVersion(AdSdkContext.getInstance().getContext()));
            bundle.putString("strategy_info_list", AdManager.getInstance().getStrategyInfoList());
            // Both durations are read from ElapsedTimer when the event is built. Their values
            // depend on when that timer was started and stopped elsewhere.
            bundle.putDouble("config_cost", ElapsedTimer.getStartedDuration());
            bundle.putDouble("init_cost", ElapsedTimer.getSecondDuration());
            // The raw source from AdManager is mapped through ConfigSourceUtil, and its toString
            // is stored. A null result there throws into the catch, and the event is skipped.
            bundle.putString("config_source", ConfigSourceUtil.getConfigSource(AdManager.getInstance().getConfigSource()).toString());
            sendEvent("adsdk_core_update", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event leaves through this method. When LogUtil.isShowLog is on, it logs the bundle on
     * the calling thread with the REAL_SEND tag before the background send is queued.
     */
    private static void sendEvent(String eventName, Bundle bundle) {
        if (LogUtil.isShowLog()) {
            logEvent(eventName, bundle, true);
        }
        // The lambda captures the same Bundle instance and does not copy it. A caller that changed
        // the bundle after sendEvent returned would race with the background send. No report
        // method here touches its bundle after this call.
        ThreadUtils.runOnSingleThread(() -> {
            AbCenterAnalyzeUtil.sendEvent(eventName, bundle);
        });
    }

    /**
     * Reports a mediation callback for a unit. It has no enabled-flag gate, so it is sent whenever
     * the unit is known. Unlike a request or fill, it uses applyAfterShow and includes revenue
     * fields.
     */
    public static void reportMediationCallbackReceived(String mediationId, TrackingContext trackingContext, Bundle networkInfo) {
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            // An unknown mediation id is logged and returns before anything is built. No event is
            // sent for it.
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad mediationUnit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(trackingContext);
            currentContext.applyAfterShow(bundle);
            // The network, revenue and segment helpers each tolerate a null networkInfo. Network
            // and revenue keys are then simply absent, while segment falls back as described in
            // putSegmentParam.
            putNetworkParams(bundle, networkInfo);
            putRevenueParams(bundle, networkInfo);
            putSegmentParam(bundle, networkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", mediationId);
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            // The show id is read through a second getOrDefault call instead of reusing
            // currentContext. Either way it comes from the same trackingContext argument.
            String adShowId = TrackingContext.getOrDefault(trackingContext).getAdShowId();
            // The AdCacheManager call runs while the event is being built, so whatever it does to
            // the cache happens once per report. Its toString becomes cache_info. If it throws,
            // the whole event is dropped by the catch.
            bundle.putString("cache_info", AdCacheManager.getInstance().clearAndCollectFor(adUnitInfo.getPlacement(), mediationId, ParamUtils.orVoid(adShowId)).toString());
            sendEvent("adsdk_mediation_callback_received", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that a mediation request was issued. The request carries no network info, so no
     * network or revenue keys are set.
     */
    public static void reportMediationRequest(String mediationId, TrackingContext trackingContext) {
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad mediationUnit not find  :" + mediationId);
                return;
            }
            // The group is looked up by the unit's placement and dereferenced directly. If
            // findGroup returned null, the exception would land in the catch and nothing would be
            // reported.
            boolean enable = AdManager.getInstance().findGroup(adUnitInfo.getPlacement()).isEnabled();

            // There are three cases. If enabled, the event is built and sent. If disabled with
            // logging on, it is built and logged as NOT_SEND. If disabled with logging off, the
            // method returns here and skips the bundle work entirely.
            if (!enable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(trackingContext);
            // Request-time events use applyTo rather than applyAfterShow, which is the method used
            // for show-time events.
            currentContext.applyTo(bundle);

            bundle.putString("placement", adUnitInfo.getPlacement());
            // A null networkInfo is passed on purpose. For AdMob mediation this makes segment
            // "void"; for every other mediation it comes from the unit's segment message.
            putSegmentParam(bundle, null, adUnitInfo);
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            // The id stored here comes from the looked-up AdUnitInfo, not the mediationId
            // argument. They match only if AdManager keys units by that same id.
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            if (enable) {
                sendEvent("adsdk_mediation_request", bundle);
            } else {
                // A disabled group reaches this point only when logging is on. The bundle is
                // written to the log under the NOT_SEND tag and never leaves the device.
                logEvent("adsdk_mediation_request", bundle, false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 公用参数
     */
    private static void putCommonParams(Bundle bundle) {
        // The SDK version is a fixed literal, and the session id is read from SessionManager on
        // every call. Callers that putAll external bundles afterwards can overwrite both keys.
        bundle.putString("sdk_version", "7.2.3.0");
        bundle.putString("ad_session_id", SessionManager.getInstance().getSessionId());
    }

    /**
     * 广告位公用参数
     */
    private static void putPlacementParams(Bundle bundle, AdGroup group) {
        // Used by placement-level events such as clear cache, is-ready and banner duration, which
        // have a group but no single ad unit. Each optional group id passes through
        // ParamUtils.orVoid before it is stored.
        putCommonParams(bundle);
        bundle.putString("placement_type", group.getAdType().name);
        bundle.putString("strategy_id", ParamUtils.orVoid(group.getStrategyId()));
        bundle.putString("domain_id", ParamUtils.orVoid(group.getDomainId()));
        bundle.putString("plan_id", ParamUtils.orVoid(group.getPlanId()));
        bundle.putString("plan_group_id", ParamUtils.orVoid(group.getPlanGroupId()));
        bundle.putString("plan_group_condition_id", ParamUtils.orVoid(group.getPlanGroupConditionId()));
    }

    /**
     * Copies one string key, writing "void" when the value is null or empty. For example, a
     * network value of "" becomes "void". A value stored under the key with a non-string type also
     * reads as null from getString, so it becomes "void" too.
     */
    private static void copyStringOrVoid(Bundle bundle, Bundle networkInfo, String key) {
        String v = networkInfo.getString(key);
        bundle.putString(key, TextUtils.isEmpty(v) ? "void" : v);
    }

    /**
     * The first parameter is the event name despite its label. The log tag is the only thing that
     * tells a real send apart from a suppressed one.
     */
    private static void logEvent(String adsdkRequest, Bundle bundle, boolean isSend) {
        LogUtil.i(isSend ? "ADSDK_ADEVENT_REAL_SEND" : "ADSDK_ADEVENT_NOT_SEND", AbCenterAnalyzeUtil.getEventLog(adsdkRequest, bundle));
    }

    /**
     * When networkInfo is null, none of the six keys is written, not even as "void". Downstream
     * events then lack these keys rather than carrying placeholders.
     */
    private static void putNetworkParams(Bundle bundle, Bundle networkInfo) {
        if (bundle == null || networkInfo == null) {
            return;
        }
        copyStringOrVoid(bundle, networkInfo, "network");
        copyStringOrVoid(bundle, networkInfo, "ad_unit_id");
        copyStringOrVoid(bundle, networkInfo, "ad_type");
        copyStringOrVoid(bundle, networkInfo, "id_type");
        copyStringOrVoid(bundle, networkInfo, "creative_id");
        copyStringOrVoid(bundle, networkInfo, "waterfall_name");

    }

    /**
     * Copies only the revenue keys that are present. A missing currency, ad_value or precision is
     * left out instead of defaulted. The 0 defaults apply only when the key exists but holds
     * another type, for example ad_value stored as a string becomes 0.0.
     */
    private static void putRevenueParams(Bundle bundle, Bundle networkInfo) {
        if (bundle == null || networkInfo == null) {
            return;
        }
        String currency = networkInfo.getString("currency");
        if (currency != null) {
            bundle.putString("currency", currency);
        }
        if (networkInfo.containsKey("ad_value")) {
            bundle.putDouble("ad_value", networkInfo.getDouble("ad_value", 0));
        }
        if (networkInfo.containsKey("precision")) {
            bundle.putInt("precision", networkInfo.getInt("precision", 0));
        }
    }

    private static void putSegmentParam(Bundle bundle, Bundle networkInfo, AdUnitInfo adUnitInfo) {
        // For AdMob mediation, segment must come from the network callback bundle. A null bundle
        // or a missing key gives "void". For every other mediation the unit's configured segment
        // message is used, and networkInfo is ignored.
        if (adUnitInfo.getMediation() == Mediation.ADMOBMEDIATION) { // AdMob 聚合时从网络信息中取 segment
            if (networkInfo != null && networkInfo.containsKey("segment")) {
                bundle.putString("segment", networkInfo.getString("segment"));
            } else {
                bundle.putString("segment", "void");
            }
        } else {
            bundle.putString("segment", adUnitInfo.getSegmentMessage());
        }
    }

    /**
     * Placement-level cache-clear event. It uses the group rather than an ad unit, so it needs no
     * mediation id.
     */
    public static void reportClearCache(String placement, TrackingContext trackingContext, Bundle copyInfo) {
        try {
            AdGroup adGroup = AdManager.getInstance().findGroup(placement);
            Bundle bundle = new Bundle();
            putPlacementParams(bundle, adGroup);
            bundle.putString("placement", placement);
            bundle.putString("ad_show_id", ParamUtils.orVoid(TrackingContext.getOrDefault(trackingContext).getAdShowId()));
            // copyInfo is merged last, so any of its keys, including placement, ad_show_id or the
            // common params, override the values set above.
            bundle.putAll(copyInfo);
            sendEvent("adsdk_clear_cache", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告点击事件
     */
    public static void reportAdClick(String mediationId, TrackingContext withTrackingContext, Bundle withNetworkInfo) {
        // Reports a click for a unit. It is sent with no enabled-flag gate and carries network and
        // segment fields but no revenue.
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyAfterShow(bundle);
            putNetworkParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", mediationId);
            sendEvent("adsdk_ad_click", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报广告关闭事件
     */
    public static void reportAdClose(String mediationId, TrackingContext withTrackingContext, Bundle withNetworkInfo) {
        try {
            // Reports an ad close, adding how long the ad was shown. It is sent with no
            // enabled-flag gate.
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + mediationId);
                return;
            }

            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyAfterShow(bundle);
            putNetworkParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            // SessionManager returns -1 when no start time is known, and that sentinel is passed
            // through unchanged. Otherwise the duration is the elapsed wall-clock milliseconds.
            // For example, a start 4500 ms ago gives 4500.0.
            long time = SessionManager.getInstance().getStartTime(mediationId);
            long duration = time != -1 ? System.currentTimeMillis() - time : -1;
            bundle.putDouble("duration", duration);
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", mediationId);
            sendEvent("adsdk_ad_close", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求广告返回
     */
    public static void reportMediationFill(String mediationId, TrackingContext withTrackingContext, long duration, Bundle withNetworkInfo) {
        // Reports a successful fill. Only this event and the fill error take the measured request
        // duration as an argument.
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            boolean enable = AdManager.getInstance().findGroup(adUnitInfo.getPlacement()).isEnabled();
            if (!enable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyTo(bundle);

            putNetworkParams(bundle, withNetworkInfo);
            putRevenueParams(bundle, withNetworkInfo);
            // A missing networkInfo or a missing key gives -1 for is_current_cache. hit_index is
            // read from the wf_hit_index key and defaults to 1, so an absent value reads as the
            // first hit.
            bundle.putInt("is_current_cache", withNetworkInfo != null ? withNetworkInfo.getInt("is_current_cache", -1) : -1);
            bundle.putInt("hit_index", withNetworkInfo != null ? withNetworkInfo.getInt("wf_hit_index", 1) : 1);

            // The unit's extras are stored as config_info unchanged, with no "void" fallback.
            String config_info = adUnitInfo.getExtras();
            bundle.putString("config_info", config_info);

            bundle.putString("mediation", adUnitInfo.getMediation().getName());
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putDouble("duration", duration);
            // Segment is set after the network and revenue helpers have run. This does not change
            // the result, because the keys do not overlap.
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);

            if (enable) {
                sendEvent("adsdk_mediation_fill", bundle);
            } else {
                logEvent("adsdk_mediation_fill", bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求广告失败
     */
    public static void reportMediationFillError(String mediationId, TrackingContext withTrackingContext, AdError error, long duration) {
        try {
            // Reports a failed fill. The error's extra-bundle values are spread across
            // mediation-level and network-level keys below.
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            // This gate is stricter than the others: a no-fill code or the AppInBackground error
            // disables sending even for an enabled group. For example, an enabled group with a
            // NoFill error only logs, and only when logging is on. NoFill is matched by code,
            // while AppInBackground is matched by identity.
            boolean enable = AdManager.getInstance().findGroup(adUnitInfo.getPlacement()).isEnabled() && error.getCode() != AdError.NoFill.getCode() && error != AdError.AppInBackground;
            if (!enable && !LogUtil.isShowLog()) {
                return;
            }
            Bundle bundle = new Bundle();
            putCommonParams(bundle);

            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyTo(bundle);

            bundle.putString("mediation", adUnitInfo.getMediation().getName());
            bundle.putString("mediation_id", mediationId);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putDouble("duration", duration);
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);

            // The code is stringified through concatenation, so an int code like 3 is stored as
            // "3".
            bundle.putString("cosmos_error_code", "" + error.getCode());
            bundle.putString("cosmos_error_message", error.getErrorMessage());

            // The fill-error path has no network bundle. AdMob mediation therefore always reports
            // segment "void" here.
            putSegmentParam(bundle, null, adUnitInfo);

            // The mapping is shifted. mediation_* keys take the network_error_* extras, and
            // network_* keys take the secondary_error_* extras. The show-error report reads its
            // extras under different names.
            bundle.putString("mediation_error_code", error.getExtraBundleValue("network_error_code"));
            bundle.putString("mediation_error_message", error.getExtraBundleValue("network_error_msg"));
            bundle.putString("network_error_code", error.getExtraBundleValue("secondary_error_code"));
            bundle.putString("network_error_message", error.getExtraBundleValue("secondary_error_message"));

            if (enable) {
                sendEvent("adsdk_mediation_fill_error", bundle);
            } else {
                logEvent("adsdk_mediation_fill_error", bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告展示事件
     */
    public static void reportMediationShow(String mediationId, TrackingContext withTrackingContext, Bundle withNetworkInfo) {
        // Reports an ad show, gated like the request and fill reports. The group is looked up once
        // and reused for both the gate and the cache call.
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + mediationId);
                return;
            }
            AdGroup adGroup = AdManager.getInstance().findGroup(adUnitInfo.getPlacement());
            boolean enable = adGroup.isEnabled();

            if (!enable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyAfterShow(bundle);

            putNetworkParams(bundle, withNetworkInfo);
            putRevenueParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            String adShowId = TrackingContext.getOrDefault(withTrackingContext).getAdShowId();
            // Unlike the callback report, this passes the AdGroup object rather than the placement
            // string. The cache manager's work runs during the report, even when the event is only
            // logged.
            bundle.putString("cache_info", AdCacheManager.getInstance().clearAndCollect(adGroup, mediationId, ParamUtils.orVoid(adShowId)).toString());

            if (enable) {
                sendEvent("adsdk_mediation_show", bundle);
            } else {
                logEvent("adsdk_mediation_show", bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告展示失败
     */
    public static void reportMediationShowError(String mediationId, TrackingContext withTrackingContext, Bundle withNetworkInfo, AdError error) {
        // Reports a failed show. It has no enabled-flag gate and uses applyTo, because the ad was
        // never shown.
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error mediation unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyTo(bundle);

            putNetworkParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            // Position and ad show id come from SessionManager keyed by placement, not from the
            // tracking context. A missing value becomes whatever orVoid returns.
            String position = SessionManager.getInstance().getPosition(adUnitInfo.getPlacement());
            bundle.putString("position", ParamUtils.orVoid(position));

            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            bundle.putString("ad_show_id", ParamUtils.orVoid(SessionManager.getInstance().getAdShowId(adUnitInfo.getPlacement(), position)));

            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            // String.valueOf is used for the code here, and the message comes from getMsg rather
            // than getErrorMessage. The extras are read under keys with the same names they are
            // stored under.
            bundle.putString("cosmos_error_code", String.valueOf(error.getCode()));
            bundle.putString("cosmos_error_message", error.getMsg());
            bundle.putString("mediation_error_code", error.getExtraBundleValue("mediation_error_code"));
            bundle.putString("mediation_error_message", error.getExtraBundleValue("mediation_error_message"));
            bundle.putString("network_error_code", error.getExtraBundleValue("network_error_code"));
            bundle.putString("network_error_message", error.getExtraBundleValue("network_error_message"));
            sendEvent("adsdk_mediation_show_error", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the ready flag to a default reason: "void" when ready and "no_fill" otherwise. Callers
     * that need another reason call reportAdIsReadyWithStatus directly.
     */
    public static void reportAdIsReady(String placement, String mediationId, boolean ready) {
        String noFillReason = ready ? "void" : "no_fill";
        reportAdIsReadyWithStatus(placement, mediationId, ready, noFillReason);
    }

    public static void reportAdIsReadyWithStatus(String placement, String mediationId, boolean ready, String noFillReason) {
        try {
            // The unit is looked up only when ready. A not-ready report never needs the mediation
            // id and never fails on an unknown one. The unit is used only as an existence check,
            // and none of its fields are written.
            AdUnitInfo adUnitInfo = ready ? AdManager.getInstance().getAdUnitInfo(mediationId) : null;
            if (ready && adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad ready error ad unit not find  :" + mediationId);
                return;
            }

            AdGroup adGroup = AdManager.getInstance().findGroup(placement);
            Bundle bundle = new Bundle();
            putPlacementParams(bundle, adGroup);
            bundle.putString("placement", placement);
            String position = SessionManager.getInstance().getPosition(placement);
            bundle.putString("position", ParamUtils.orVoid(position));
            bundle.putString("ad_show_id", ParamUtils.orVoid(SessionManager.getInstance().getAdShowId(placement, position)));
            bundle.putString("ready_status", ready ? "ready" : "not_ready");

            // The reason string goes to AdCacheManager rather than into the bundle. Only what
            // refreshAndCollect returns reaches the event, as cache_info.
            bundle.putString("cache_info", AdCacheManager.getInstance().refreshAndCollect(adGroup, noFillReason).toString());
            sendEvent("adsdk_ad_is_ready", bundle);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a rewarded callback. It is sent ungated, with network and segment fields but no
     * revenue.
     */
    public static void reportRewardedCallback(String mediationId, TrackingContext withTrackingContext, Bundle withNetworkInfo) {
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad show error mediation unit not find  :" + mediationId);
                return;
            }
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyAfterShow(bundle);
            putNetworkParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            sendEvent("adsdk_rewarded_callback_received", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告展示过程性能数据
     *
     * @param trigger             触发器标识
     * @param memoryUsedMb        应用内存使用量(MB)
     * @param cpuUsage            CPU使用率(%)
     * @param snapshot            性能快照
     * @param withNetworkInfo     网络信息
     */
    public static void reportAdPerformance(String mediationId, TrackingContext withTrackingContext,
                                           String trigger, double memoryUsedMb, double cpuUsage,
                                           PerformanceSnapshot snapshot, Bundle withNetworkInfo) {
        // Reports device performance around an ad show, gated on the group's enabled flag. The
        // snapshot is dereferenced field by field, so a null snapshot throws into the catch and
        // the event is dropped.
        try {
            AdUnitInfo adUnitInfo = AdManager.getInstance().getAdUnitInfo(mediationId);
            if (adUnitInfo == null) {
                Log.e("ADSDK_Stats", "stats ad performance error ad unit not found :" + mediationId);
                return;
            }

            boolean enable = AdManager.getInstance().findGroup(adUnitInfo.getPlacement()).isEnabled();
            if (!enable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            putCommonParams(bundle);

            bundle.putString("placement_type", adUnitInfo.getPlacementType().name);
            TrackingContext currentContext = TrackingContext.getOrDefault(withTrackingContext);
            currentContext.applyAfterShow(bundle);

            putNetworkParams(bundle, withNetworkInfo);
            putRevenueParams(bundle, withNetworkInfo);
            putSegmentParam(bundle, withNetworkInfo, adUnitInfo);
            bundle.putString("placement", adUnitInfo.getPlacement());
            bundle.putString("mediation", adUnitInfo.getMediation().name);
            bundle.putString("mediation_id", adUnitInfo.getMediationId());
            bundle.putString("mediation_ad_type", adUnitInfo.getMediationAdType().name);

            // 性能相关参数
            bundle.putString("trigger", trigger);
            // Memory used and CPU usage come from the arguments, and every other metric comes from
            // the snapshot. Boolean flags are encoded as 1 and 0, so true for isCharging becomes
            // battery_charging_state 1.
            bundle.putDouble("memory_used_mb", memoryUsedMb);
            bundle.putDouble("memory_left_mb", snapshot.memoryLeftMb);
            bundle.putDouble("cpu_usage_percent", cpuUsage);
            bundle.putInt("thermal_state", snapshot.thermalState);
            bundle.putDouble("memory_total_mb", snapshot.memoryTotalMb);
            bundle.putInt("is_low_memory", snapshot.isLowMemory ? 1 : 0);
            bundle.putInt("is_low_power_mode", snapshot.isLowPowerMode ? 1 : 0);
            bundle.putDouble("memory_heap_used_mb", snapshot.memoryHeapUsedMb);
            bundle.putDouble("memory_heap_total_mb", snapshot.memoryHeapTotalMb);
            bundle.putInt("battery_level", snapshot.batteryLevel);
            bundle.putInt("battery_charging_state", snapshot.isCharging ? 1 : 0);
            bundle.putDouble("storage_left_mb", snapshot.storageLeftMb);
            bundle.putDouble("thermal_headroom", snapshot.thermalHeadroom);

            if (enable) {
                sendEvent("adsdk_ad_performance", bundle);
            } else {
                logEvent("adsdk_ad_performance", bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报Adapter初始化错误
     *
     * @param adapter      adapter名
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    public static void reportAdapterInitError(String adapter, String errorCode, String errorMessage) {
        // Reports an adapter init failure. The adapter name goes under the mediation key, network
        // is always "void", and no ad unit or group is consulted.
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("mediation", adapter);
            bundle.putString("network", "void");
            bundle.putString("error_code", errorCode);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            sendEvent("adsdk_adapter_init_error", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报 banner 展示时长
     */
    public static void reportBannerDuration(String placement, double duration) {
        // Reports banner display time for a placement. It adds the group's configured refresh
        // interval so display time can be compared with refresh cadence.
        try {
            AdGroup adGroup = AdManager.getInstance().findGroup(placement);
            Bundle bundle = new Bundle();
            putPlacementParams(bundle, adGroup);
            bundle.putString("placement", placement);
            String position = SessionManager.getInstance().getPosition(placement);
            bundle.putString("position", ParamUtils.orVoid(position));
            bundle.putString("ad_show_id", ParamUtils.orVoid(SessionManager.getInstance().getAdShowId(placement, position)));
            bundle.putDouble("duration", duration);
            // getRefreshSeconds is read from the group with no null check. A null group throws
            // into the catch, just as the earlier putPlacementParams call would.
            bundle.putDouble("refresh_seconds", adGroup.getRefreshSeconds());
            sendEvent("adsdk_banner_duration", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The caller's params are merged after the common params. They can therefore replace
     * sdk_version or ad_session_id, but not country, which is written last.
     */
    public static void reportGetConfigCost(Bundle params) {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);

            bundle.putAll(params);

            // An absent or empty trace id is replaced with "void" after the merge, so the fallback
            // applies whether the caller omitted the key or sent "".
            if (TextUtils.isEmpty(bundle.getString("last_response_trace_id"))) {
                bundle.putString("last_response_trace_id", "void");
            }

            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            sendEvent("adsdk_get_config_cost", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a config update failure with caller-supplied code and message, plus country. The
     * message is stored as given, even when null.
     */
    public static void reportConfigUpdateError(String errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("error_code", errorCode);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            sendEvent("adsdk_config_update_error", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a config validation failure. Only config_source falls back to "void" when null;
     * error_message is stored unchanged.
     */
    public static void reportConfigValidError(String configSource, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            bundle.putString("config_source", configSource == null ? "void" : configSource);
            bundle.putString("error_message", errorMessage);
            sendEvent("adsdk_config_valid_error", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the init-time snapshot. Reading every value at call time means the numbers describe
     * the moment of the report, not an earlier one.
     */
    public static void reportCoreInit() {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);

            bundle.putString("webview_version", ClientIdUtils.getWebViewVersion(AdSdkContext.getInstance().getContext()));
            bundle.putDouble("RAM", AppInfoUtils.getTotalMemoryMb(AdSdkContext.getInstance().getContext()));
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            bundle.putInt("sample_number", SampleBucketUtils.getSampleNumber());
            bundle.putString("play_service_version", ClientIdUtils.getGmsVersion(AdSdkContext.getInstance().getContext()));
            bundle.putString("strategy_info_list", AdManager.getInstance().getStrategyInfoList());
            bundle.putDouble("config_cost", ElapsedTimer.getStartedDuration());
            bundle.putDouble("init_cost", ElapsedTimer.getSecondDuration());
            // The privacy flag is encoded as 1 when agreed and 2 otherwise, not as 1 and 0.
            bundle.putInt("us_privacy_agreed", UserPrivacyConfig.isUSPrivacyAgreed() ? 1 : 2);
            bundle.putString("config_source", ConfigSourceUtil.getConfigSource(AdManager.getInstance().getConfigSource()).toString());
            sendEvent("adsdk_core_init", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The int error code is stringified, so 0 is stored as "0". The message is kept as given.
     */
    public static void reportCoreInitError(int errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            putCommonParams(bundle);
            bundle.putString("error_code", String.valueOf(errorCode));
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdSdkContext.getInstance().getContext()));
            sendEvent("adsdk_core_init_error", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
