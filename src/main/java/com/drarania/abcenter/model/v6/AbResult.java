/*
 * Holds the result of one A/B calculation as mutable state for the calculation to fill and for
 * callers to read. Parameter outcomes live in allDataMap as AbResultData entries, each with its
 * value, source tag, strategy-or-experiment type and group status. Flow domain outcomes are
 * appended to a final list of AbFlowDomainResult, each holding the AbFlowDomainData buckets that
 * were hit. The getters return the live collections, so changes made through them change this
 * result.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of an A/B calculation: each parameter's value and where it came from, the tags of
 * hit buckets that hold no experiment, the flow domains the user fell in, and the tags hit.
 */
public class AbResult {
    /**
     * setAllDataMap replaces this map as given, null included, so unlike the empty-tag set it may
     * become null.
     */
    private Map<String, AbResultData> allDataMap = new HashMap<>();
    /**
     * Never null: it starts empty and setEmptyExpTagSet swaps a null argument for a new empty set.
     */
    private Set<String> emptyExpTagSet = new HashSet<>();
    /**
     * Final, so entries can only be added through the list that getFlowDomainResultList returns.
     */
    private final List<AbFlowDomainResult> flowDomainResultList = new ArrayList<>();
    /**
     * Stays 0 until setVersionCode is called.
     */
    private long versionCode;
    /**
     * Null until setParamExcludeRuleList is called.
     */
    private List<AbParamExcludeRule> paramExcludeRuleList;
    /** The experiment group tags this calculation hit. */
    private List<String> abCacheData = new ArrayList<>();

    public enum AbResultType {STRATEGY, EXP}

    /** UNKNOWN: a value not from an experiment hit; HIT: hit now; KEEP_HIT: a kept earlier hit. */
    public enum AbGroupStatus {UNKNOWN, HIT, KEEP_HIT}

    /**
     * One parameter's outcome; every field stays null until its setter runs.
     */
    public static class AbResultData {
        private String key;
        private Object value;
        private String tag;
        private AbResultType type;
        private AbGroupStatus groupStatus;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public AbResultType getType() {
            return type;
        }

        public void setType(AbResultType type) {
            this.type = type;
        }

        public AbGroupStatus getGroupStatus() {
            return groupStatus;
        }

        public void setGroupStatus(AbGroupStatus groupStatus) {
            this.groupStatus = groupStatus;
        }
    }

    /**
     * The flow domain id and tag are fixed at construction; the list of hit buckets starts empty
     * and is filled through its getter.
     */
    public static class AbFlowDomainResult {
        private final String flowDomainId;
        private final String domainTag;
        private final List<AbFlowDomainData> abFlowDomainDataList = new ArrayList<>();

        public AbFlowDomainResult(String flowDomainId, String domainTag) {
            this.flowDomainId = flowDomainId;
            this.domainTag = domainTag;
        }

        public String getFlowDomainId() {
            return flowDomainId;
        }

        public String getDomainTag() {
            return domainTag;
        }

        public List<AbFlowDomainData> getAbFlowDomainDataList() {
            return abFlowDomainDataList;
        }

        /** The bucket of a flow domain the user fell in: its id and its value. */
        public static class AbFlowDomainData {
            private final String flowDomainId;
            private final String domainValue;

            public AbFlowDomainData(String flowDomainId, String domainValue) {
                this.flowDomainId = flowDomainId;
                this.domainValue = domainValue;
            }

            public String getFlowDomainId() {
                return flowDomainId;
            }

            public String getDomainValue() {
                return domainValue;
            }
        }
    }

    public Map<String, AbResultData> getAllDataMap() {
        return allDataMap;
    }

    public void setAllDataMap(Map<String, AbResultData> allDataMap) {
        this.allDataMap = allDataMap;
    }

    public Set<String> getEmptyExpTagSet() {
        return emptyExpTagSet;
    }

    public void setEmptyExpTagSet(Set<String> emptyExpTagSet) {
        // Replacing null with a new set keeps getEmptyExpTagSet from ever returning null.
        this.emptyExpTagSet = emptyExpTagSet == null ? new HashSet<>() : emptyExpTagSet;
    }

    public List<AbFlowDomainResult> getFlowDomainResultList() {
        return flowDomainResultList;
    }

    public String getFlowDomainResultListString() {
        // Gson writes each result by its field names: flowDomainId, domainTag and
        // abFlowDomainDataList, whose entries carry flowDomainId and domainValue.
        return AbCenterUtil.toJsonString(flowDomainResultList);
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public List<AbParamExcludeRule> getParamExcludeRuleList() {
        return paramExcludeRuleList;
    }

    public void setParamExcludeRuleList(List<AbParamExcludeRule> paramExcludeRuleList) {
        this.paramExcludeRuleList = paramExcludeRuleList;
    }

    public List<String> getAbCacheData() {
        return abCacheData;
    }

    /**
     * Accepts null, after which getAbCacheData returns null.
     */
    public void setAbCacheData(List<String> abCacheData) {
        this.abCacheData = abCacheData;
    }
}
