// Stand-in for the AppLovin MAX SDK's reward (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public class MaxReward {
    public int getAmount() {
        return 1;
    }

    public String getLabel() {
        return "reward";
    }
}
