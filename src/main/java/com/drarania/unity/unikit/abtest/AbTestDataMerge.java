package com.drarania.unity.unikit.abtest;

import com.drarania.unity.unikit.util.UnityUtil;

import app.module.AbTestModule;
import json.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * Hands the A/B data that the game kept on its own side to the native A/B SDK, once:
 * {"groupId", "country", "dyeingTags": [tag]}. The user keeps its splits and its dyed groups.
 */
public class AbTestDataMerge {
    @SuppressWarnings("unchecked")
    public static void mergeData(String data) {
        Map<String, Object> fields = GsonUtils.getGson().fromJson(data, Map.class);
        if (fields == null) {
            return;
        }
        Object groupId = fields.get("groupId");
        Object country = fields.get("country");
        if (groupId != null || country != null) {
            AbTestModule.setGroupIdAndCountry2(UnityUtil.getContext(),
                    groupId == null ? null : groupId.toString(), country == null ? null : country.toString());
        }
        Object tags = fields.get("dyeingTags");
        if (tags instanceof List) {
            for (Object tag : (List<Object>) tags) {
                AbTestModule.setDyeingTag(String.valueOf(tag));
            }
        }
    }
}
