/*
 * Parses a traffic split from JSON into its id, domain tag and ordered buckets. Each bucket is an
 * immutable (id, value) pair, and getFromJson is the only place that adds buckets. Missing strings
 * become "" through optString.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A traffic split: the user falls in one of its buckets, and the bucket names the domain (its id,
 * under which layers hang) and the domain's value ("applied", "baseline", ...).
 */
public class AbFlowDomainTree {
    private String id;
    private String domainTag;
    /**
     * Final and never replaced, so getFlowDomainBucketList returns this live list; it is empty,
     * not null, when "flow_domain_buckets" is absent.
     */
    private final List<Bucket> flowDomainBucketList = new ArrayList<>();

    public static class Bucket {
        public final String id;
        public final String value;

        Bucket(String id, String value) {
            this.id = id;
            this.value = value;
        }
    }

    public static AbFlowDomainTree getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbFlowDomainTree tree = new AbFlowDomainTree();
        tree.id = AbCenterUtil.optString(json, "id");
        tree.domainTag = AbCenterUtil.optString(json, "domain_tag");
        JSONArray buckets = json.optJSONArray("flow_domain_buckets");
        // The null test in the loop condition makes a missing array yield no buckets.
        for (int i = 0; buckets != null && i < buckets.length(); i++) {
            JSONObject bucket = buckets.optJSONObject(i);
            // optJSONObject returns null for an entry that is not an object, so such entries are
            // dropped instead of producing an empty bucket.
            if (bucket != null) {
                // A bucket without "id" or "value" still gets added, with "" for the missing part.
                tree.flowDomainBucketList.add(new Bucket(AbCenterUtil.optString(bucket, "id"), AbCenterUtil.optString(bucket, "value")));
            }
        }
        return tree;
    }

    public String getId() {
        return id;
    }

    public String getDomainTag() {
        return domainTag;
    }

    public List<Bucket> getFlowDomainBucketList() {
        return flowDomainBucketList;
    }
}
