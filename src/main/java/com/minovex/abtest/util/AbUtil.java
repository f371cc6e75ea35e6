package com.minovex.abtest.util;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterSharedUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/** The group tags that the player has been shown (dyed) on this device, comma-separated. */
public class AbUtil {
    private static final String KEY = "abtest-local-dyeing-tag";

    public static String getLocalDyeingTag(Context context) {
        return AbCenterSharedUtil.getStringValue(context, KEY);
    }

    /** Adds a tag; answers whether it was new. */
    public static boolean addLocalDyeingTag(Context context, String tag) {
        Set<String> tags = new LinkedHashSet<>();
        String stored = getLocalDyeingTag(context);
        if (!TextUtils.isEmpty(stored)) {
            for (String item : stored.split(",")) {
                tags.add(item);
            }
        }
        boolean added = tags.add(tag);
        AbCenterSharedUtil.setStringValue(context, KEY, TextUtils.join(",", tags));
        return added;
    }
}
