package app.util;

import android.text.TextUtils;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

/** The media source (install attribution) the ad config was last asked for, kept across starts. */
public class MediaSourceChecker {
    private static final String KEY = "cosmos_media_source";

    /** Keeps a known media source; an empty one leaves the kept one. */
    public static void check(String mediaSource) {
        if (!TextUtils.isEmpty(mediaSource)) {
            SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).setString(KEY, mediaSource);
        }
    }

    public static String getMediaSource() {
        return SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).getString(KEY, "");
    }
}
