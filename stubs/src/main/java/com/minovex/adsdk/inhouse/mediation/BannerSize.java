// Stand-in for the in-house ad engine's banner sizes (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.mediation;

public enum BannerSize {
    STANDARD(320, 50), LEADERBOARD(728, 90);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BannerSize getDefault() {
        return STANDARD;
    }

    public static BannerSize getTabletDefault() {
        return LEADERBOARD;
    }
}
