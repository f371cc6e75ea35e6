package com.minovex.adsdk.common;

/**
 * 预加载模式 for ad-inhouse
 *
 */
public class InHouseLoadMode {

    /**
     * 强制预加载
     */
    public static final int FORCE_LOAD = 1;

    /**
     * 普通预加载
     */
    public static final int NORMAL_LOAD = 2;
}
