/*
 * Builds analytics bundles for in-house mediation ad events and sends them through
 * AbCenterAnalyzeUtil on the log report thread. The request, fill and bid report methods first ask
 * shouldReport, then build a bundle only if the event will be sent or full logging is on.
 * fillCommonParams adds the shared placement, session and ad unit fields, and each method then
 * adds its own. dispatchEvent logs the bundle with a REAL_SEND or NOT_SEND prefix when full
 * logging is on, and sends it only when shouldSend is true. A placement with reporting disabled
 * therefore produces log lines but no events under full logging. reportEvent and
 * reportAdapterInitError skip shouldReport and always send.
 */
package adreport;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.adsdk.inhouse.core.cache.AdCache;
import com.minovex.adsdk.inhouse.core.config.model.AdPlacementAdUnit;
import com.minovex.adsdk.inhouse.core.config.model.AdUnit;
import com.minovex.adsdk.inhouse.core.config.model.ExtraInfo;
import com.minovex.adsdk.inhouse.core.tasks.TaskDispatcher;
import com.minovex.adsdk.inhouse.mediation.AdError;

import adresponse.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEventReporter {

    /**
     * Each block of fields is written only when its source object is non-null, so a missing
     * response or ad unit just leaves those keys out. ad_request_id and mediation are always
     * written, even when adRequestId is null.
     */
    private static void fillCommonParams(AdResponse adResponse, String adRequestId, AdUnit adUnit, Bundle bundle) {
        if (adResponse != null) {
            ExtraInfo extraInfo = adResponse.getExtraInfo();
            if (extraInfo != null) {
                bundle.putString("sdk_version", extraInfo.getSdkVersion());
                bundle.putString("ad_session_id", extraInfo.getAdSessionId());
            }
            AdPlacementAdUnit unit = adResponse.getPlacementAdUnit();
            if (unit != null) {
                bundle.putString("strategy_id", unit.getStrategyId());
                bundle.putString("domain_id", unit.getDomainId());
                bundle.putString("plan_id", unit.getPlanId());
                bundle.putString("placement", unit.getPlacement());
                bundle.putString("mediation_id", unit.getMediationId());
                bundle.putString("mediation_ad_type", unit.getMediationAdType());
                bundle.putString("placement_type", unit.getPlacementType());
                bundle.putString("plan_group_id", unit.getPlanGroupId());
                bundle.putString("plan_group_condition_id", unit.getPlanGroupConditionId());
            }
        }
        bundle.putString("ad_request_id", adRequestId);
        bundle.putString("mediation", "inhouse");
        if (adUnit != null) {
            bundle.putString("network", adUnit.getNetwork());
            bundle.putString("ad_unit_id", adUnit.getAdUnitId());
            bundle.putString("ad_type", adUnit.getAdType());
            bundle.putString("id_type", adUnit.getIdType());
        }
    }

    /**
     * Produces the event name followed by one line per key; a duration of 1.5, for example, gives
     * "[ duration = 1.5 ] --> Double". A null value gets no type suffix, and any Throwable stops
     * the loop and returns the text built so far.
     */
    public static String bundleToString(String eventName, Bundle bundle) {
        StringBuilder b = new StringBuilder();
        try {
            b.append(eventName).append("\n");
            for (String key : bundle.keySet()) {
                b.append("[ ").append(key).append(" = ").append(bundle.get(key)).append(" ]");
                if (bundle.get(key) != null) {
                    b.append(" --> ").append(bundle.get(key).getClass().getSimpleName());
                }
                b.append("\n");
            }
        } catch (Throwable ignored) {}
        return b.toString();
    }

    // Events are sent unless the placement unit explicitly disables reporting.
    private static boolean shouldReport(AdResponse response) {
        if (response != null) {
            AdPlacementAdUnit unit = response.getPlacementAdUnit();
            if (unit != null) {
                return unit.isReportEnabled();
            }
        }
        return true;
    }

    public static void reportAdRequest(AdResponse adResponse, String adRequestId, AdUnit adUnit) {
        boolean shouldSend = shouldReport(adResponse);
        // With reporting disabled, the bundle is still built when full logging is on, but
        // dispatchEvent then only logs it.
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            try {
                // A null adResponse or placement unit throws here; the catch below logs the
                // exception and current_cache is simply left out.
                AdPlacementAdUnit unit = adResponse.getPlacementAdUnit();
                AdUnit cacheAd = AdCache.getInstance().get(unit.getMediationId());
                JSONArray arr = new JSONArray();
                // The array holds zero or one entry, so an empty cache for this mediation id
                // yields "[]".
                if (cacheAd != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("network", cacheAd.getNetwork());
                    jsonObject.put("ad_value", cacheAd.getAdValue());
                    jsonObject.put("ad_unit_id", cacheAd.getAdUnitId());
                    arr.put(jsonObject);
                }
                bundle.putString("current_cache", arr.toString());
            } catch (Exception e) {
                EventLogger.logError("EventReporter", e.getMessage());
            }
            // Falls back to price when there is no ad value. With no ad value and getPriceMillis
            // of 2500, the event carries 2.5; with no ad unit, it carries 0.
            bundle.putDouble("ad_value", adUnit != null ? adUnit.hasAdValue() ? adUnit.getAdValue() : adUnit.getPriceMillis() / 1000.0 : 0);
            dispatchEvent(shouldSend, "adsdk_ad_request", bundle);
        }
    }

    public static void reportAdFillError(AdResponse adResponse, String adRequestId, AdUnit adUnit, double duration, int errorCode, String errorMessage,
                                         String networkErrorCode, String networkErrorMsg) {
        boolean shouldSend = shouldReport(adResponse);
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            bundle.putDouble("duration", duration);
            bundle.putString("error_code", String.valueOf(errorCode));
            bundle.putString("error_message", errorMessage);
            // Null or empty network details become "void", so both keys are always present as
            // strings.
            bundle.putString("network_error_code", TextUtils.isEmpty(networkErrorCode) ? "void" : networkErrorCode);
            bundle.putString("network_error_message", TextUtils.isEmpty(networkErrorMsg) ? "void" : networkErrorMsg);
            // NoFill is never sent as a fill error; with full logging it is only written to the
            // log.
            if (errorCode != AdError.NoFill.getCode()) {
                dispatchEvent(shouldSend, "adsdk_ad_fill_error", bundle);
            } else if (LiteAdSDK.getOptions().isPrintFullLog()) {
                String prefix = shouldReport(adResponse) ? "ADSDK_ADEVENT_REAL_SEND " : "ADSDK_ADEVENT_NOT_SEND ";
                EventLogger.log("EventReporter", prefix + "Event: " + bundleToString("adsdk_ad_fill_error", bundle));
            }
        }
    }

    public static void reportAdFill(AdResponse adResponse, String adRequestId, AdUnit adUnit, double duration) {
        boolean shouldSend = shouldReport(adResponse);
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            bundle.putDouble("duration", duration);
            // Unlike the request event, there is no price fallback: the unit's ad value is used as
            // it is, or 0 without a unit.
            bundle.putDouble("ad_value", adUnit != null ? adUnit.getAdValue() : 0);
            // Currency defaults to "USD" and creative_id to "void" when missing or empty.
            bundle.putString("currency", adUnit != null && !TextUtils.isEmpty(adUnit.getCurrency()) ? adUnit.getCurrency() : "USD");
            bundle.putString("creative_id", adUnit != null && !TextUtils.isEmpty(adUnit.getCreativeId()) ? adUnit.getCreativeId() : "void");
            dispatchEvent(shouldSend, "adsdk_ad_fill", bundle);
        }
    }

    public static void reportAdBidError(AdResponse adResponse, String adRequestId, AdUnit adUnit, double duration, int errorCode, String errorMessage,
                                        String networkErrorCode, String networkErrorMsg) {
        boolean shouldSend = shouldReport(adResponse);
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            bundle.putDouble("duration", duration);
            bundle.putString("error_code", String.valueOf(errorCode));
            bundle.putString("error_message", errorMessage);
            bundle.putString("network_error_code", TextUtils.isEmpty(networkErrorCode) ? "void" : networkErrorCode);
            bundle.putString("network_error_message", TextUtils.isEmpty(networkErrorMsg) ? "void" : networkErrorMsg);
            // bid_floor is 0 when no ad unit is given.
            bundle.putDouble("bid_floor", adUnit != null ? adUnit.getBidFloor() : 0);
            dispatchEvent(shouldSend, "adsdk_ad_bid_error", bundle);
        }
    }

    public static void reportAdBidRequest(AdResponse adResponse, String adRequestId, AdUnit adUnit) {
        boolean shouldSend = shouldReport(adResponse);
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            try {
                AdPlacementAdUnit unit = adResponse.getPlacementAdUnit();
                // Same cache snapshot as in reportAdRequest, with the same null handling through
                // the catch.
                AdUnit cacheAd = AdCache.getInstance().get(unit.getMediationId());
                JSONArray arr = new JSONArray();
                if (cacheAd != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("network", cacheAd.getNetwork());
                    jsonObject.put("ad_value", cacheAd.getAdValue());
                    jsonObject.put("ad_unit_id", cacheAd.getAdUnitId());
                    arr.put(jsonObject);
                }
                bundle.putString("current_cache", arr.toString());
            } catch (Exception e) {
                EventLogger.logError("EventReporter", e.getMessage());
            }
            bundle.putDouble("bid_floor", adUnit != null ? adUnit.getBidFloor() : 0);
            dispatchEvent(shouldSend, "adsdk_ad_bid_request", bundle);
        }
    }

    public static void reportAdBidResponse(AdResponse adResponse, String adRequestId, AdUnit adUnit, double duration) {
        boolean shouldSend = shouldReport(adResponse);
        if (shouldSend || LiteAdSDK.getOptions().isPrintFullLog()) {
            Bundle bundle = new Bundle();
            fillCommonParams(adResponse, adRequestId, adUnit, bundle);
            bundle.putDouble("duration", duration);
            bundle.putDouble("bid_floor", adUnit != null ? adUnit.getBidFloor() : 0);
            bundle.putDouble("ad_value", adUnit != null ? adUnit.getAdValue() : 0);
            bundle.putString("currency", adUnit != null && !TextUtils.isEmpty(adUnit.getCurrency()) ? adUnit.getCurrency() : "USD");
            dispatchEvent(shouldSend, "adsdk_ad_bid_response", bundle);
        }
    }

    /**
     * Sends unconditionally, bypassing the placement's report setting.
     */
    public static void reportEvent(String key, Bundle bundle) {
        dispatchEvent(true, key, bundle);
    }

    public static void dispatchEvent(boolean shouldSend, String key, Bundle bundle) {
        // Logging happens before the send is queued, and the log shows NOT_SEND when shouldSend is
        // false.
        if (LiteAdSDK.getOptions().isPrintFullLog()) {
            String prefix = shouldSend ? "ADSDK_ADEVENT_REAL_SEND " : "ADSDK_ADEVENT_NOT_SEND ";
            EventLogger.log("EventReporter", prefix + "Event: " + bundleToString(key, bundle));
        }
        if (shouldSend) {
            // The bundle is handed by reference to a task that runs later on the log report
            // thread, so callers must not change it after this call.
            TaskDispatcher.get().runTaskOnLogReportThread(() -> AbCenterAnalyzeUtil.sendEvent(key, bundle));
        }
    }

    /**
     * Sends through reportEvent without a shouldReport check. It reads adResponse directly, so
     * unlike the other report methods it needs a non-null response, and it adds no request id or
     * placement fields.
     */
    public static void reportAdapterInitError(AdResponse adResponse, AdUnit adUnit, String code, String msg) {
        Bundle bundle = new Bundle();
        ExtraInfo extraInfo = adResponse.getExtraInfo();
        if (extraInfo != null) {
            bundle.putString("sdk_version", extraInfo.getSdkVersion());
            bundle.putString("ad_session_id", extraInfo.getAdSessionId());
        }
        bundle.putString("mediation", "inhouse");
        // The country comes from the application set in the SDK options.
        bundle.putString("country", AbCenterUtil.getCountry(LiteAdSDK.getOptions().getApplication()));
        bundle.putString("error_code", code);
        bundle.putString("error_message", msg);
        bundle.putString("network", adUnit != null ? adUnit.getNetwork() : "void");
        reportEvent("adsdk_adapter_init_error", bundle);
    }
}
