// Stand-in for the AppLovin MAX SDK's segment (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

import java.util.List;

public class MaxSegment {
    public MaxSegment(int key, List<String> values) {
    }
}
