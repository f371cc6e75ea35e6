/*
 * Carries one reading of the user's tags, built by UserTagManager.getUserTagData and handed to
 * each UserTagListener. It holds three parts: the tags UserTagManager computes itself, a copy of
 * the stored game tags, and the last set of server tags fetched. TagSet pairs a map of single
 * values with a map of lists under the same keys, and Snapshot answers lookups over one TagSet.
 * InnerTagData is a bag of fields whose package-private values UserTagManager fills in directly.
 */
package sdk.facade;

import java.util.List;
import java.util.Map;

import tag.TagValue;

/**
 * The user's tag data: the SDK's own tags about the device, the install and its attribution
 * (inner), the game's tags (local) and the tag server's (remote).
 */
public class UserTagData {
    /**
     * Rebuilt on each getUserTagData call, so it shows the device and the attribution at that
     * moment.
     */
    private final InnerTagData innerTagData;
    private final TagSet localTagData;
    /**
     * The maps from the last successful tag fetch, or empty maps before any fetch.
     */
    private final TagSet remoteTagData;

    /**
     * Package-private, so only sdk.facade code assembles one.
     */
    UserTagData(InnerTagData innerTagData, TagSet localTagData, TagSet remoteTagData) {
        this.innerTagData = innerTagData;
        this.localTagData = localTagData;
        this.remoteTagData = remoteTagData;
    }

    public InnerTagData getInnerTagData() {
        return innerTagData;
    }

    public TagSet getLocalTagData() {
        return localTagData;
    }

    public TagSet getRemoteTagData() {
        return remoteTagData;
    }

    /** Tags by key: single values and lists. */
    public static class TagSet {
        /**
         * Kept as given, not copied; callers who must not see later changes pass copies, as
         * UserTagStore.tagSet does.
         */
        private final Map<String, String> tags;
        /**
         * Independent of tags: one key may have a single value, a list, or both.
         */
        private final Map<String, List<String>> listTags;

        public TagSet(Map<String, String> tags, Map<String, List<String>> listTags) {
            this.tags = tags;
            this.listTags = listTags;
        }

        public Map<String, String> getTags() {
            return tags;
        }

        public Map<String, List<String>> getListTags() {
            return listTags;
        }
    }

    /** The game's tags at one moment. */
    public static class Snapshot {
        private final TagSet tags;

        Snapshot(TagSet tags) {
            this.tags = tags;
        }

        /**
         * Null when the key has no single value, even if it has a list.
         */
        public String getValue(String key) {
            return tags.getTags().get(key);
        }

        /**
         * Null when the key has no list; the list returned is the store's own object, because
         * tagSet copies only the maps.
         */
        public List<String> getList(String key) {
            return tags.getListTags().get(key);
        }
    }

    /** The SDK's own tags. */
    public static class InnerTagData {
        /**
         * The level from AdEventManager, with its running total as the value.
         */
        TagValue adValueData;
        /**
         * A RenderQuality tier chosen by pixel count, with "widthxheight" as the value.
         */
        TagValue deviceResolutionData;
        /**
         * FOLDABLE, TABLET or MOBILE, with smallestScreenWidthDp as the value.
         */
        TagValue deviceCategoryData;
        /**
         * UNSET for models on the fold or flip lists and NOT_FOLDABLE for all others, with the
         * model name as the value.
         */
        TagValue foldStatusData;
        /**
         * inner() leaves this map empty; pmFlowDomainData holds the A/B flow domains keyed by
         * their index as "0", "1" and so on.
         */
        Map<String, String> moFlowDomainData;
        Map<String, String> pmFlowDomainData;
        /**
         * A copy of the attribution map from the last fetch; inner() leaves both afPushApi maps
         * empty.
         */
        Map<String, String> uaAdTagData;
        Map<String, String> afPushApiUaAdTagData;
        Map<String, String> afPushApiData;
        String country;
        String deviceLanguage;
        /**
         * Total memory in MiB.
         */
        long deviceRam;
        String firstAppVersion;
        /**
         * Milliseconds since the epoch, taken from PackageInfo; it stays 0, as livingDays does,
         * when the package lookup fails.
         */
        long firstInstallTime;
        /**
         * Whole days since first install, rounded down, so 36 hours give 1.
         */
        int livingDays;
        /**
         * Like the campaign, agency and channel fields, read from the attribution map, and "" when
         * its key is missing.
         */
        String optimizeGoal;
        String optimizeModel;
        String afPushApiOptimizeGoal;
        String afPushApiOptimizeModel;
        String osVersion;
        String appVersion;
        String mediaSource;
        String campaignId;
        String campaignName;
        String agency;
        /**
         * inner() sets this to false.
         */
        boolean adIdentify;
        /**
         * The same total as adValueData's value, as a plain number.
         */
        double dynamicAdValue;
        String firstLearningsChannel;
        String lastLearningsChannel;
        /**
         * True only when Build.MODEL exactly matches an entry in the low-device list.
         */
        boolean lowPerfDevice;
        String deviceBrandName;
        String deviceInternalCode;

        public TagValue getAdValueData() {
            return adValueData;
        }

        public TagValue getDeviceResolutionData() {
            return deviceResolutionData;
        }

        public TagValue getDeviceCategoryData() {
            return deviceCategoryData;
        }

        public TagValue getFoldStatusData() {
            return foldStatusData;
        }

        public Map<String, String> getMoFlowDomainData() {
            return moFlowDomainData;
        }

        public Map<String, String> getPmFlowDomainData() {
            return pmFlowDomainData;
        }

        public Map<String, String> getUaAdTagData() {
            return uaAdTagData;
        }

        public Map<String, String> getAfPushApiUaAdTagData() {
            return afPushApiUaAdTagData;
        }

        public Map<String, String> getAfPushApiData() {
            return afPushApiData;
        }

        public String getCountry() {
            return country;
        }

        public String getDeviceLanguage() {
            return deviceLanguage;
        }

        public long getDeviceRam() {
            return deviceRam;
        }

        public String getFirstAppVersion() {
            return firstAppVersion;
        }

        public long getFirstInstallTime() {
            return firstInstallTime;
        }

        public int getLivingDays() {
            return livingDays;
        }

        public String getOptimizeGoal() {
            return optimizeGoal;
        }

        public String getOptimizeModel() {
            return optimizeModel;
        }

        public String getAfPushApiOptimizeGoal() {
            return afPushApiOptimizeGoal;
        }

        public String getAfPushApiOptimizeModel() {
            return afPushApiOptimizeModel;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getMediaSource() {
            return mediaSource;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public String getCampaignName() {
            return campaignName;
        }

        public String getAgency() {
            return agency;
        }

        public boolean hasAdIdentify() {
            return adIdentify;
        }

        public double getDynamicAdValue() {
            return dynamicAdValue;
        }

        public String getFirstLearningsChannel() {
            return firstLearningsChannel;
        }

        public String getLastLearningsChannel() {
            return lastLearningsChannel;
        }

        public boolean isLowPerfDevice() {
            return lowPerfDevice;
        }

        public String getDeviceBrandName() {
            return deviceBrandName;
        }

        public String getDeviceInternalCode() {
            return deviceInternalCode;
        }
    }
}
