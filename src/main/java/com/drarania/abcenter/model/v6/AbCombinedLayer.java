/*
 * Represents a combined layer: the IDs of the layers it crosses and the experiment tag it hits.
 * getFromJson fills a new instance from the "exp_tag" and "cross_layer_ids" keys through
 * AbCenterUtil helpers, and the getters and setters just store and return these two fields.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 组合分层实体
 */
public class AbCombinedLayer {
    /**
     * 参与组合分层的分层ID列表
     */
    private List<String> crossLayerIdList;

    /**
     * 组合分层命中的实验标签
     */
    private String expTag;


    public AbCombinedLayer() {

    }


    /**
     * Returns null for null input or when any Throwable escapes parsing, so callers must
     * null-check the result.
     */
    public static AbCombinedLayer getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            AbCombinedLayer layer = new AbCombinedLayer();
            layer.setExpTag(AbCenterUtil.optString(jsonObject, "exp_tag"));
            layer.setCrossLayerIdList(AbCenterUtil.jsonArrayToStringList(jsonObject.optJSONArray("cross_layer_ids")));

            return layer;

        } catch (Throwable ignore) {

        }


        return null;
    }


    public List<String> getCrossLayerIdList() {
        return crossLayerIdList;
    }

    public String getExpTag() {
        return expTag;
    }

    public void setCrossLayerIdList(List<String> crossLayerIdList) {
        this.crossLayerIdList = crossLayerIdList;
    }

    public void setExpTag(String expTag) {
        this.expTag = expTag;
    }
}
