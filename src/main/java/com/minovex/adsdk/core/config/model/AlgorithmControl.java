/*
 * Keeps process-wide counters that gate ad requests and shows for the interstitial and rewarded
 * types, driven by rules from a JSON config block. createByJson fills a RequestControl from
 * requestControl and a ShieldControl from shieldControl, and each is replaced only when its object
 * is present. addShowToReqCondition counts shows per type and reports true once a count reaches
 * the configured times. shouldUpdateOnFg compares time spent in the background with a threshold,
 * and calcShowTiming holds shows back until a count passes its limit.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlgorithmControl {

    /**
     * Per-type show counts toward the request limit. When any one type reaches its limit, the
     * whole map is cleared for every type, and shouldUpdateOnFg clears it too.
     */
    private final Map<String, Integer> reqShowCountMap = new HashMap<>();
    /**
     * Per-type show counts for calcShowTiming. Each is reset to 0 for its own type rather than
     * cleared as a whole.
     */
    private final Map<String, Integer> shieldCountMap = new HashMap<>();
    /**
     * Only these two types are read from config or counted; other keys in the JSON are ignored.
     */
    private static final String[] adTypes = {AdType.INTERSTITIAL.name, AdType.REWARDED.name};
    private RequestControl mRequestControl;
    private ShieldControl mShieldControl;

    private boolean isSupportAdType(String adType) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        for (String type : adTypes) {
            if (adType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static AlgorithmControl get() {
        return Holder.instance;
    }

    public void createByJson(JSONObject jsonObject) {
        try {
            JSONObject config = jsonObject.optJSONObject("config");
            // A missing config block, or a missing sub-object below, leaves any previously loaded
            // control in place.
            if (config == null) {
                return;
            }
            JSONObject requestControl = config.optJSONObject("requestControl");
            if (requestControl != null) {
                mRequestControl = RequestControl.createByJson(requestControl);
            }
            JSONObject shieldControl = config.optJSONObject("shieldControl");
            if (shieldControl != null) {
                mShieldControl = ShieldControl.createByJson(shieldControl);
            }
        } catch (Exception ignoredException) {

        }
    }

    /**
     * Example with allowed true and times 3: the first and second calls store 1 and 2 and return
     * false, and the third reaches 3, clears all counts and returns true. Unconfigured types,
     * disallowed rules and times of 0 or less return false without counting.
     */
    public boolean addShowToReqCondition(String adType) {
        if (mRequestControl != null && mRequestControl.getFreqOverLimit() != null) {
            Pair<Boolean, Integer> isAllowedAndTimes = mRequestControl.getFreqOverLimit().get(adType);
            if (isAllowedAndTimes == null) {
                return false;
            }
            if (isAllowedAndTimes.first && isAllowedAndTimes.second > 0) {
                int times = isAllowedAndTimes.second;
                if (isSupportAdType(adType)) {
                    Integer count = reqShowCountMap.get(adType);
                    count = count == null ? 1 : count + 1;
                    if (count >= times) {
                        reqShowCountMap.clear();
                        return true;
                    } else {
                        LogUtil.i("IBM", "current request count: " + count + "  adType: " + adType + "  limit:" + times);
                        reqShowCountMap.put(adType, count);
                    }
                }
            }
        }

        return false;
    }

    /**
     * bgPastTime is in milliseconds while backgroundDuration is in seconds, hence the multiply by
     * 1000. For example, a duration of 30 needs more than 30000 ms. A true result also resets the
     * request counts.
     */
    public boolean shouldUpdateOnFg(long bgPastTime) {
        boolean shouldUpdate = false;
        if (mRequestControl != null && mRequestControl.getForegroundSwitch() != null) {
            Pair<Boolean, Long> isAllowedAndBgTime = mRequestControl.getForegroundSwitch();
            LogUtil.i("IBM", "background time: " + isAllowedAndBgTime.second + "s current: " + bgPastTime / 1000 + "s");
            if (isAllowedAndBgTime.first && bgPastTime > isAllowedAndBgTime.second * 1000) {
                shouldUpdate = true;
            }
            if (shouldUpdate) {
                reqShowCountMap.clear();
            }
        }
        return shouldUpdate;
    }

    /**
     * Example with times 2: the first two calls store 1 and 2 and return false. The third exceeds
     * 2, resets the count and rewrites the rule to (false, 0), so later calls for that type return
     * true until createByJson loads a new ShieldControl.
     */
    public boolean calcShowTiming(String adType) {
        // With no shield rules, every show is allowed.
        if (mShieldControl == null || mShieldControl.getShieldMap().isEmpty()) {
            return true;
        }
        Pair<Boolean, Integer> isAllowedAndTimes = mShieldControl.getShieldMap().get(adType);
        if (isAllowedAndTimes == null) {
            shieldCountMap.put(adType, 0);
            return true;
        }
        if (isAllowedAndTimes.first && isAllowedAndTimes.second > 0) {
            int limitTime = isAllowedAndTimes.second;
            // An allowed rule for a type outside adTypes falls through to return false without
            // counting.
            if (isSupportAdType(adType)) {
                Integer count = shieldCountMap.get(adType);
                count = count == null ? 1 : count + 1;
                if (count > limitTime) {
                    shieldCountMap.put(adType, 0);
                    mShieldControl.getShieldMap().put(adType, new Pair<>(false, 0));
                    return true;
                } else {
                    LogUtil.i("IBM", "current show count: " + count + "  adType: " + adType + "  limit:" + limitTime);
                    shieldCountMap.put(adType, count);
                }

            }
            return false;

        }
        shieldCountMap.put(adType, 0);
        return true;
    }

    /**
     * Per-type (allowed, times) request rules, plus an optional (allowed, background seconds) rule
     * for returning to the foreground.
     */
    static class RequestControl { // show 对 req的影响
        private final Map<String, Pair<Boolean, Integer>> freqOverLimit;
        private Pair<Boolean, Long> foregroundSwitch;


        public RequestControl() {
            freqOverLimit = new HashMap<>();
        }

        public static RequestControl createByJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            RequestControl requestControl = new RequestControl();
            if (jsonObject.has("freqOverLimit")) {
                JSONObject freqOverLimit = jsonObject.optJSONObject("freqOverLimit");
                if (freqOverLimit != null) {
                    for (String adType : adTypes) {
                        JSONObject controller = freqOverLimit.optJSONObject(adType);
                        if (controller != null) {
                            // optInt gives 0 when times is missing, which makes
                            // addShowToReqCondition return false for that type every time.
                            Pair<Boolean, Integer> isSupportAndTime = new Pair<>(controller.optBoolean("allowed", false), controller.optInt("times"));
                            requestControl.getFreqOverLimit().put(adType, isSupportAndTime);
                        }
                    }
                }
            }
            if (jsonObject.has("foregroundSwitch")) {
                JSONObject fg = jsonObject.optJSONObject("foregroundSwitch");
                if (fg != null) {
                    Pair<Boolean, Long> pair = new Pair<>(fg.optBoolean("allowed", false), fg.optLong("backgroundDuration"));
                    requestControl.setForegroundSwitch(pair);
                }
            }
            return requestControl;
        }

        public Pair<Boolean, Long> getForegroundSwitch() {
            return foregroundSwitch;
        }

        public Map<String, Pair<Boolean, Integer>> getFreqOverLimit() {
            return freqOverLimit;
        }

        public void setForegroundSwitch(Pair<Boolean, Long> foregroundSwitch) {
            this.foregroundSwitch = foregroundSwitch;
        }
    }

    /**
     * Per-type (allowed, times) show rules. calcShowTiming rewrites an entry to (false, 0) once
     * its limit is passed, so the map changes after loading.
     */
    public static class ShieldControl { // show 控制
        private final Map<String, Pair<Boolean, Integer>> shieldMap; // bool 次数

        public ShieldControl() {
            shieldMap = new HashMap<>();
        }

        public static ShieldControl createByJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ShieldControl shieldControl = new ShieldControl();
            // Ad types are direct keys here, unlike RequestControl, which nests them under
            // freqOverLimit.
            for (String adType : adTypes) {
                JSONObject controller = jsonObject.optJSONObject(adType);
                if (controller != null) {
                    Pair<Boolean, Integer> data = new Pair<>(controller.optBoolean("allowed", false), controller.optInt("times"));
                    shieldControl.getShieldMap().put(adType, data);
                }
            }

            return shieldControl;
        }

        public Map<String, Pair<Boolean, Integer>> getShieldMap() {
            return shieldMap;
        }
    }

    /**
     * The holder class delays creating the instance until get is first called, and class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        private static final AlgorithmControl instance = new AlgorithmControl();
    }
}
