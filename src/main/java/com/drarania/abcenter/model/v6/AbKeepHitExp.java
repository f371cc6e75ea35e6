package com.drarania.abcenter.model.v6;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An experiment whose group a user keeps once hit: the groups hit so far (tag to index), whether
 * the hit was dyed (seen by the user), and the kept group's index.
 */
public class AbKeepHitExp {
    private String id;
    private boolean dyeing;
    private int index;
    private Map<String, Integer> hitGroupData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDyeing() {
        return dyeing;
    }

    public void setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void addHitGroupData(String tag, int index) {
        if (hitGroupData == null) {
            hitGroupData = new LinkedHashMap<>();
        }
        hitGroupData.put(tag, index);
    }

    /** The first of the dyed tags that this experiment's user was hit by, or null. */
    public String getMixedTags(List<String> dyeingTags) {
        if (hitGroupData == null) {
            return null;
        }
        for (String tag : dyeingTags) {
            if (hitGroupData.containsKey(tag)) {
                return tag;
            }
        }
        return null;
    }

    public int getHitGroupIndex(String tag) {
        Integer hit = hitGroupData == null ? null : hitGroupData.get(tag);
        return hit == null ? index : hit;
    }
}
