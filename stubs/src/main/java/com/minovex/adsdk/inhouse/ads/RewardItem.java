// Stand-in for the in-house ad engine's reward (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads;

public class RewardItem {
}
