package com.minovex.adsdk.common;

/** The banner heights Unity can ask for, in dp. */
public enum BannerSize {
    HEIGHT_SMALL(50),
    HEIGHT_SMALL_60(60),
    HEIGHT_MEDIUM(90),
    HEIGHT_LARGE(250);

    private final int heightDp;

    BannerSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public static BannerSize getDefault() {
        return HEIGHT_SMALL;
    }

    public int getHeightDp() {
        return heightDp;
    }
}
